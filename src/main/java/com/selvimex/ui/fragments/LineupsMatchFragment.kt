/*
 * Shows the home and away starting players, substitutes, coaches and team logos for one match, and
 * adds one banner ad. The match id comes from the argument bundle built by newInstance and is read
 * in onCreate. Each time a view is created, it builds four list adapters, registers the view-model
 * observers and then asks the view model for the lineups. When the view model publishes a
 * response, the observer fills every list, coach label and logo and adds the banner the first
 * time. Every view lookup goes through requireView, so this work is tied to a live view.
 */
package com.selvimex.ui.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.firebase.analytics.FirebaseAnalytics
import com.selvimex.R
import com.selvimex.ui.adapters.LineupPlayerAdapter
import com.selvimex.viewmodel.MatchViewModel

class LineupsMatchFragment : Fragment() {
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Stays 0 when no arguments were set or the bundle has no "matchId" key, since getInt then
     * returns 0; that 0 is still sent to getLineupsByMatch.
     */
    private var matchId: Int = 0
    /**
     * Scoped to this fragment, so the same view model and its live data survive when the view is
     * destroyed and created again.
     */
    private val matchViewModel: MatchViewModel by viewModels()
    /**
     * The four lineup adapters are made again in each onViewCreated, so they always belong to the
     * current view's RecyclerViews.
     */
    private lateinit var lineupPlayersHomeAdapter: LineupPlayerAdapter
    private lateinit var lineupPlayersAwayAdapter: LineupPlayerAdapter
    private lateinit var lineupAlternatePlayersHomeAdapter: LineupPlayerAdapter
    private lateinit var lineupAlternatePlayersAwayAdapter: LineupPlayerAdapter
    /**
     * Only assigned inside showBannerAd; reading it before the first lineups response would throw.
     */
    private lateinit var mAdView: AdView
    /** Set once this view holds the banner, so a repeated response adds no second one. */
    private var adAlreadyAdded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading the id in onCreate rather than onCreateView means it is set once per fragment
        // instance, before any view exists.
        arguments?.let {
            matchId = it.getInt("matchId")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_lineups_match, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
        // Each list uses the same vertical LinearLayoutManager setup; only the RecyclerView id and
        // the adapter field differ.
        lineupPlayersHomeAdapter = LineupPlayerAdapter()
        requireView().findViewById<RecyclerView>(R.id.rvLineupPlayersHome).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = lineupPlayersHomeAdapter
        }

        lineupPlayersAwayAdapter = LineupPlayerAdapter()
        requireView().findViewById<RecyclerView>(R.id.rvLineupPlayersAway).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = lineupPlayersAwayAdapter
        }

        lineupAlternatePlayersHomeAdapter = LineupPlayerAdapter()
        requireView().findViewById<RecyclerView>(R.id.rvLineupSubstitutePlayersHome).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = lineupAlternatePlayersHomeAdapter
        }

        lineupAlternatePlayersAwayAdapter = LineupPlayerAdapter()
        requireView().findViewById<RecyclerView>(R.id.rvLineupSubstitutePlayersAway).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = lineupAlternatePlayersAwayAdapter
        }

        // The fragment can outlive its view, so the flag is cleared here; otherwise a new view
        // would never get its own banner after the old one was destroyed.
        adAlreadyAdded = false
        // Observers are attached before the request so the overlay shown in getLineups is hidden by
        // the isLoading observer.
        observeViewModel()
        getLineups()
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, not once per creation, so returning to this screen counts as a
        // new screen view.
        recordScreenView()
    }

    private fun recordScreenView() {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Alineaciones")
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MatchActivity")
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    private fun getLineups() {
        // The overlay stays visible until the isLoading observer sees a value.
        requireView().findViewById<RelativeLayout>(R.id.rlLoadingLineupsMatch).visibility = View.VISIBLE
        matchViewModel.getLineupsByMatch(matchId)
    }

    private fun observeViewModel() {
        // Observing with viewLifecycleOwner stops updates when the view is destroyed, so
        // requireView inside the callback refers to the view that registered the observer.
        matchViewModel.lineupsResponse.observe(viewLifecycleOwner) {
            lineupPlayersHomeAdapter.updateData(it.homePlayers)
            lineupPlayersAwayAdapter.updateData(it.awayPlayers)
            lineupAlternatePlayersHomeAdapter.updateData(it.alternateHomePlayers)
            lineupAlternatePlayersAwayAdapter.updateData(it.alternateAwayPlayers)

            requireView().findViewById<TextView>(R.id.tvLineupHomeDT).text = it.homeCoach
            requireView().findViewById<TextView>(R.id.tvLineupAwayDT).text = it.awayCoach

            // The home and away logos are each loaded twice, once for the starters header and once
            // for the bench header. Glide.with(this) ties these loads to the fragment's lifecycle.
            Glide.with(this).load(it.match.homeTeamLogo).into(requireView().findViewById<ImageView>(R.id.ivLineupPlayersHomeHeadline))
            Glide.with(this).load(it.match.awayTeamLogo).into(requireView().findViewById<ImageView>(R.id.ivLineupPlayersAwayHeadline))
            Glide.with(this).load(it.match.homeTeamLogo).into(requireView().findViewById<ImageView>(R.id.ivLineupPlayersHomeBench))
            Glide.with(this).load(it.match.awayTeamLogo).into(requireView().findViewById<ImageView>(R.id.ivLineupPlayersAwayBench))

            // Called on every lineupsResponse emission; the first call for this view creates an
            // AdView and appends it to llLineupsMatch.
            showBannerAd()
        }
        matchViewModel.isLoading.observe(viewLifecycleOwner) {
            // Only a null value leaves the overlay as it is; any non-null value hides it.
            it?.let {
                requireView().findViewById<RelativeLayout>(R.id.rlLoadingLineupsMatch).visibility = View.GONE
            }
        }
    }

    private fun showBannerAd() {
        // With the flag already true, a second response for the same view returns here, so
        // llLineupsMatch holds at most one banner per view.
        if (adAlreadyAdded) return
        adAlreadyAdded = true
        mAdView = AdView(requireContext())
        mAdView.adUnitId = "YOUR_AD_UNIT_ID"
        mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        // The banner is appended after the existing children of llLineupsMatch, so it appears
        // below the lineup content.
        requireView().findViewById<LinearLayout>(R.id.llLineupsMatch).addView(mAdView)

        // The listener only writes load success or the failure message to the log; a failed ad
        // leaves the empty AdView in the layout.
        mAdView.setAdListener(object: AdListener() {
            override fun onAdLoaded() {
                Log.d("ADMOB", "AD CARGADO")
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d("ADMOB", "AD FALLO ${adError.message}")
            }
        })
    }

    companion object {
        /**
         * Puts the id into the arguments bundle so it is restored with the fragment and read again
         * in onCreate.
         */
        @JvmStatic
        fun newInstance(matchId: Int) =
            LineupsMatchFragment().apply {
                arguments = Bundle().apply {
                    putInt("matchId", matchId)
                }
            }
    }
}
