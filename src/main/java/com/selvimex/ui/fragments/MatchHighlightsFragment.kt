/*
 * Shows a match's highlights in a vertical list, with a loading overlay, an empty-state text and a
 * single banner ad. The match id arrives as the "matchId" argument from newInstance, and onCreate
 * reads it before any view exists. onViewCreated wires the list and the observers, then asks the
 * view model for data. The view model's responses drive the list, the empty text and the first
 * banner. While the fragment is resumed, a main-thread runnable requests the highlights again
 * every minute until onPause cancels it.
 */
package com.selvimex.ui.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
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
import com.selvimex.ui.adapters.HighlightMatchAdapter
import com.selvimex.viewmodel.MatchViewModel

class MatchHighlightsFragment : Fragment() {

    private val matchViewModel: MatchViewModel by viewModels()
    private lateinit var highlightMatchAdapter: HighlightMatchAdapter
    /**
     * Stays 0 when the fragment has no arguments, because getInt returns 0 for a missing key.
     */
    private var matchId: Int = 0
    /**
     * Set once the first banner is in this view's layout, so later responses never add a second
     * view. A new view starts without one.
     */
    private var adAlreadyAdded: Boolean = false

    /**
     * Built on the main looper in onCreate, so the posted refresh can touch views directly.
     */
    lateinit var mainHandler: Handler
    /**
     * Reposts itself after each fetch, so a single post starts an endless one-minute loop. Only
     * removeCallbacks in onPause stops it.
     */
    private val updateMatchTask = object : Runnable {
        override fun run() {
            getMatchHighlights()
            mainHandler.postDelayed(this, 60000) // 1 minute
        }
    }

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    private lateinit var mAdView : AdView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must exist before onResume posts the refresh task, and onCreate always runs first.
        mainHandler = Handler(Looper.getMainLooper())
        arguments?.let {
            matchId = it.getInt("matchId")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?{
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_match_highlights, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
        highlightMatchAdapter = HighlightMatchAdapter()
        // A new adapter and layout manager are attached for each created view.
        val rvHighlightsMatch = requireView().findViewById<RecyclerView>(R.id.rvMatchHighlights)
        rvHighlightsMatch.layoutManager = LinearLayoutManager(rvHighlightsMatch.context, RecyclerView.VERTICAL, false)
        rvHighlightsMatch.adapter = highlightMatchAdapter
        // The fragment instance can outlive its view, so a recreated view must be able to get its
        // own banner.
        adAlreadyAdded = false
        observeViewModel()
        // The first fetch happens here; onResume posts the refresh task at once, so an opening
        // fragment usually issues two requests close together.
        getMatchHighlights()
    }

    private fun recordScreenView() {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Eventos")
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MatchActivity")
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    private fun getMatchHighlights() {
        // requireView throws without a view. The refresh task only runs between onResume and
        // onPause, when a view exists.
        val rlLoadingMatchHighlights = requireView().findViewById<RelativeLayout>(R.id.rlLoadingMatchHighlights)
        rlLoadingMatchHighlights.visibility = View.VISIBLE
        matchViewModel.getHighlightsByMatch(matchId)
    }

    private fun observeViewModel() {
        // viewLifecycleOwner drops these observers when the view is destroyed, so each new view
        // registers its own.
        matchViewModel.highlightsResponse.observe(viewLifecycleOwner) { response ->
            highlightMatchAdapter.updateData(response.highlights)
            // An empty list leaves the list blank and shows the no-data text instead. A later
            // non-empty response hides that text again.
            if (response.highlights.isEmpty()) {
                val tvNoCommentsHighlightsMatch = requireView().findViewById<TextView>(R.id.tvNoCommentsHighlightsMatch)
                tvNoCommentsHighlightsMatch.visibility = View.VISIBLE
            } else {
                val tvNoCommentsHighlightsMatch = requireView().findViewById<TextView>(R.id.tvNoCommentsHighlightsMatch)
                tvNoCommentsHighlightsMatch.visibility = View.GONE
            }
            // Runs on the first response for this view; the one-minute refreshes keep its banner.
            if (!adAlreadyAdded) showBannerAd()
        }

        matchViewModel.isLoading.observe(viewLifecycleOwner) {
            // Any non-null value hides the overlay that getMatchHighlights shows.
            if (it != null) {
                val rlLoadingMatchHighlights = requireView().findViewById<RelativeLayout>(R.id.rlLoadingMatchHighlights)
                rlLoadingMatchHighlights.visibility = View.GONE
            }
        }
    }

    private fun showBannerAd() {
        // Each call builds and loads a new AdView, but the caller's check means this runs at most
        // once per view.
        mAdView = AdView(requireContext())
        mAdView.adUnitId = "AD_UNIT_ID_PLACEHOLDER"
        mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE)

        val adRequest: AdRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        // This repeats the caller's guard, so a direct call also cannot add a second banner.
        if(!adAlreadyAdded) {
            val llMatchHighlights = requireView().findViewById<LinearLayout>(R.id.llMatchHighlights)
            llMatchHighlights.addView(mAdView)
            adAlreadyAdded = true
        }

        // The listener only logs the ad's load result; a failed load changes nothing on screen.
        mAdView.adListener = object: AdListener() {
            override fun onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.d("ADMOB", "AD CARGADO")
            }

            override fun onAdFailedToLoad(adError : LoadAdError) {
                // Code to be executed when an ad request fails.
                Log.d("ADMOB", "AD FALLO "+adError.message)

            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Without this the runnable would keep posting itself and fetching while the fragment is
        // not visible.
        mainHandler.removeCallbacks(updateMatchTask)
    }

    override fun onResume() {
        super.onResume()
        // post with no delay fetches right away on every resume, then the task keeps repeating
        // each minute.
        mainHandler.post(updateMatchTask)
        // A screen-view event is logged on every resume, including returns to this fragment.
        recordScreenView()
    }

    companion object {
        @JvmStatic
        fun newInstance(matchId: Int): MatchHighlightsFragment {
            val fragment = MatchHighlightsFragment()
            val args = Bundle()
            args.putInt("matchId", matchId)
            fragment.arguments = args
            return fragment
        }
    }
}
