/*
 * Reads the league and competition ids from the default preferences, asks the view model for that
 * competition's match days, and shows a loading overlay until isLoading emits. Each answer
 * rebuilds the spinner and preselects the current match day. Every selection then swaps a new
 * MatchDayFragment into the child container.
 */
package com.selvimex.ui.fragments

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.selvimex.R
import com.selvimex.models.MatchDay
import com.selvimex.util.PreferenceHelper
import com.selvimex.viewmodel.ScheduleViewModel

/**
 * The competition's calendar: the user picks a match day, starting on the current one, and its
 * matches show below in a MatchDayFragment.
 */
class ScheduleFragment : Fragment() {
    private val scheduleViewModel: ScheduleViewModel by viewModels()
    /**
     * Lazy, so the context is read on first use in onViewCreated, while the fragment is attached.
     */
    private val preferences: SharedPreferences by lazy { PreferenceHelper.defaultPrefs(context) }
    private var leagueId = 0
    private var competitionId = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_schedule, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The defaults of 21 and 0 apply when no screen has stored these ids yet.
        leagueId = preferences.getInt("leagueId", 21)
        competitionId = preferences.getInt("competitionId", 0)

        observeViewModel()
        getMatchDays()
    }

    private fun getMatchDays() {
        requireView().findViewById<RelativeLayout>(R.id.rlLoadingSchedule).visibility = View.VISIBLE
        scheduleViewModel.getMatchDaysByCompetition(leagueId, competitionId)
    }

    private fun observeViewModel() {
        scheduleViewModel.matchDayResponse.observe(viewLifecycleOwner) { response ->
            val spMatchDays = requireView().findViewById<Spinner>(R.id.spMatchDays)
            spMatchDays.adapter = ArrayAdapter<MatchDay>(
                requireContext(),
                android.R.layout.simple_spinner_dropdown_item,
                response.matchDays
            )
            // indexOfFirst gives -1 when the current day is not in the list, and that becomes 0.
            // With ids 10, 11 and 12 and a current day of 12, index 2 is selected; with a current
            // day of 99, the first entry is selected.
            spMatchDays.setSelection(response.matchDays.indexOfFirst { it.id == response.currentMatchDay }.coerceAtLeast(0))
            // The spinner also reports its initial selection once it is laid out, so the chosen
            // day loads without a tap.
            spMatchDays.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    showMatchDay(response.matchDays[position].id)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        }

        scheduleViewModel.isLoading.observe(viewLifecycleOwner) {
            // Any non-null value, true or false, hides the overlay.
            it?.let {
                requireView().findViewById<RelativeLayout>(R.id.rlLoadingSchedule).visibility = View.GONE
            }
        }
    }

    /**
     * Each call replaces the previous day's fragment in this fragment's child manager.
     */
    private fun showMatchDay(matchDayId: Int) {
        childFragmentManager.beginTransaction()
            .replace(R.id.flMatchDay, MatchDayFragment.newInstance(leagueId, competitionId, matchDayId))
            .commit()
    }
}
