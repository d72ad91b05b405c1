/*
 * Shows a ranking of goalkeepers for a league and competition read from shared preferences, with
 * one medium-rectangle banner ad below it. onViewCreated reads both ids, attaches the adapter to
 * the RecyclerView, clears the ad flag, registers the observers and then starts the load. The view
 * model's response stream fills the adapter and triggers the banner, and its loading stream hides
 * the progress layout. The adapter and the ad flag are set up before the observers are registered,
 * because the observers use both.
 */
package com.selvimex.ui.fragments

import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.firebase.analytics.FirebaseAnalytics
import com.selvimex.R
import com.selvimex.ui.adapters.GoalkeeperAdapter
import com.selvimex.util.PreferenceHelper
import com.selvimex.viewmodel.GoalkeeperViewModel

class GoalkeepersFragment : Fragment() {

    private lateinit var goalkeeperAdapter: GoalkeeperAdapter
    private val goalkeeperViewModel: GoalkeeperViewModel by viewModels()
    /**
     * Falls back to 21 when preferences hold no "leagueId". competitionId falls back to 0 when it
     * has no stored value.
     */
    private var leagueId: Int = 0
    private var competitionId: Int = 0
    /**
     * Lazy, so the context is read on first use in onViewCreated, when the fragment is attached.
     */
    private val preferences: SharedPreferences by lazy {
        PreferenceHelper.defaultPrefs(context)
    }
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var mAdView: AdView
    /** Set once this view holds the banner, so a repeated response adds no second one. */
    private var adAlreadyAdded = false

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_goalkeepers, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
        leagueId = preferences.getInt("leagueId", 21)
        competitionId = preferences.getInt("competitionId", 0)
        goalkeeperAdapter = GoalkeeperAdapter()
        requireView().findViewById<RecyclerView>(R.id.rvGoalkeeperRanking).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = goalkeeperAdapter
        }

        // A fragment kept on the back stack keeps its fields but gets a fresh layout with no
        // banner, so the flag must be cleared for each new view.
        adAlreadyAdded = false
        // Runs after goalkeeperAdapter is assigned, because LiveData that already holds a value
        // delivers it right away on observe, and that calls updateData.
        observeViewModel()
        getGoalkeepers(leagueId, competitionId)
    }

    override fun onResume() {
        super.onResume()
        // Logs on every resume, so each return to this screen counts as another view.
        recordScreenView()
    }

    private fun recordScreenView() {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Porteros")
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "CompetitionActivity")
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    private fun getGoalkeepers(leagueId: Int, competitionId: Int) {
        // Shows the progress layout before the request. The isLoading observer is what hides it
        // again.
        requireView().findViewById<RelativeLayout>(R.id.rlGoalkeeperRanking).visibility = View.VISIBLE

        goalkeeperViewModel.getGoalkeepersByCompetition(leagueId, competitionId)
    }

    private fun observeViewModel() {
        // Tied to viewLifecycleOwner, so these observers are removed when the view is destroyed
        // and are not stacked when the view is created again.
        goalkeeperViewModel.goalkeeperResponse.observe(viewLifecycleOwner, { goalkeeperResponse ->
            goalkeeperAdapter.updateData(goalkeeperResponse.goalkeepers)
            // The first response emission for this view builds and appends the banner, after the
            // list data is replaced.
            showBannerAd()
        })

        // Any loading state update hides the progress layout
        goalkeeperViewModel.isLoading.observe(viewLifecycleOwner, {
            // Hides the layout for any non-null value, true as well as false.
            if (it != null) {
                requireView().findViewById<RelativeLayout>(R.id.rlGoalkeeperRanking).visibility = View.GONE
            }
        })
    }

    private fun showBannerAd() {
        if (adAlreadyAdded) return
        adAlreadyAdded = true
        // A new AdView is built for each view that gets a banner, and the field then points to the
        // newest one.
        mAdView = AdView(context)
        mAdView.adUnitId = "AD_UNIT_ID_PLACEHOLDER"
        mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        // Added as the last child, so the banner sits below the layout's existing content.
        requireView().findViewById<LinearLayout>(R.id.llGoalkeepersRanking).addView(mAdView)

        // Both callbacks only log. When loading fails, the empty AdView stays in the layout.
        mAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                Log.d("ADMOB", "AD CARGADO")
            }
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d("ADMOB", "AD FALLO " + adError.message)
            }
        }
    }

}
