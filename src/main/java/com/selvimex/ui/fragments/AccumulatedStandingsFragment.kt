/*
 * Shows a competition's accumulated standings in a vertical list and fills one ad slot per
 * response. onViewCreated builds the list, starts the Mobile Ads SDK, wires the close button and
 * reads the league and competition ids from preferences. It then registers observers and asks the
 * view model for standings while a loading overlay is visible. Each standings response refills the
 * adapter and shows a client banner or, failing that, an AdMob banner, and any loading signal
 * hides the overlay. onResume logs a screen view to Firebase Analytics on every return to the
 * screen.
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
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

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
import com.google.android.gms.ads.MobileAds
import com.google.firebase.analytics.FirebaseAnalytics
import com.selvimex.R
import com.selvimex.models.TeamPosition
import com.selvimex.ui.adapters.PositionsAdapter
import com.selvimex.util.PreferenceHelper
import com.selvimex.util.PreferenceHelper.get
import com.selvimex.util.show
import com.selvimex.viewmodel.TeamPositionViewModel

class AccumulatedStandingsFragment : Fragment() {

    /**
     * viewModels() scopes this to the fragment, so the instance and its LiveData outlive a
     * recreated view while the fragment lives.
     */
    private val teamPositionViewModel: TeamPositionViewModel by viewModels()
    private lateinit var positionsAdapter: PositionsAdapter
    /**
     * Lazy, so the context is read on first use in onViewCreated, when the fragment is attached.
     */
    private val preferences: SharedPreferences by lazy {
        PreferenceHelper.defaultPrefs(context)
    }
    /**
     * Filled from preferences in onViewCreated and passed unchanged to the standings request.
     */
    private var leagueId: Int = 0
    private var competitionId: Int = 0
    private lateinit var mAdView: AdView
    /** Set once this view holds the banner, so a repeated response adds no second one. */
    private var adAlreadyAdded = false
    // Para controlar la tasa de clicks
    private var lastClickTime: Long = 0

    // Firebase
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_accumulated_standings,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Firebase
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())

        positionsAdapter = PositionsAdapter()
        requireView().findViewById<RecyclerView>(R.id.rvAccumulatedPositions).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = positionsAdapter
        }

        // CLIENT ADS
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(context) {}
        // X button
        requireView().findViewById<Button>(R.id.btnCloseClientAdAccumulatedPositions).setOnClickListener {
            // Closing hides the client ad container and the button itself; nothing shows them
            // again.
            requireView().findViewById<RelativeLayout>(R.id.rlAccumulatedPositionsAd).visibility =
                View.GONE
            requireView().findViewById<Button>(R.id.btnCloseClientAdAccumulatedPositions).visibility =
                View.GONE
        }

        // The fragment instance outlives its view, so a new view must be allowed its own AdView.
        adAlreadyAdded = false

        // Preferences
        leagueId = preferences["leagueId", 21]
        competitionId = preferences["competitionId", 0]

        // Observers are bound to viewLifecycleOwner and go away with this view, so they are
        // registered again for every new view.
        observeViewModel()
        getPositions(leagueId, competitionId)
    }

    override fun onResume() {
        super.onResume()
        recordScreenView()
    }

    // FIREBASE
    private fun recordScreenView() {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Tabla Acumulada")
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "CompetitionActivity")
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    /**
     * Shows the overlay before the request; the isLoading observer is what hides it.
     */
    private fun getPositions(leagueId: Int, competitionId: Int) {
        requireView().findViewById<RelativeLayout>(R.id.rlLoadingAccumulatedPositions).visibility =
            View.VISIBLE
        teamPositionViewModel.getAccumulatedStandingsByCompetition(leagueId, competitionId)
    }

    private fun observeViewModel() {
        // Each delivery inserts an empty TeamPosition at index 0 of a copy of the response's list
        // before handing it to the adapter, so the real teams start at index 1 however often the
        // same response is delivered.
        teamPositionViewModel.teamPositionResponse.observe(viewLifecycleOwner) { response ->
            val positions = ArrayList(response.teamPositions)

            // Elemento vacío en la primera posición de la lista
            positions.add(
                0,
                TeamPosition(
                    0,
                    "",
                    "",
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0
                )
            )

            positionsAdapter.updateData(positions)

            // handle ad
            var clientBannerShown = false
            // Copied to a local val so the null check smart-casts it for the when below.
            val ad = response.ad
            if (response.showAd && ad != null) {
                // Only "CB" and "CM" show a client banner; any other type, showAd false or a null
                // ad falls through to the AdMob banner.
                when (ad.type) {
                    "CB" -> {
                        showClientBanner(ad.image, ad.link)
                        clientBannerShown = true
                    }
                    "CM" -> {
                        showClientBannerMedium(ad.image, ad.link)
                        clientBannerShown = true
                    }
                }
            }
            if (!clientBannerShown) {
                showBannerAd()
            }
        }

        teamPositionViewModel.isLoading.observe(viewLifecycleOwner) {
            // A null value is ignored; any non-null value hides the overlay, whatever it holds.
            it ?: return@observe
            requireView().findViewById<RelativeLayout>(R.id.rlLoadingAccumulatedPositions).visibility =
                View.GONE
        }
    }

    /**
     * Glide.with(this) ties the image load to this fragment's lifecycle. An empty image keeps the
     * current picture, and an empty link sets no new click listener, so one from an earlier
     * delivery may remain.
     */
    private fun showClientBanner(image: String, link: String) {
        requireView().findViewById<LinearLayout>(R.id.llAccumulatedPositionsBanner).show()
        if (image.isNotEmpty()) {
            Glide.with(this)
                .load(image)
                .into(requireView().findViewById(R.id.ivAccumulatedPositionsBanner))
        }
        if (link.isNotEmpty()) {
            requireView().findViewById<ImageView>(R.id.ivAccumulatedPositionsBanner)
                .setOnClickListener {
                    if (preventDoubleClick()) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                        startActivity(intent)
                    }
                }
        }
    }

    /**
     * Same flow as showClientBanner, but it uses the medium banner container and image.
     */
    private fun showClientBannerMedium(image: String, link: String) {
        requireView().findViewById<LinearLayout>(R.id.llAccumulatedPositionsBannerMedium).show()
        if (image.isNotEmpty()) {
            Glide.with(this)
                .load(image)
                .into(requireView().findViewById(R.id.ivAccumulatedPositionsBannerMedium))
        }
        if (link.isNotEmpty()) {
            requireView().findViewById<ImageView>(R.id.ivAccumulatedPositionsBannerMedium)
                .setOnClickListener {
                    if (preventDoubleClick()) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                        startActivity(intent)
                    }
                }
        }
    }

    /**
     * Example: lastClickTime 5000 and now 5600 gives 600 < 1000, so it returns false and keeps
     * 5000. At 6100 the gap is 1100, so it returns true and stores 6100.
     */
    private fun preventDoubleClick(): Boolean {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1_000) {
            return false
        }
        lastClickTime = SystemClock.elapsedRealtime()
        return true
    }

    private fun showBannerAd() {
        // The view gets one AdView, on the first call after it is created.
        if (adAlreadyAdded) return
        adAlreadyAdded = true
        // Medium-rectangle AdView built in this fragment's context.
        mAdView = AdView(context)
        mAdView.adUnitId =
            "YOUR_AD_UNIT_ID"
        mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE)

        // Create an ad request.
        val adRequest = AdRequest.Builder().build()

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest)

        // Add the AdView to the view hierarchy. The view will have no size
        // until the ad is loaded.
        requireView().findViewById<LinearLayout>(R.id.llAccumulatedPositionsGB).addView(mAdView)
        // The container is shown at once, but the AdView takes no space until an ad loads.
        requireView().findViewById<LinearLayout>(R.id.llAccumulatedPositionsGB).visibility =
            View.VISIBLE
        // The listener only logs. On failure the container stays visible with an empty AdView.
        mAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                Log.d("ADMOB", "AD CARGADO")
            }

            // Triggered when an ad request failed.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d("ADMOB", "AD FALLO " + adError.message)
            }
        }

    }

}
