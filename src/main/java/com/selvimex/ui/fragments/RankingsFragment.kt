/*
 * Holds the league and competition ids that newInstance places in its arguments, inflates the
 * rankings layout, and keeps its tab layout and pager for renderTabs. The ids are read in
 * onCreate, before any view exists.
 */
package com.selvimex.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.selvimex.R
import kotlinx.android.synthetic.main.fragment_rankings.view.*
import kotlin.jvm.JvmStatic

class RankingsFragment : androidx.fragment.app.Fragment() {
    private var leagueId: Int = 0
    private var competitionId: Int = 0

    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments the ids stay 0, and getInt also returns 0 for a missing key.
        arguments?.let {
            leagueId = it.getInt("leagueId")
            competitionId = it.getInt("competitionId")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_rankings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both lookups need the inflated view, so they happen here rather than in onCreate.
        viewPager = requireView().viewPagerRankings
        tabLayout = requireView().tabLayoutRankings

        renderTabs()
    }

    private fun renderTabs() {
    }

    fun update() {
    }

    companion object {
        @JvmStatic
        fun newInstance(leagueId: Int, competitionId: Int): RankingsFragment {
            val fragment = RankingsFragment()
            val args = Bundle()
            args.putInt("leagueId", leagueId)
            args.putInt("competitionId", competitionId)
            fragment.arguments = args
            return fragment
        }
    }
}
