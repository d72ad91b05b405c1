/*
 * Shows a list that mixes competitions and external competitions from a view model, and picks one
 * advertising banner for the screen. When a response arrives, the list is filled and either a
 * client image banner (small or medium) or a network medium-rectangle ad is shown. Tapping a
 * competition stores its ids in preferences and opens the competition screen. Tapping an external
 * competition opens a web view on its cleaned link. All taps share one one-second guard, so a tap
 * anywhere blocks any other tap for a second.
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
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.firebase.analytics.FirebaseAnalytics
import com.selvimex.R
import com.selvimex.models.Competition
import com.selvimex.models.ExternalCompetition
import com.selvimex.ui.activities.CompetitionActivity
import com.selvimex.ui.activities.WebViewActivity
import com.selvimex.ui.adapters.CompetitionAdapter
import com.selvimex.ui.listeners.CompetitionListener
import com.selvimex.ui.listeners.ExternalCompetitionListener
import com.selvimex.util.PreferenceHelper
import com.selvimex.util.show
import com.selvimex.viewmodel.CompetitionViewModel
import kotlinx.android.synthetic.main.fragment_competitions.*

class CompetitionsFragment : Fragment(), CompetitionListener, ExternalCompetitionListener {
    private val competitionViewModel: CompetitionViewModel by viewModels()
    private lateinit var competitionAdapter: CompetitionAdapter
    private lateinit var mAdView: AdView
    /** Set once this view holds the banner, so a repeated response adds no second one. */
    private var adAlreadyAdded = false
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    // Lazy, so the context is first read on a competition tap, while the fragment is attached, not
    // at construction.
    private val preferences: SharedPreferences by lazy { PreferenceHelper.defaultPrefs(context) }
    // Shared by every click path, so tapping a banner also blocks a list tap for one second.
    private var lastClickTime = 0L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_competitions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())

        competitionAdapter = CompetitionAdapter(this, this)
        rvCompetitions.layoutManager = LinearLayoutManager(rvCompetitions.context, LinearLayoutManager.VERTICAL, false)
        rvCompetitions.adapter = competitionAdapter

        // The fragment can outlive its view, and a new view holds no ad, so the flag is cleared to
        // let the banner be added again.
        adAlreadyAdded = false
        // Observers are tied to viewLifecycleOwner, so they stop when this view is destroyed and
        // are registered again for the next one.
        observeViewModel()
        getCompetitions()
    }

    override fun onResume() {
        super.onResume()
        recordScreenView()
    }

    private fun recordScreenView() {
        val params = bundleOf(
            FirebaseAnalytics.Param.SCREEN_NAME to "Competiciones",
            FirebaseAnalytics.Param.SCREEN_CLASS to "MainActivity"
        )
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)
    }

    private fun getCompetitions() {
        // This overlay stays visible until isLoading emits a non-null value.
        rlBaseCompetitions.visibility = View.VISIBLE
        competitionViewModel.getCompetitions()
    }

    private fun observeViewModel() {
        competitionViewModel.competitionsResponse.observe(viewLifecycleOwner, { response ->
            val items: ArrayList<Any> = arrayListOf()
            for (competition in response.competitions) {
                items.add(competition)
            }
            for (externalCompetition in response.externalCompetitions) {
                items.add(externalCompetition)
            }
            competitionAdapter.updateData(items)
            val clientAd = response.ad
            // Stays false unless a client banner is shown. For example, if showAd is true and the
            // type is "CB", the small banner is shown; "CM" shows the medium one; any other type,
            // a null ad, or showAd false leads to the network banner.
            var isCustomBannerShowed = false
            if (response.showAd && clientAd != null) {
                if (clientAd.type == "CB") {
                    isCustomBannerShowed = true
                    showClientBanner(clientAd.image, clientAd.link)
                }
                if (clientAd.type == "CM") {
                    isCustomBannerShowed = true
                    showClientBannerMedium(clientAd.image, clientAd.link)
                }
            }
            // Fall back to the network banner when no client banner was shown
            if (!isCustomBannerShowed) showBannerAd()
        })
        competitionViewModel.isLoading.observe(viewLifecycleOwner, {
            // Any non-null value, true or false, hides the overlay; a null value leaves it as it
            // is.
            it?.let {
                rlBaseCompetitions.visibility = View.GONE
            }
        })
    }

    private fun showClientBanner(image: String, link: String) {
        llCompetitionsBanner.show()
        // With an empty image nothing is loaded, and with an empty link the banner gets no click
        // listener.
        if (image.isNotEmpty()) Glide.with(this).load(image).into(ivCompetitionsBanner)
        if (link.isNotEmpty()) {
            ivCompetitionsBanner.setOnClickListener {
                if (preventDoubleClick()) {
                    val openURL = Intent(Intent.ACTION_VIEW)
                    openURL.data = Uri.parse(link)
                    startActivity(openURL)
                }
            }
        }
    }

    private fun showClientBannerMedium(image: String, link: String) {
        llCompetitionsBannerMedium.show()
        if (image.isNotEmpty()) Glide.with(this).load(image).into(ivCompetitionsBannerMedium)
        if (link.isNotEmpty()) {
            ivCompetitionsBannerMedium.setOnClickListener {
                if (preventDoubleClick()) {
                    val openURL = Intent(Intent.ACTION_VIEW)
                    openURL.data = Uri.parse(link)
                    startActivity(openURL)
                }
            }
        }
    }

    private fun showBannerAd() {
        // Each new response reaches this method, so without the flag every response would insert
        // another AdView.
        if (adAlreadyAdded) return
        adAlreadyAdded = true
        mAdView = AdView(requireContext())
        mAdView.adUnitId = "YOUR_AD_UNIT_ID"
        mAdView.adSize = AdSize.MEDIUM_RECTANGLE
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        // Index 0 puts the ad above the other children of llCompetitions.
        llCompetitions.addView(mAdView, 0)
        // The listener only logs the outcome; a failed load leaves the empty view in place.
        mAdView.adListener = object : AdListener() {
            override fun onAdLoaded() { Log.d("ADMOB", "AD CARGADO") }
            override fun onAdFailedToLoad(adError: LoadAdError) { Log.d("ADMOB", "AD FALLO " + adError.message) }
        }
    }

    private fun preventDoubleClick(): Boolean {
        // For example, if the last accepted tap was at 5000 ms, a tap at 5600 ms is rejected. A
        // tap at 6100 ms is accepted and becomes the new reference time.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return false
        }
        lastClickTime = SystemClock.elapsedRealtime()
        return true
    }

    //Competition Listener
    override fun onCompetitionClicked(competition: Competition, position: Int) {
        if (preventDoubleClick()) {
            // The next screen gets no extras; it receives the ids only through preferences, under
            // the keys leagueId and competitionId.
            PreferenceHelper.set(preferences, "leagueId", competition.leagueId)
            PreferenceHelper.set(preferences, "competitionId", competition.id)
            startActivity(Intent(requireContext(), CompetitionActivity::class.java))
        }
    }

    //External Competition Listener
    override fun onExternalCompetitionClicked(externalCompetition: ExternalCompetition, position: Int) {
        if (preventDoubleClick()) {
            // Every backslash is removed, so "a\/b" becomes "a/b" before it is opened.
            goToWebView(externalCompetition.link.replace("\\", ""))
        }
    }

    private fun goToWebView(url: String) {
        val intent = Intent(requireContext(), WebViewActivity::class.java)
        // The web view receives the address under the extra key "URL".
        intent.putExtra("URL", url)
        startActivity(intent)
    }

}
