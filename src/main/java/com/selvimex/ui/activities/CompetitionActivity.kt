/*
 * Shows one competition as swipeable tabs and opens on the tab named by the intent's
 * SELECTED_FRAGMENT extra. onCreate shows a loading overlay and asks CompetitionViewModel for the
 * competition, using league and competition ids kept in default preferences. When the response
 * arrives, the ids are saved back and renderTabs builds the tab list from the competition's show
 * flags. The isLoading observer hides the overlay. Tabs are stored as type-name strings, which
 * getItem maps to fragment instances and renderTabs uses to find the starting tab.
 */
package com.selvimex.ui.activities

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.google.android.material.tabs.TabLayout
import com.selvimex.R
import com.selvimex.models.Competition
import com.selvimex.ui.fragments.AccumulatedStandingsFragment
import com.selvimex.ui.fragments.GoalkeepersFragment
import com.selvimex.ui.fragments.PositionsFragment
import com.selvimex.ui.fragments.ScheduleFragment
import com.selvimex.ui.fragments.ScorersFragment
import com.selvimex.ui.fragments.TeamsFragment
import com.selvimex.util.PreferenceHelper
import com.selvimex.util.show
import com.selvimex.viewmodel.CompetitionViewModel
import com.selvimex.views.LockableViewPager

class CompetitionActivity : AppCompatActivity() {
    private lateinit var viewPager: LockableViewPager
    private val competitionViewModel: CompetitionViewModel by viewModels()
    private lateinit var tabLayout: TabLayout
    private var titles: ArrayList<String> = arrayListOf()
    private var currentItem: Int = 0
    private val preferences: SharedPreferences by lazy { PreferenceHelper.defaultPrefs(this) }
    /**
     * Holds a tab type name, which must match a string passed to addFragment so that renderTabs
     * can find its index.
     */
    private var selectedFragment: String = "ScheduleFragment"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_competition)
        // With no extra, the activity opens on the Calendario tab, which renderTabs always adds
        // first.
        selectedFragment = intent.getStringExtra("SELECTED_FRAGMENT") ?: "ScheduleFragment"
        viewPager = findViewById(R.id.viewPagerCompetitionAct)
        tabLayout = findViewById(R.id.tabLayoutCompetition)

        getCompetition()
        observeViewModel()
    }

    private fun getCompetition() {
        // These ids are written back by the competitionResponse observer, so the next launch
        // requests the competition that was last loaded.
        val leagueId = preferences.getInt("leagueId", 21)
        val competitionId = preferences.getInt("competitionId", 0)
        val rlBaseActivity: RelativeLayout = findViewById(R.id.rlBaseCompetition)
        // This overlay stays visible until the isLoading observer hides it.
        rlBaseActivity.show()
        competitionViewModel.getById(leagueId, competitionId)
    }

    private fun observeViewModel() {
        competitionViewModel.competitionResponse.observe(this, {
            val competition = it.competition
            PreferenceHelper.set(preferences, "leagueId", competition.leagueId)
            PreferenceHelper.set(preferences, "competitionId", competition.id)
            renderTabs(competition)
        })

        competitionViewModel.isLoading.observe(this, {
            // Any non-null value hides the overlay, whether it is true or false.
            if (it != null) {
                val rlBaseActivity: RelativeLayout = findViewById(R.id.rlBaseCompetition)
                rlBaseActivity.visibility = View.GONE
            }
        })
    }

    private fun renderTabs(competition: Competition) {
        // setupWithViewPager listens for adapter changes, so the tabs are filled in when the
        // adapter is set below.
        tabLayout.setupWithViewPager(viewPager)
        val adapter = ViewPagerAdapter(this.supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT).apply {
            this.competition = competition
            addFragment("Calendario", "ScheduleFragment")
            if (competition.showPositions) {
                addFragment("Posiciones", "PositionsFragment")
            }
            addFragment("Equipos", "TeamsFragment")
            if (competition.showScorers) {
                addFragment("Goleadores", "ScorersFragment")
            }
            if (competition.showGoalkeepers) {
                addFragment("Porteros", "GoalkeepersFragment")
            }
            if (competition.showAccumulate) {
                addFragment("Acumulada", "AccumulatedStandingsFragment")
            }
        }
        viewPager.adapter = adapter
        // indexOf returns -1 when the requested tab was left out, for example PositionsFragment
        // when showPositions is false. ViewPager clamps negative items to 0, so the first tab is
        // shown.
        viewPager.currentItem = adapter.types.indexOf(selectedFragment)
    }

    private class ViewPagerAdapter(fm: FragmentManager, behavior: Int) : FragmentStatePagerAdapter(fm, behavior) {
        lateinit var competition: Competition
        /**
         * types and titles are parallel lists: the entry at each index describes the same page, so
         * both must be added together through addFragment.
         */
        var types: ArrayList<String> = arrayListOf()
        var titles: ArrayList<String> = arrayListOf()

        fun addFragment(title: String, type: String) {
            titles.add(title)
            types.add(type)
        }

        override fun getItem(position: Int): Fragment {
            // Only TeamsFragment receives the competition. An unknown type falls back to the
            // schedule page.
            return when (types[position]) {
                "TeamsFragment" -> TeamsFragment.newInstance(competition)
                "ScheduleFragment" -> ScheduleFragment()
                "PositionsFragment" -> PositionsFragment()
                "ScorersFragment" -> ScorersFragment()
                "GoalkeepersFragment" -> GoalkeepersFragment()
                "AccumulatedStandingsFragment" -> AccumulatedStandingsFragment()
                else -> ScheduleFragment()
            }
        }

        override fun getCount() = types.size

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }
}
