/*
 * Shows a league table for the league and competition ids kept in shared preferences, together
 * with one advertisement. onViewCreated sets up the list and the ad close button, registers the
 * view-model observers and then requests the standings, showing a loading overlay that the
 * isLoading observer hides. Each standings response goes to the adapter with a blank first row and
 * also picks the ad: a client banner in one of two sizes, or else an AdMob medium rectangle added
 * at most once per view. A screen-view analytics event is logged on every resume.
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
import com.google.android.gms.ads.MobileAds
import com.google.firebase.analytics.FirebaseAnalytics
import com.selvimex.R
import com.selvimex.models.TeamPosition
import com.selvimex.ui.adapters.PositionsAdapter
import com.selvimex.util.PreferenceHelper
import com.selvimex.util.show
import com.selvimex.viewmodel.TeamPositionViewModel
import kotlinx.android.synthetic.main.fragment_positions.view.*

class PositionsFragment : Fragment() {
    // Assigned in onViewCreated, which runs before onResume, so recordScreenView always finds it
    // set.
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    private lateinit var positionsAdapter: PositionsAdapter

    private val teamPositionViewModel: TeamPositionViewModel by viewModels()

    // Lazy, so the context is read on first use in onViewCreated, while the fragment is attached.
    private val preferences: SharedPreferences by lazy {
        PreferenceHelper.defaultPrefs(context)
    }

    // Read from preferences in onViewCreated; when the key is absent it falls back to 21.
    private var leagueId: Int = 0
    // Falls back to 0 when the key is absent.
    private var competitionId: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_positions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())

        // The completion callback is empty, and showBannerAd does not wait for initialization
        // before loading.
        MobileAds.initialize(context) {}

        positionsAdapter = PositionsAdapter()

        requireView().rvPositions.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = positionsAdapter
        }
        // Hides the rlPositionsAd container and the close button itself; nothing in this class
        // shows them again.
        requireView().btnCloseClientAd.setOnClickListener {
            requireView().rlPositionsAd.visibility = View.GONE
            requireView().btnCloseClientAd.visibility = View.GONE
        }
        // The flag lives on the fragment, which outlives its view, so it is reset here to let a
        // recreated view get its own banner.
        adAlreadyAdded = false
        leagueId = preferences.getInt("leagueId", 21)
        competitionId = preferences.getInt("competitionId", 0)

        // Observers are tied to viewLifecycleOwner, so they detach when this view is destroyed,
        // and they are in place before the request below is sent.
        observeViewModel()

        getPositions(leagueId, competitionId)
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
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Posiciones")
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "CompetitionActivity")
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    // The overlay shown here stays up until isLoading delivers a non-null value.
    private fun getPositions(leagueId: Int, competitionId: Int) {
        requireView().rlLoadingPositions.visibility = View.VISIBLE
        teamPositionViewModel.getPositionsByCompetition(leagueId, competitionId)
    }

    private fun observeViewModel() {
        teamPositionViewModel.teamPositionResponse.observe(viewLifecycleOwner, Observer {
            // The blank row is inserted at index 0 of a copy of the response's list before the
            // adapter gets it, so real teams start at index 1 however often it is delivered.
            val positions = ArrayList(it.teamPositions)
            // Blank entry at the top of the list
            positions.add(
                0,
                TeamPosition(0, "", "", 0, 0, 0, 0, 0, 0, 0, 0)
            )
            positionsAdapter.updateData(positions)
            val ad = it.ad
            // Example: showAd true with type "CM" shows the medium client banner and skips AdMob;
            // showAd false, a null ad, or a type other than "CB" or "CM" leaves this false and
            // falls through to showBannerAd.
            var clientBannerShown = false
            if (it.showAd && ad != null) {
                if (ad.type == "CB") {
                    clientBannerShown = true
                    showClientBanner(ad.image, ad.link)
                }
                if (ad.type == "CM") {
                    clientBannerShown = true
                    showClientBannerMedium(ad.image, ad.link)
                }
            }
            if (!clientBannerShown) {
                showBannerAd()
            }

        })
        teamPositionViewModel.isLoading.observe(viewLifecycleOwner, Observer {
            // Any non-null value, true or false, hides the overlay; only null is ignored.
            it?.let {
                requireView().rlLoadingPositions.visibility = View.GONE
            }
        })
    }

    // An empty image skips loading, and an empty link sets no click listener; otherwise a tap
    // opens the link through an ACTION_VIEW intent, throttled by preventDoubleClick.
    private fun showClientBanner(image: String, link: String) {
        requireView().llPositionsBanner.show()
        if (image.isNotEmpty()) {
            Glide.with(this)
                .load(image)
                .into(requireView().ivPositionsBanner)
        }

        if (link.isNotEmpty()) {
            requireView().ivPositionsBanner.setOnClickListener {
                if (preventDoubleClick()) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                }


            }
        }
    }

    // Same steps as showClientBanner, but on the medium-sized container and image view.
    private fun showClientBannerMedium(image: String, link: String) {
        requireView().llPositionsBannerMedium.show()
        if (image.isNotEmpty()) {
            Glide.with(this)
                .load(image)
                .into(requireView().ivPositionsBannerMedium)
        }

        if (link.isNotEmpty()) {
            requireView().ivPositionsBannerMedium.setOnClickListener {
                if (preventDoubleClick()) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                }


            }
        }

    }

    // Shared by both client banners, so a tap on either one throttles the other.
    private var lastClickTime: Long = 0
    // Accepts a tap only if at least 1000 ms have passed since the last accepted one: accepted at
    // 5000 ms, a tap at 5600 gives 600 and is refused, while one at 6100 gives 1100 and is
    // accepted. Refused taps do not move the timer.
    private fun preventDoubleClick(): Boolean {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            // do nothing
            return false
        }
        lastClickTime = SystemClock.elapsedRealtime()
        return true
    }

    // Lateinit because it exists only once showBannerAd runs; onDestroyView checks isInitialized
    // before destroying it.
    private lateinit var mAdView: AdView
    /** Set once this view holds the banner, so a repeated response adds no second one. */
    private var adAlreadyAdded = false

    private fun showBannerAd() {
        // Setting the flag before building the view means a second response returns here even
        // though the first banner is still loading.
        if (adAlreadyAdded) return
        adAlreadyAdded = true
        mAdView = AdView(context)
        mAdView.adUnitId = "YOUR_AD_UNIT_ID"
        mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE)

        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        requireView().llPositionsGB.addView(mAdView)
        requireView().llPositionsGB.visibility = View.VISIBLE

        // The listener only logs whether the load succeeded or failed; the container is shown
        // either way.
        mAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                Log.d("ADMOB", "AD CARGADO")
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d("ADMOB", "AD FALLO ${adError.message}")
            }
        }
    }
}
