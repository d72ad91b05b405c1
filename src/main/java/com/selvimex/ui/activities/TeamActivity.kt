/*
 * Reads the competition and the team from serialized intent extras, shows the team's name and
 * logo, then builds a pager whose page count and pages depend on the competition. renderTabs fills
 * the adapter's fields before the pager receives the adapter, because getItemCount and
 * createFragment read those fields. The tab mediator then titles each tab by the same positions
 * that createFragment uses, so tab 1 is always the squad.
 */
package com.selvimex.ui.activities

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.selvimex.R
import com.selvimex.models.Competition
import com.selvimex.models.Team
import com.selvimex.ui.fragments.SquadFragment
import com.selvimex.ui.fragments.TeamResumeFragment

/**
 * A team of a competition: its resume, and its squad when the competition shows squads.
 */
class TeamActivity : AppCompatActivity() {
    private lateinit var competition: Competition
    private lateinit var team: Team

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team)

        // A missing extra makes the cast fail, and onCreate throws.
        competition = intent.getSerializableExtra("COMPETITION") as Competition
        team = intent.getSerializableExtra("TEAM") as Team

        findViewById<TextView>(R.id.tvTeamName).text = team.name
        Glide.with(this)
            .load(team.logo)
            .into(findViewById<ImageView>(R.id.ivTeamLogo))

        renderTabs()
    }

    private class ViewPagerAdapter(
        fragmentActivity: FragmentActivity
    ) : FragmentStateAdapter(fragmentActivity) {
        lateinit var competition: Competition
        /**
         * Stays 0 until renderTabs copies the team id in.
         */
        var teamId: Int = 0

        override fun createFragment(position: Int): Fragment {
            return when (position) {
                // Position 1 exists only when getItemCount returns 2.
                1 -> SquadFragment.newInstance(competition.leagueId, competition.id, teamId)
                else -> TeamResumeFragment.newInstance(competition, teamId)
            }
        }

        // The squad tab is there only when the competition shows squads.
        override fun getItemCount(): Int {
            return if (competition.showSquad) 2 else 1
        }
    }

    private fun renderTabs() {
        val viewPager = findViewById<ViewPager2>(R.id.viewPagerTeam)
        val viewPagerAdapter = ViewPagerAdapter(this@TeamActivity)
        viewPagerAdapter.competition = competition
        viewPagerAdapter.teamId = team.id

        // Assigned after both fields are set, because reading the unset lateinit competition would
        // throw.
        viewPager.adapter = viewPagerAdapter
        TabLayoutMediator(
            findViewById<TabLayout>(R.id.tabLayoutTeam),
            viewPager,
            TabLayoutMediator.TabConfigurationStrategy { tab, position ->
                tab.text = if (position == 1) "Plantilla" else "Resumen"
            }
        ).attach()
    }
}
