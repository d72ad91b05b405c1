package com.selvimex.ui.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.selvimex.R
import com.selvimex.ui.fragments.CompetitionsFragment
import com.selvimex.ui.fragments.MatchesGroupedByCompetitionFragment
import com.selvimex.ui.fragments.MoreFragment
import com.selvimex.ui.fragments.NewsFragment

/**
 * The main screen: the bottom navigation switches between today's matches, the competitions, the
 * news and the more screen.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<BottomNavigationView>(R.id.bnvMenu).setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.menuCompetitions -> showFragment(CompetitionsFragment())
                R.id.menuNews -> showFragment(NewsFragment())
                R.id.menuMore -> showFragment(MoreFragment())
                else -> showFragment(MatchesGroupedByCompetitionFragment())
            }
            true
        }

        // After a recreation the fragment manager restores the screen that was shown.
        if (savedInstanceState == null) {
            showFragment(MatchesGroupedByCompetitionFragment())
        }
    }

    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.flMainContainer, fragment)
            .commit()
    }
}
