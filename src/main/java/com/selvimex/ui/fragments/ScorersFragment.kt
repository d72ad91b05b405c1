/*
 * Shows a scorer ranking for the league and competition stored in default preferences, with ad
 * banners mixed into the rows. onViewCreated reads both ids, attaches ScorerAdapter to the
 * RecyclerView, registers the observers and then asks ScorerViewModel for the ranking while a
 * loading overlay is shown. Each ranking emission is copied into listOfItems, banners are inserted
 * and loaded, and the mixed list is handed to the adapter, while an isLoading emission hides the
 * overlay. A screen-view event is logged on every resume.
 */
package com.selvimex.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.firebase.analytics.FirebaseAnalytics
import com.selvimex.R
import com.selvimex.ui.adapters.ScorerAdapter
import com.selvimex.util.PreferenceHelper
import com.selvimex.viewmodel.ScorerViewModel

/**
 * Rows for the RecyclerView are the scorers of the latest emission, with AdView banners inserted
 * among them.
 */
class ScorersFragment : Fragment() {

    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private val scorerViewModel: ScorerViewModel by viewModels()
    private var competitionId = 0
    private var leagueId = 0
    private lateinit var scorerAdapter: ScorerAdapter
    /**
     * Lazy, so the fragment's context is read only on first use in onViewCreated, when the
     * fragment is attached.
     */
    private val preferences by lazy { PreferenceHelper.defaultPrefs(context) }
    /**
     * Holds both scorer objects and AdView instances, which is why the adapter receives a list of
     * Any.
     */
    private var listOfItems = ArrayList<Any>()
    /**
     * Index of the most recent banner insertion; it is reset to 0 before each rebuild so
     * addBanners starts again at index 10.
     */
    private var lastIndexAd = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_scorers, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())

        // Without stored values the ranking is requested for league 21 and competition 0.
        leagueId = preferences.getInt("leagueId", 21)
        competitionId = preferences.getInt("competitionId", 0)
        scorerAdapter = ScorerAdapter()

        requireView().findViewById<RecyclerView>(R.id.rvScorerRanking).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = scorerAdapter
        }

        observeViewModel()
        getScorers(leagueId, competitionId)
    }

    override fun onResume() {
        super.onResume()
        recordScreenView()
    }

    private fun recordScreenView() {
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME, "Goleadores")
            putString(FirebaseAnalytics.Param.SCREEN_CLASS, "CompetitionActivity")
        }
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    private fun getScorers(leagueId: Int, competitionId: Int) {
        requireView().findViewById<RelativeLayout>(R.id.rlScorerRanking).visibility = View.VISIBLE
        scorerViewModel.getScorersByCompetition(leagueId, competitionId)
    }

    private fun observeViewModel() {

        // Each emission is the whole ranking, so listOfItems is rebuilt from it, then banners are
        // added and the whole list goes to the adapter.
        scorerViewModel.scorerResponse.observe(viewLifecycleOwner, Observer { scorerResponse ->
            listOfItems = ArrayList()
            lastIndexAd = 0
            for (scorer in scorerResponse.scorers) {
                listOfItems.add(scorer)
            }
            addBanners()
            loadBanners()
            scorerAdapter.updateData(listOfItems)
        })

        scorerViewModel.isLoading.observe(viewLifecycleOwner, Observer { isLoading ->
            isLoading?.let {
                // Any non-null value hides the overlay, whether it is true or false.
                requireView().findViewById<RelativeLayout>(R.id.rlScorerRanking).visibility = View.GONE
            }
        })
    }

    // Inserts an ad every 10 items, continuing after the last inserted ad
    private fun addBanners() {
        lastIndexAd += 10
        // The range end is computed once, from the size before any insertion, and each insertion
        // shifts later scorers right. For example, 25 scorers gives 10..23 step 10, so ads go in
        // at 10 and 20, leaving ten scorers, an ad, nine scorers, an ad and six scorers; with 11
        // scorers the range 10..9 is empty and no ad is added.
        for (i in lastIndexAd..listOfItems.size  - 2 step 10) {
                val adView = AdView(requireContext())
                adView.adSize = AdSize.MEDIUM_RECTANGLE
                adView.adUnitId = "YOUR_AD_UNIT_ID"
                listOfItems.add(i, adView)
                lastIndexAd = i
            }
    }

    private fun loadBanners() {
        for (item in listOfItems) {
            if (item is AdView) {
                // A separate AdRequest is built for each banner.
                val adRequest: AdRequest = AdRequest.Builder().build()
                item.loadAd(adRequest)
            }
        }
    }
}
