/*
 * Shows one match, picked by the MATCH_ID intent extra, with its teams, logos, score, kickoff hour
 * or running time, and three tabbed pages for it. While the activity is resumed, a runnable on the
 * main looper runs once a second and posts itself again. It asks the view model to reload the
 * match about every 61 ticks and moves a local mm:ss clock forward between reloads. Each reload
 * reaches the matchResponse observer, which redraws the header, resets the clock from the server
 * time and stops the loop for any status but "2".
 */
package com.selvimex.ui.activities

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.selvimex.R
import com.selvimex.io.response.MatchResponse
import com.selvimex.models.Match
import com.selvimex.ui.fragments.LineupsMatchFragment
import com.selvimex.ui.fragments.LiveMatchFragment
import com.selvimex.ui.fragments.MatchHighlightsFragment
import com.selvimex.viewmodel.MatchViewModel

class MatchActivity : AppCompatActivity() {
    private lateinit var viewPager: ViewPager2
    private lateinit var tabLayout: TabLayout

    private val matchViewModel: MatchViewModel by viewModels()

    private lateinit var match: Match
    /**
     * Set to 0 when the extra is missing, and passed as is to the view model and to every tab
     * page.
     */
    private var matchId: Int = 0

    private var matchTime = ""

    /**
     * True only while the last response had status "2" and a time whose first two colon-separated
     * parts both parsed as integers.
     */
    private var updateTime = false
    private var minutes = 0
    private var seconds = 0

    /**
     * Starts above the 60-tick threshold, so the first tick after onResume fetches at once. It is
     * not reset on pause, so a resume within a minute of a fetch waits for the rest of that
     * minute.
     */
    private var timeElapsedSinceLastUpdate = 61
    lateinit var mainHandler: Handler

    /**
     * Each run posts itself again one second later. The chain ends only when removeCallbacks drops
     * the pending post, in onPause or in the observer.
     */
    private val updateMatchTask = object : Runnable {
        override fun run() {
            // Reload the match from the view model roughly once a minute
            if (timeElapsedSinceLastUpdate > 60) {
                getMatch()
                // Set to 0 here and raised to 1 at the end of this run, so the counter passes 60
                // again, and the next fetch comes, 61 ticks later.
                timeElapsedSinceLastUpdate = 0
            }

            if (updateTime) {
                seconds += 1

                // Example: a clock set to "45:59" shows "46:00" on the next tick. Minutes keep
                // growing with no cap until a reload resets them.
                if (seconds >= 60) {
                    seconds = 0
                    minutes += 1
                }

                val minutesString = if (minutes < 10) "0$minutes" else "$minutes"
                val secondsString = if (seconds < 10) "0$seconds" else "$seconds"

                findViewById<TextView>(R.id.tvMatchTime).text = "$minutesString:$secondsString"
            } else {
                findViewById<TextView>(R.id.tvMatchTime).text = matchTime
            }

            Log.d("MATCH", "matchTime: $matchTime")

            timeElapsedSinceLastUpdate += 1

            mainHandler.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_match)

        viewPager = findViewById(R.id.viewPagerMatch)
        tabLayout = findViewById(R.id.tabLayoutMatch)

        matchId = intent.getIntExtra("MATCH_ID", 0)

        observeViewModel()

        mainHandler = Handler(Looper.getMainLooper())
    }

    private fun getMatch() {
        matchViewModel.getById(matchId)
    }

    private fun observeViewModel() {
        matchViewModel.matchResponse.observe(this, object : Observer<MatchResponse?> {
            override fun onChanged(matchResponse: MatchResponse?) {
                matchResponse!!.let {
                    match = it.match

                    findViewById<TextView>(R.id.tvMatchHomeTeam).text = match.homeTeamName
                    findViewById<TextView>(R.id.tvMatchAwayTeam).text = match.awayTeamName

                    findViewById<TextView>(R.id.tvMatchHomeTeamGoals).text = it.match.homeTeamGoals.toString()
                    findViewById<TextView>(R.id.tvMatchAwayTeamGoals).text = it.match.awayTeamGoals.toString()

                    findViewById<TextView>(R.id.tvMatchHour).text = it.match.hour

                    if (match.status == "1") {
                        findViewById<LinearLayout>(R.id.llMatchHour).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.llMatchResult).visibility = View.GONE

                        Log.d("MATCH", "Status 1")
                    } else {
                        Log.d("MATCH", "Status ${match.status}")
                        findViewById<LinearLayout>(R.id.llMatchHour).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.llMatchResult).visibility = View.VISIBLE

                        matchTime = match.time

                        findViewById<TextView>(R.id.tvMatchTime).text = matchTime

                        // Only status "2" with a "mm:ss" style time ticks locally. Any other
                        // status or time text stops the ticking and shows the raw time text.
                        updateTime = false
                        if (match.status == "2" && matchTime.contains(":")) {
                            // Example: "45:30" gives minutes 45 and seconds 30, so the next tick
                            // shows "45:31". "45:" throws NumberFormatException on the empty
                            // second part and falls back to the raw text.
                            val times = matchTime.split(":")

                            try {
                                minutes = times[0].toInt()
                                seconds = times[1].toInt()

                                updateTime = true
                            } catch (_: NumberFormatException) {
                                updateTime = false
                            }
                        }
                    }

                    Glide.with(this@MatchActivity)
                        .load(it.match.homeTeamLogo)
                        .into(findViewById<ImageView>(R.id.ivMatchHomeLogo))

                    Glide.with(this@MatchActivity)
                        .load(it.match.awayTeamLogo)
                        .into(findViewById<ImageView>(R.id.ivMatchAwayLogo))

                    // The tabs are made once; a refetch keeps the tab that the user opened.
                    if (viewPager.adapter == null) renderTabs()

                    // Removing the pending post stops both the clock and the periodic reload, so
                    // no further reload happens until the activity is resumed again.
                    if (match.status != "2") {
                        mainHandler.removeCallbacks(updateMatchTask)
                    }
                }
            }
        })

        matchViewModel.isLoading.observe(this, Observer {
            // Any non-null value hides the loading overlay, whatever that value is, and nothing
            // here shows it again.
            it?.let {
                findViewById<RelativeLayout>(R.id.rlLoadingMatch).visibility = View.GONE
            }
        })
    }

    /**
     * matchId is read when each page is created, so it must be set before the pager asks for its
     * first page.
     */
    private class ViewPagerAdapter(
        fragmentActivity: FragmentActivity
    ) : FragmentStateAdapter(fragmentActivity) {
        var matchId: Int = 0

        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> LineupsMatchFragment.newInstance(matchId)
                1 -> MatchHighlightsFragment.newInstance(matchId)
                2 -> LiveMatchFragment.newInstance(matchId)
                else -> LineupsMatchFragment.newInstance(matchId)
            }
        }

        /**
         * Fixed at three, so the else branch of createFragment is never reached for this pager.
         */
        override fun getItemCount(): Int {
            return 3
        }
    }

    private fun renderTabs() {
        val viewPagerAdapter = ViewPagerAdapter(this@MatchActivity)
        viewPagerAdapter.matchId = matchId

        viewPager.adapter = viewPagerAdapter
        // Labels match createFragment by position, so reordering the pages needs the same change
        // here.
        TabLayoutMediator(
            tabLayout,
            viewPager,
            TabLayoutMediator.TabConfigurationStrategy { tab, position ->
                when (position) {
                    0 -> {
                        tab.text = "Alineaciones"
                    }
                    1 -> {
                        tab.text = "Eventos"
                    }
                    2 -> {
                        tab.text = "Narración"
                    }
                    else -> {
                        tab.text = "Alineaciones"
                    }
                }
            }
        ).attach()
    }

    /**
     * Dropping the pending post keeps a hidden activity from polling. The local clock also stops,
     * so it lags behind until the next reload resets it.
     */
    override fun onPause() {
        super.onPause()
        mainHandler.removeCallbacks(updateMatchTask)
    }

    override fun onResume() {
        super.onResume()
        mainHandler.post(updateMatchTask)
    }
}
