/*
 * Shows a competition's teams in a vertical list backed by TeamViewModel, with an AdMob
 * medium-rectangle banner placed above it. The Competition arrives through the fragment arguments
 * that newInstance writes and onCreate reads. onViewCreated reads league and competition ids from
 * shared preferences, wires the adapter, subscribes to the view model, requests the teams and
 * inserts the banner. A tap on a team opens TeamActivity with both the competition and the team,
 * unless it follows the last accepted tap too closely. Each resume logs a Firebase screen-view
 * event.
 */
package com.selvimex.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.firebase.analytics.FirebaseAnalytics
import com.selvimex.R
import com.selvimex.models.Competition
import com.selvimex.models.Team
import com.selvimex.ui.activities.TeamActivity
import com.selvimex.ui.adapters.TeamAdapter
import com.selvimex.ui.listeners.TeamListener
import com.selvimex.util.PreferenceHelper
import com.selvimex.viewmodel.TeamViewModel

class TeamsFragment : Fragment(), TeamListener {
    /**
     * Elapsed-realtime time of the last accepted tap; starting at 0 lets the first tap through.
     */
    private var lastClickTime: Long = 0
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private val teamViewModel: TeamViewModel by viewModels()
    private lateinit var teamAdapter: TeamAdapter
    /**
     * Lazy so the context is read only on first use, which happens in onViewCreated once the
     * fragment is attached.
     */
    private val preferences by lazy { PreferenceHelper.defaultPrefs(context) }
    private var leagueId: Int = 0
    private var competitionId: Int = 0
    private lateinit var mAdView: AdView
    /**
     * Create the fragment through newInstance so this is set before onTeamClicked reads it.
     */
    private lateinit var competition: Competition

    companion object {
        @JvmStatic
        fun newInstance(competition: Competition) =
                TeamsFragment().apply {
                    // Kept in arguments rather than a field so the competition survives the
                    // framework re-creating the fragment.
                    arguments = Bundle().apply {
                        putSerializable("competition", competition)
                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The key must match the one newInstance writes, and the stored value must be a
            // Competition for the cast to hold.
            competition = it.getSerializable("competition") as Competition
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_teams, container, false)



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
        // With nothing saved, the league id falls back to 21 and the competition id to 0.
        leagueId = preferences.getInt("leagueId", 21)
        competitionId = preferences.getInt("competitionId", 0)
        teamAdapter = TeamAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.rvTeams).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = teamAdapter
        }
        observeViewModel()
        getTeams(leagueId, competitionId)
        showBannerAd()
    }

    override fun onResume() {
        super.onResume()
        recordScreenView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The banner goes with the view; a new view makes its own.
        if (::mAdView.isInitialized) mAdView.destroy()
    }

    private fun recordScreenView() {
        val params = Bundle()
        // Both values are fixed strings, so every resume logs the same screen.
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Equipos")
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "CompetitionActivity")

        firebaseAnalytics.logEvent(
            FirebaseAnalytics.Event.SCREEN_VIEW,
            params
        )
    }

    private fun getTeams(leagueId: Int, competitionId: Int) {
        // Shows rlTeams while the request runs; the isLoading observer hides it again.
        requireView().findViewById<RelativeLayout>(R.id.rlTeams).visibility = View.VISIBLE
        teamViewModel.getByCompetition(leagueId, competitionId)
    }

    private fun observeViewModel() {
        // Bound to viewLifecycleOwner so the observers stop when the view is destroyed and never
        // touch a dead view.
        teamViewModel.teamResponse.observe(viewLifecycleOwner, Observer {
            teamAdapter.updateData(it.teams)
        })

        teamViewModel.isLoading.observe(viewLifecycleOwner, Observer {
            // Any non-null loading value, true or false, hides rlTeams.
            it?.let {
                requireView().findViewById<RelativeLayout>(R.id.rlTeams).visibility = View.GONE
            }
        })
    }

    override fun onTeamClicked(team: Team, position: Int) {
        if (preventDoubleClick()) {
            val intent = Intent(context, TeamActivity::class.java).apply {
                // TeamActivity gets both objects as extras under these keys.
                putExtra("COMPETITION", competition)
                putExtra("TEAM", team)
            }
            startActivity(intent)
        }
    }

    private fun showBannerAd() {
        mAdView = AdView(requireContext())

        mAdView.adUnitId = "YOUR_AD_UNIT_ID"

        // Any earlier banner was destroyed in onDestroyView, so each new view creates and owns its
        // own AdView.
        mAdView.adSize = AdSize.MEDIUM_RECTANGLE
        val adRequest: AdRequest = AdRequest.Builder().build()
        // Start loading the ad in the background.
        mAdView.loadAd(adRequest)

        // Add the AdView to the view hierarchy. The view will have
        // no size until the ad is loaded.
        requireView().findViewById<LinearLayout>(R.id.llTeams).addView(mAdView, 0)
        // The listener only writes load results to the log under the ADMOB tag.
        mAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                Log.d("ADMOB", "AD LOADED")
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d("ADMOB", "AD FAIL " + adError.message)
            }
        }
    }

    /**
     * Accepts a tap only when 1000 ms or more have passed since the last accepted one; rejected
     * taps leave the time unchanged, so taps at 5000, 5600 and 6100 ms let through the first and
     * third.
     */
    private fun preventDoubleClick(): Boolean {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return false
        }
        lastClickTime = SystemClock.elapsedRealtime()
        return true
    }
}
