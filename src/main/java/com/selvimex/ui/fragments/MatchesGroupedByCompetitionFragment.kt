/*
 * Shows matches grouped by competition in one RecyclerView, built from a single view-model
 * response. onViewCreated creates the adapter, starts the request and registers the LiveData
 * observers. Each emission flattens competitions, date groups and matches into one mixed list,
 * with one footer per competition, and passes it to the adapter. The same emission picks the
 * banner: a client banner of type CB or CM, or else one AdMob view per view. The adapter's click
 * callbacks share a one-second debounce and open the match or competition screens.
 */
package com.selvimex.ui.fragments

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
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
import com.selvimex.models.Competition
import com.selvimex.models.CompetitionFooter
import com.selvimex.models.Match
import com.selvimex.ui.activities.CompetitionActivity
import com.selvimex.ui.activities.MatchActivity
import com.selvimex.ui.adapters.MatchGroupedByCompetitionAdapter
import com.selvimex.ui.listeners.CompetitionFooterListener
import com.selvimex.ui.listeners.CompetitionListener
import com.selvimex.ui.listeners.MatchListener
import com.selvimex.util.PreferenceHelper
import com.selvimex.util.show
import com.selvimex.viewmodel.MatchViewModel

/**
 * Footer types are stored in each CompetitionFooter and read back in onCompetitionFooterClicked to
 * pick the tab that CompetitionActivity opens.
 */
private const val POSITIONS_FOOTER_TYPE = 1
private const val CALENDAR_FOOTER_TYPE = 2

/**
 * The fragment is passed to the adapter as all three listeners, so every row click comes back to
 * the overrides at the end of this class.
 */
class MatchesGroupedByCompetitionFragment : Fragment(), MatchListener, CompetitionListener,
    CompetitionFooterListener {
    private val matchViewModel: MatchViewModel by viewModels()
    private lateinit var mAdView: AdView
    /**
     * Lazy, so the context is read on first use, which is in a click handler after the fragment is
     * attached.
     */
    private val preferences: SharedPreferences by lazy { PreferenceHelper.defaultPrefs(context) }
    private lateinit var matchGroupedByCompetitionAdapter: MatchGroupedByCompetitionAdapter
    /**
     * Elapsed-realtime stamp of the last accepted click, shared by the banner clicks and all three
     * list callbacks.
     */
    private var lastClickTime: Long = 0
    /**
     * Tells whether a banner already fills this view, so each view gets at most one AdMob banner.
     */
    private var adAlreadyAdded = false
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Rebuilt on each emission; holds Competition, date-group, Match and CompetitionFooter objects
     * in display order.
     */
    private var listOfItems = ArrayList<Any>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(
            R.layout.fragment_matches_grouped_by_competition,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
        // A new adapter per view, because the old RecyclerView is gone once the view is destroyed.
        matchGroupedByCompetitionAdapter = MatchGroupedByCompetitionAdapter(
            this,
            this,
            this
        )
        requireView().findViewById<RecyclerView>(R.id.rvMatchesGroupedByCompetition).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = matchGroupedByCompetitionAdapter
        }
        // Reset here because a banner added to an earlier view hierarchy is not part of this one.
        adAlreadyAdded = false
        // The request starts before the observers exist; LiveData still gives the observer the
        // latest value when it becomes active.
        getMatches()
        observeViewModel()
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, so coming back from a match or competition screen counts as
        // another view.
        recordScreenView()
    }

    private fun recordScreenView() {
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Actualidad")
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MainActivity")
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)
    }

    private fun getMatches() {
        // This loading overlay stays visible until the isLoading observer hides it.
        requireView().findViewById<RelativeLayout>(R.id.rlBaseMatchesGroupedByCompetition).visibility =
            View.VISIBLE
        matchViewModel.getGroupedByCompetition()
    }

    private fun observeViewModel() {
        matchViewModel.matchesGroupedByCompetition.observe(
            viewLifecycleOwner,
            Observer { groupedByCompetitionResponse ->
                listOfItems = ArrayList()
                // Example: a competition with two dates of three and one matches adds competition,
                // date, three matches, date, one match and a footer, eight items in all.
                groupedByCompetitionResponse.competitions.forEach { competitionGroupedByDay ->
                    //Competicion
                    listOfItems.add(competitionGroupedByDay.competition)
                    competitionGroupedByDay.matchDates.forEach { matchGroupedByDay ->
                        //Fecha
                        listOfItems.add(matchGroupedByDay)
                        matchGroupedByDay.matches.forEach { match ->
                            //Partido
                            listOfItems.add(match)
                        }
                    }
                    // Every competition gets exactly one footer: positions when showPositions is
                    // true, otherwise calendar.
                    if (competitionGroupedByDay.competition.showPositions) {
                        //Pie de competicion
                        listOfItems.add(
                            CompetitionFooter(
                                competitionGroupedByDay.competition,
                                POSITIONS_FOOTER_TYPE,
                                "Ver Posiciones"
                            )
                        )
                    } else {
                        //Pie de competicion
                        listOfItems.add(
                            CompetitionFooter(
                                competitionGroupedByDay.competition,
                                CALENDAR_FOOTER_TYPE,
                                "Ver Calendario"
                            )
                        )
                    }
                }
                // Copied to a local so the null check smart-casts it for the type checks below.
                val ad = groupedByCompetitionResponse.ad
                if (groupedByCompetitionResponse.showAd && ad != null) {
                    // The CB and CM checks are independent; any other type leaves the flag
                    // unchanged, so the AdMob fallback below still runs.
                    if (ad.type == "CB") {
                        // The flag is reset only for a new view, so once a banner has been shown,
                        // later emissions for this view never request an AdMob banner.
                        adAlreadyAdded = true
                        showClientBanner(ad.image, ad.link)
                    }
                    if (ad.type == "CM") {
                        adAlreadyAdded = true
                        showClientBannerMedium(ad.image, ad.link)
                    }
                }
                if (!adAlreadyAdded) {
                    // Runs for the first emission without a client banner, and inserts one AdView
                    // at the top of the container.
                    showBannerAd()
                    adAlreadyAdded = true
                }
                // The adapter gets the whole new list on every emission, not a diff.
                matchGroupedByCompetitionAdapter.updateData(listOfItems)
            })
        matchViewModel.isLoading.observe(viewLifecycleOwner, Observer { isLoading ->
            isLoading?.let {
                // Any non-null value, true or false, hides the overlay.
                requireView().findViewById<RelativeLayout>(R.id.rlBaseMatchesGroupedByCompetition).visibility =
                    View.GONE
            }
        })
    }

    /**
     * Reveals the small client-banner container. An empty image leaves the ImageView's current
     * content, and an empty link sets no click listener.
     */
    private fun showClientBanner(image: String, link: String) {
        requireView().findViewById<LinearLayout>(R.id.llMatchesGroupedByCompetitionBanner).show()
        if (image.isNotEmpty())
            Glide.with(this).load(image)
                .into(requireView().findViewById<ImageView>(R.id.ivMatchesGroupedByCompetitionBanner))
        if (link.isNotEmpty()) {
            requireView().findViewById<ImageView>(R.id.ivMatchesGroupedByCompetitionBanner)
                .setOnClickListener {
                    if (preventDoubleClick()) {
                        // Opens the link with ACTION_VIEW, which lets the system choose an app for
                        // the URI.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                        startActivity(intent)
                    }
                }
        }
    }

    /**
     * Does the same as showClientBanner, but for the medium container and its ImageView.
     */
    private fun showClientBannerMedium(image: String, link: String) {
        requireView().findViewById<LinearLayout>(R.id.llMatchesGroupedByCompetitionBannerMedium)
            .show()
        if (image.isNotEmpty())
            Glide.with(this).load(image)
                .into(
                    requireView().findViewById<ImageView>(R.id.ivMatchesGroupedByCompetitionBannerMedium)
                )
        if (link.isNotEmpty()) {
            requireView().findViewById<ImageView>(R.id.ivMatchesGroupedByCompetitionBannerMedium)
                .setOnClickListener {
                    if (preventDoubleClick()) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                        startActivity(intent)
                    }
                }
        }
    }

    private fun showBannerAd() {
        // A new medium-rectangle AdView is built on each call. Index 0 puts it above the
        // container's other children.
        mAdView = AdView(requireContext())
        mAdView.adUnitId = "YOUR_AD_UNIT_ID"
        mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        requireView().findViewById<LinearLayout>(R.id.llMatchesGroupedByCompetition)
            .addView(mAdView, 0)
        // The listener only writes load success or the error message to the ADMOB log tag.
        mAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                Log.d("ADMOB", "AD CARGADO")
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                Log.d("ADMOB", "AD FALLO " + error.message)
            }
        }
    }

    private fun loadBanners(){
        listOfItems.forEach {
            when (it) {
                is AdView -> it.loadAd(AdRequest.Builder().build())
            }
        }
    }

    // Ignores clicks that come within one second of the last accepted one
    private fun preventDoubleClick(): Boolean {
        // Example: with the last accepted click at 5000 ms, a click at 5600 gives 600 and is
        // ignored, leaving the stamp unchanged. A click at 6000 gives 1000 and is accepted, so
        // ignored clicks do not extend the window.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return false
        }
        lastClickTime = SystemClock.elapsedRealtime()
        return true
    }

    override fun onMatchClicked(match: Match, position: Int) {
        if (preventDoubleClick()) {
            val intent = Intent(requireContext(), MatchActivity::class.java).apply {
                // Only the match id travels in the intent, and position is ignored.
                putExtra("MATCH_ID", match.id)
            }
            startActivity(intent)
        }
    }

    override fun onCompetitionClicked(competition: Competition, position: Int) {
        if (preventDoubleClick()) {
            // CompetitionActivity gets the league and competition ids through shared preferences,
            // not intent extras, so these writes must come before startActivity.
            PreferenceHelper.set(preferences, "leagueId", competition.leagueId)
            PreferenceHelper.set(preferences, "competitionId", competition.id)
            val intent = Intent(requireContext(), CompetitionActivity::class.java)
            startActivity(intent)
        }
    }

    override fun onCompetitionFooterClicked(competitionFooter: CompetitionFooter, position: Int) {
        if (preventDoubleClick()) {
            PreferenceHelper.set(preferences, "leagueId", competitionFooter.competition.leagueId)
            PreferenceHelper.set(preferences, "competitionId", competitionFooter.competition.id)
            val intent = Intent(requireContext(), CompetitionActivity::class.java)
            // Calendar footers open ScheduleFragment and positions footers open PositionsFragment.
            // Any other type adds no SELECTED_FRAGMENT extra.
            if (competitionFooter.type == CALENDAR_FOOTER_TYPE) {
                intent.putExtra("SELECTED_FRAGMENT", "ScheduleFragment")
            }
            if (competitionFooter.type == POSITIONS_FOOTER_TYPE) {
                intent.putExtra("SELECTED_FRAGMENT", "PositionsFragment")
            }
            startActivity(intent)
        }
    }
}
