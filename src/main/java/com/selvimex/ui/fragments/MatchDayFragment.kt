/*
 * Shows the matches of one match day for a league and competition as a list grouped by date, with
 * sticky date headers and a banner ad. newInstance stores the three ids in the arguments Bundle,
 * and onCreate reads them back. onViewCreated sets up the RecyclerView, subscribes to the view
 * model and then requests the data while a loading overlay is shown. Each response is flattened
 * into dates followed by their matches and passed to the adapter, and the list gets a fresh header
 * decoration. The first response for a view also adds the banner. Tapping a match opens
 * MatchActivity with that match's id, at most once per second.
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
import com.selvimex.R
import com.selvimex.io.response.MatchDateResponse
import com.selvimex.models.Match
import com.selvimex.models.MatchDate
import com.selvimex.ui.HeaderItemDecoration
import com.selvimex.ui.activities.MatchActivity
import com.selvimex.ui.adapters.MatchAdapter
import com.selvimex.ui.listeners.MatchListener
import com.selvimex.viewmodel.ScheduleViewModel
import java.util.ArrayList

/**
 * Passing this fragment to MatchAdapter as its MatchListener is how taps on rows reach
 * onMatchClicked.
 */
class MatchDayFragment : Fragment(), MatchListener {
    private var leagueId = 0
    private var competitionId = 0
    private var matchDayId = 0
    /**
     * Holds the elapsedRealtime value of the last accepted click and starts at 0, so the first tap
     * passes once the device has been up for more than a second.
     */
    private var lastClickTime: Long = 0
    private lateinit var matchAdapter: MatchAdapter
    private val scheduleViewModel: ScheduleViewModel by viewModels()
    private lateinit var mAdView: AdView
    /** Set once this view holds the banner, so a repeated response adds no second one. */
    private var adAlreadyAdded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments all three ids stay 0, and those zeros are what getCalendar sends to
        // the view model.
        if (arguments != null) {
            leagueId = requireArguments().getInt(LEAGUE_ID)
            competitionId = requireArguments().getInt(COMPETITION_ID)
            matchDayId = requireArguments().getInt(MATCH_DAY_ID)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_match_day, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        matchAdapter = MatchAdapter(this)
        val rvMatchDay: RecyclerView = requireView().findViewById(R.id.rvMatchDay)
        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(
                rvMatchDay.context, LinearLayoutManager.VERTICAL, false
        )
        rvMatchDay.layoutManager = layoutManager
        rvMatchDay.adapter = matchAdapter

        // The fragment instance can outlive its view, and a newly created view has no banner yet,
        // so the flag starts over here.
        adAlreadyAdded = false
        observeViewModel()
        getCalendar()
    }

    private fun observeViewModel() {
        // Observing with viewLifecycleOwner ties these subscriptions to the current view, so each
        // recreated view registers its own observers.
        scheduleViewModel.matchDateResponse.observe(viewLifecycleOwner, Observer { response ->
            updateData(response)
        })

        scheduleViewModel.isLoading.observe(viewLifecycleOwner, Observer { isLoading ->
            if (isLoading != null) {
                val rlLoadingMatchDay: RelativeLayout = requireView().findViewById(R.id.rlLoadingMatchDay)
                rlLoadingMatchDay.visibility = View.GONE
            }
        })
    }

    private fun updateData(matchDateResponse: MatchDateResponse) {

        // Flattens each date followed by its matches into a single list
        val list = ArrayList<Any>()
        for (matchDate in matchDateResponse.matchDates) {
            list.add(matchDate)
            for (i in matchDate.matches.indices) {
                list.add(matchDate.matches[i])
            }
        }

        // For two dates holding 3 and 2 matches, the list has 7 entries: a date, its 3 matches, a
        // date, its 2 matches. Positions 0 and 4 are headers.
        matchAdapter.updateData(list)
        val rvMatchDay: RecyclerView = requireView().findViewById(R.id.rvMatchDay)
        // Date entries act as sticky headers. The decoration of an earlier response, which checks
        // that response's list, is replaced.
        if (rvMatchDay.itemDecorationCount > 0) rvMatchDay.removeItemDecorationAt(0)
        // The bounds check runs before list is indexed, so positions outside the adapter, such as
        // -1, are never treated as headers.
        rvMatchDay.addItemDecoration(HeaderItemDecoration(rvMatchDay,false) { position -> position >= 0 && position < matchAdapter.itemCount && list[position] is MatchDate })

        showBannerAd()
    }

    private fun showBannerAd() {
        if (adAlreadyAdded) return
        adAlreadyAdded = true
        mAdView = AdView(requireContext())
        mAdView.adUnitId = "YOUR_AD_UNIT_ID"
        mAdView.adSize = AdSize.MEDIUM_RECTANGLE
        val adRequest: AdRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        val llMatchDay: LinearLayout = requireView().findViewById(R.id.llMatchDay)
        // Index 0 places the banner above the other children of llMatchDay.
        llMatchDay.addView(mAdView, 0)
        // Load results are only logged, and the ad view stays in the layout whether or not an ad
        // arrives.
        mAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                Log.d("ADMOB", "AD CARGADO")
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                Log.d("ADMOB", "AD FALLO " + error.message)
            }
        }
    }

    private fun getCalendar() {
        val rlLoadingMatchDay: RelativeLayout = requireView().findViewById(R.id.rlLoadingMatchDay)
        // The overlay is shown before the request and is hidden by the isLoading observer.
        rlLoadingMatchDay.visibility = View.VISIBLE
        scheduleViewModel.getMatchesByMatchDayByCompetition(leagueId, competitionId, matchDayId)
    }

    override fun onMatchClicked(match: Match, position: Int) {
        if (preventDoubleClick()) {
            val intent = Intent(requireContext(), MatchActivity::class.java)
            intent.putExtra("MATCH_ID", match.id)
            startActivity(intent)
        }
    }

    // Accepts a click only if at least one second passed since the last accepted one
    private fun preventDoubleClick(): Boolean {
        // For example, with taps at 5000 ms and 5600 ms, the gap is 600, so the second tap is
        // rejected and lastClickTime stays 5000. A tap at 6100 ms then passes.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return false
        }
        lastClickTime = SystemClock.elapsedRealtime()
        return true
    }

    companion object {
        private const val LEAGUE_ID = "leagueId"
        private const val COMPETITION_ID = "competitionId"
        private const val MATCH_DAY_ID = "matchDayId"

        /**
         * The keys written here are the same constants that onCreate reads, so the ids survive
         * fragment recreation in the arguments Bundle.
         */
        @JvmStatic
        fun newInstance(leagueId: Int, competitionId: Int, matchDayId: Int): MatchDayFragment {
            val fragment = MatchDayFragment()
            val args = Bundle()
            args.putInt(LEAGUE_ID, leagueId)
            args.putInt(COMPETITION_ID, competitionId)
            args.putInt(MATCH_DAY_ID, matchDayId)
            fragment.arguments = args
            return fragment
        }
    }
}
