/*
 * Shows the live events of one match in a list and refreshes them by polling once a minute while
 * the fragment is resumed. onResume posts a self-repeating task on the main looper, which shows a
 * loading overlay and asks the view model for events. onPause removes that task. Each response
 * rebuilds a mixed list of events and banner ad views, with one banner after every tenth event,
 * and hands it to the adapter. The loading observer hides the overlay. Ad views are destroyed
 * before each rebuild and when the view is torn down.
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
import com.selvimex.ui.adapters.MatchEventAdapter
import com.selvimex.viewmodel.MatchViewModel

/**
 * A simple [Fragment] subclass.
 * Use the [LiveMatchFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class LiveMatchFragment : Fragment() {
    /**
     * Stays 0 when the fragment was created without arguments.
     */
    private var matchId = 0
    private lateinit var mAdView: AdView
    private lateinit var matchEventAdapter: MatchEventAdapter
    private val matchViewModel: MatchViewModel by viewModels()
    /**
     * Holds both event objects and AdView instances, so the adapter and releaseBanners must tell
     * them apart by type.
     */
    private var listOfEvents = arrayListOf<Any>()
    /**
     * Stops later polls from stacking a second medium rectangle into the same layout.
     */
    private var adAlreadyAdded = false
    lateinit var mainHandler: Handler
    /**
     * The first run happens at once from onResume, and each run then schedules the next one 60000
     * ms later until onPause removes it.
     */
    private val updateMatchTask = object : Runnable {
        override fun run() {
            getLiveMatchEvents()
            mainHandler.postDelayed(this, 60000)
        }
    }
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here so it exists before onResume posts to it. The main looper means the task's
        // view lookups run on the UI thread.
        mainHandler = Handler(Looper.getMainLooper())
        arguments?.let {
            // Uses the same key that newInstance writes.
            matchId = it.getInt("matchId")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_live_match, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
        matchEventAdapter = MatchEventAdapter()
        requireView().findViewById<RecyclerView>(R.id.rvLiveMatch)
            .apply {
                layoutManager = LinearLayoutManager(
                    this.context,
                    LinearLayoutManager.VERTICAL,
                    false
                )
                adapter = matchEventAdapter
            }
        // Reset for each new view, because the rectangle added to the previous view's layout went
        // away with that view.
        adAlreadyAdded = false
        observeViewModel()
    }

    private fun recordScreenView() {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "En vivo")
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MatchActivity")
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    /**
     * Relies on the view existing. That holds because the task only runs between onResume and
     * onPause.
     */
    private fun getLiveMatchEvents() {
        requireView().findViewById<RelativeLayout>(R.id.rlLoadingLiveMatch).visibility =
            View.VISIBLE
        matchViewModel.getLiveEventsByMatch(matchId)
    }

    private fun observeViewModel() {
        matchViewModel.liveResponse.observe(viewLifecycleOwner, Observer {
            // Rebuilt on every response, so each poll makes new inline AdView instances and
            // releases those of the poll before.
            releaseBanners()
            listOfEvents = arrayListOf()
            if (it.events.isEmpty()) {
                requireView().findViewById<TextView>(R.id.tvNoCommentsLiveMatch).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.tvNoCommentsLiveMatch).visibility =
                    View.GONE
            }
            // The counter is 1-based, so an ad follows events 10, 20 and so on. For example, 25
            // events give 2 ads and a list of 27 items.
            var counter = 1
            it.events.forEach { event ->
                listOfEvents.add(event)
                if (counter % 10 == 0 && counter != 1) {
                    val adView = AdView(context)
                    adView.adSize = AdSize.BANNER
                    adView.adUnitId =
                        "YOUR_AD_UNIT_ID"
                    listOfEvents.add(adView)
                }
                counter++
            }
            // With fewer than 10 events no inline ad is inserted, so one medium rectangle is added
            // instead. The flag keeps later polls from adding another to this view's layout.
            if (it.events.size < 10 && !adAlreadyAdded) {
                showBannerAd()
                adAlreadyAdded = true
            }
            // Requests an ad for each inline banner created in this pass. The rectangle from
            // showBannerAd loads itself.
            loadBanners()
            matchEventAdapter.updateData(listOfEvents)
        })

        // Any non-null value hides the overlay, whether it is true or false. Only a null is
        // ignored.
        matchViewModel.isLoading.observe(viewLifecycleOwner, Observer {
            it?.apply {
                requireView().findViewById<RelativeLayout>(R.id.rlLoadingLiveMatch).visibility =
                    View.GONE
            }
        })
    }

    private fun showBannerAd() {
        mAdView = AdView(requireContext())
        mAdView.adUnitId = "YOUR_AD_UNIT_ID"
        mAdView.adSize = AdSize.MEDIUM_RECTANGLE
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        // Placed in the surrounding layout rather than in the RecyclerView list, so it sits
        // outside the scrolling events.
        requireView().findViewById<LinearLayout>(R.id.llMatchLiveEvents).addView(mAdView)
        mAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.d("ADMOB", "AD CARGADO")
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Code to be executed when an ad request fails.
                Log.d("ADMOB", "AD FALLO ${adError.message}")
            }
        }
    }

    private fun loadBanners() {
        listOfEvents.forEach {
            if (it is AdView) {
                val adRequest = AdRequest.Builder().build()
                it.loadAd(adRequest)
            }
        }
    }

    private fun releaseBanners() {
        listOfEvents.forEach {
            if (it is AdView) it.destroy()
        }
    }

    override fun onPause() {
        super.onPause()
        // Removes the pending post so no requests are made while the fragment is paused. onResume
        // starts a fresh cycle.
        mainHandler.removeCallbacks(updateMatchTask)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The banners go with the view; a new view makes its own.
        releaseBanners()
        // mAdView is only assigned when some response had fewer than 10 events, hence the
        // initialization check.
        if (::mAdView.isInitialized) mAdView.destroy()
    }

    override fun onResume() {
        super.onResume()
        recordScreenView()
        mainHandler.post(updateMatchTask)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param matchId ID of the live Match.
         * @return A new instance of fragment LiveMatchFragment.
         */
        @JvmStatic
        fun newInstance(matchId: Int) =
            LiveMatchFragment().apply {
                // Passes the id through arguments so onCreate can read it back under the same key.
                arguments = Bundle().apply {
                    putInt("matchId", matchId)
                }
            }
    }
}
