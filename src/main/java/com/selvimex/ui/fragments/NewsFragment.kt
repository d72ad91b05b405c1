/*
 * Shows a paged news list with Google banner ads mixed in, checks whether an app update should be
 * offered, and shows client ads sent with each news response. onViewCreated sets up the adapter,
 * registers the LiveData observers, then requests the update check and the first page. Each news
 * response is merged into one growing list: entries already present are skipped and an AdView is
 * inserted after every third new item. The client ad is then shown, every banner is loaded, and
 * the whole list is handed to the adapter. The list, the banner counter, the page number and the
 * click timer persist across pages for the life of the fragment.
 */
package com.selvimex.ui.fragments

import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.selvimex.R
import com.selvimex.models.Ad
import com.selvimex.models.News
import com.selvimex.ui.adapters.NewsAdapter
import com.selvimex.ui.listeners.BannerMediumListener
import com.selvimex.ui.listeners.NewsListener
import com.selvimex.util.PreferenceHelper
import com.selvimex.util.remove
import com.selvimex.util.show
import com.selvimex.viewmodel.NewsViewModel
import com.selvimex.viewmodel.UpdateAppViewModel
import kotlinx.android.synthetic.main.fragment_news.view.*
import java.util.ArrayList
import java.util.Calendar
import kotlin.math.abs

class NewsFragment : Fragment(), NewsListener, BannerMediumListener {

    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var updateAppDialog: AlertDialog
    private lateinit var btnUpdateApp: Button
    /**
     * Created on first use, which only happens when a timed full-screen client ad arrives; the
     * stored timestamp survives app restarts.
     */
    private val preferences: SharedPreferences by lazy { PreferenceHelper.defaultPrefs(context) }
    /**
     * Bumped by getMoreNews before each request; the response observer reads it to decide whether
     * the load-more button stays visible.
     */
    private var page: Int = 1
    /**
     * Counts unique news items. It hits a multiple of 3 after the 3rd, 6th, 9th and so on added
     * item, and a banner is placed right after each of those.
     */
    private var lastIndexAd: Int = 0
    private lateinit var newsAdapter: NewsAdapter
    private val newsViewModel: NewsViewModel by viewModels()
    private val updateViewModel: UpdateAppViewModel by viewModels()
    /**
     * Shared by every click handler here, so one accepted tap blocks all other taps for a second.
     */
    private var lastClickTime: Long = 0
    /**
     * Holds both News objects and AdView instances; it is never cleared, so each response adds to
     * everything loaded so far.
     */
    private var listOfNews = ArrayList<Any>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_news, container, false)
    }

    /**
     * Observers are registered before the update check and the first page are requested.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())

        MobileAds.initialize(requireContext()) {}
        newsAdapter = NewsAdapter(this, this)
        with(requireView()) {

            with(rvNews) {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                adapter = newsAdapter
            }

            // Pages 1 and 2 keep this button visible, and page 3 hides it, so at most three pages
            // are ever requested.
            btnLoadMoreNews.setOnClickListener {
                if (preventDoubleClick())
                    getMoreNews()
            }
        }

        observeViewModel()
        getUpdateApp()
        getNews(page)
    }

    override fun onResume() {
        super.onResume()
        recordScreenView()
    }

    /**
     * Called from onResume, so a screen view is logged every time the fragment comes back to the
     * foreground.
     */
    private fun recordScreenView() {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Noticias")
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MainActivity")
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    /**
     * If the package lookup throws NameNotFoundException, the initial value is sent to the update
     * check unchanged.
     */
    private fun getUpdateApp() {
        var version = 9999999
        try {
            val pInfo = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0)
            version = pInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {}
        updateViewModel.getUpdateApp(version)
    }

    private fun getNews(page: Int) {
        requireView().rlNews.visibility = View.VISIBLE
        newsViewModel.getByPage(page)
    }

    /**
     * Every call builds a new dialog and overwrites updateAppDialog; the transparent window
     * background means only the inflated layout is drawn.
     */
    private fun showUpdateApp() {
        val dialog = AlertDialog.Builder(requireContext()).apply {
            val dialogLayout = layoutInflater.inflate(R.layout.update_app_dialog, null)
            setView(dialogLayout)

            btnUpdateApp = dialogLayout.findViewById(R.id.btnUpdateAppDialogConfirm)
            btnUpdateApp.setOnClickListener {
                goToPlayStore()
            }
        }

        updateAppDialog = dialog.create()
        updateAppDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        updateAppDialog.show()
    }

    private fun goToPlayStore(){
        val appId = requireContext().packageName
        val rateIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/details?id=$appId")
        )
        startActivity(rateIntent)
    }

    private fun observeViewModel() {

        // The dialog appears only when the response's update flag is true.
        updateViewModel.updateAppResponse.observe(viewLifecycleOwner, {
            if (it.update) showUpdateApp()
        })

        updateViewModel.isLoading.observe(viewLifecycleOwner, {
            // Any non-null value hides the progress layout, whether it is true or false, once the
            // news request has also finished.
            if (it != null && newsViewModel.isLoading.value != null) {
                requireView().rlNews.visibility = View.GONE
            }

        })

        // Runs once per page response, merging its items into listOfNews and then refreshing the
        // whole adapter.
        newsViewModel.newsResponse.observe(viewLifecycleOwner, { response ->
            response.news.forEach { news ->

                var exists = false
                // Linear scan of the whole list for each incoming item; only News entries are
                // compared, so AdViews never match.
                listOfNews.forEach {
                    if (it is News) if (news.id == it.id) exists = true
                }
                // Example: page 1 gives ids 1–5 and page 2 gives 5–7; id 5 is skipped, 6 becomes
                // the sixth unique item and gets a banner after it, and 7 is the seventh.
                if (!exists) {
                    listOfNews.add(news)
                    lastIndexAd++

                    // A Google banner after every third news item
                    if (lastIndexAd % 3 == 0 && lastIndexAd != 1) {
                        val googleBanner = AdView(requireContext())
                        googleBanner.setAdSize(AdSize.MEDIUM_RECTANGLE)
                        googleBanner.adUnitId = "YOUR_AD_UNIT_ID"
                        listOfNews.add(googleBanner)
                    }
                }
            }

            // A client ad is used only when showAd is true and an ad is present; its type chooses
            // which of the three display methods runs, and an unmatched type shows nothing.
            val clientAd        = response.ad
            val clientAdEnabled = response.showAd
            if (clientAdEnabled && clientAd != null) {
                if (clientAd.type == "CB") showClientBanner(clientAd.image, clientAd.link)
                if (clientAd.type == "CM") showClientBannerMedium(clientAd.image, clientAd.link)
                if (clientAd.type == "CI") {
                    // Zero means no full-screen client ad has been recorded, so it is shown at
                    // once and the time is stored.
                    var preferenceTimeElapsedClientFull = preferences.getLong("timeElapsedClientFullAdNews", 0)
                    if (preferenceTimeElapsedClientFull == 0L) {
                        PreferenceHelper.set(preferences, "timeElapsedClientFullAdNews", Calendar.getInstance().timeInMillis)
                        showClientInter(clientAd.image, clientAd.link)
                    } else {
                        val currentTime : Long = Calendar.getInstance().timeInMillis
                        // abs makes a clock that moved backwards count as elapsed time too.
                        val timeElapsed = abs(preferenceTimeElapsedClientFull - currentTime) // In Milli
                        val timeElapsedInMinutes = timeElapsed / 1000 / 60
                        // Example: stored at 10:00, now 10:25, waitMinutes 30 gives 25 < 30, so
                        // nothing is shown and the timestamp is kept.
                        if (timeElapsedInMinutes >= clientAd.waitMinutes) {
                            PreferenceHelper.set(preferences, "timeElapsedClientFullAdNews", Calendar.getInstance().timeInMillis)
                            showClientInter(clientAd.image, clientAd.link)
                        }
                    }
                }

            }

            // Reloads every AdView in the list, including ones added by earlier pages, on each
            // response.
            loadBanners()
            // The same list instance is passed each time, now holding all pages.
            newsAdapter.updateData(listOfNews)

            if (page < 3) requireView().btnLoadMoreNews.visibility = View.VISIBLE
            else requireView().btnLoadMoreNews.visibility = View.GONE
        })
        // Hides the progress layout as soon as news loading has any value, without waiting for the
        // update check.
        newsViewModel.isLoading.observe(viewLifecycleOwner, {
            if (it != null) requireView().rlNews.visibility = View.GONE

        })
    }


    /**
     * The banner container is shown even when the image is empty; the click listener is attached
     * only when a link exists.
     */
    private fun showClientBanner(image: String, link: String) {
        requireView().llNewsBanner.show()
        if (image.isNotEmpty()) {
            Glide.with(this).load(image).into(requireView().ivNewsBanner)
        }
        if (link.isNotEmpty()) {
            requireView().ivNewsBanner.setOnClickListener {
                if (preventDoubleClick()) startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(link)
                    )
                )
            }
        }
    }

    /**
     * Same flow as showClientBanner, targeting the medium banner views.
     */
    private fun showClientBannerMedium(image: String, link: String) {
        requireView().llNewsBannerMedium.show()
        if (image.isNotEmpty()) {
            Glide.with(this).load(image).into(requireView().ivNewsBannerMedium)
        }
        if (link.isNotEmpty()) {
            requireView().ivNewsBannerMedium.setOnClickListener {
                if (preventDoubleClick()) startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(link)
                    )
                )
            }
        }
    }

    /**
     * Covers the screen by hiding the bottom navigation and action bar; the close button restores
     * both and hides the ad again.
     */
    private fun showClientInter(image: String, link: String) {
        // Looked up once and captured by the close listener, so the same view is restored later.
        val navBar = requireActivity().findViewById<BottomNavigationView>(R.id.bnvMenu)
        requireView().rlClientFullAdNews.show()
        requireView().btnCloseClientFullAdNews.show()
        navBar.remove()
        requireView().abNews.remove()

        if (image.isNotEmpty()) {
            Glide.with(this).load(image).into(requireView().ivClientFullAdNews)
        }

        if (link.isNotEmpty()) {
            requireView().ivClientFullAdNews.setOnClickListener {
                if (preventDoubleClick()) startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(link)
                    )
                )
            }
        }

        requireView().btnCloseClientFullAdNews.setOnClickListener {
            navBar.show()
            requireView().abNews.show()
            requireView().rlClientFullAdNews.remove()
            requireView().btnCloseClientFullAdNews.remove()
        }
    }

    /**
     * Each call builds a fresh AdRequest for every AdView found in the list.
     */
    private fun loadBanners() {
        listOfNews.forEach {
            if (it is AdView) it.loadAd(AdRequest.Builder().build())
        }
    }

    /**
     * Opens the item's link in an external app through ACTION_VIEW, subject to the shared click
     * guard.
     */
    override fun onNewsClicked(news: News) {
        if (preventDoubleClick()){
            Log.d("LogDog", news.link)
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(news.link)))
        }
    }

    /**
     * Same behaviour as onNewsClicked, using the ad's link.
     */
    override fun onBannerMediumClicked(ad: Ad) {
        if (preventDoubleClick()){
            Log.d("LogDog", ad.link)
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ad.link)))
        }
    }

    /**
     * Example: taps at 0 ms, 600 ms and 1100 ms are accepted, rejected and accepted; a rejected
     * tap does not reset the timer, so 1100 is measured from 0. Because lastClickTime starts at
     * zero, the first tap passes once the device has been up for more than a second.
     */
    private fun preventDoubleClick(): Boolean {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1_000) {
            return false
        }

        lastClickTime = SystemClock.elapsedRealtime()
        return true
    }

    /**
     * The pre-increment stores the new page number before the request, so the response observer
     * sees the page that was just fetched.
     */
    private fun getMoreNews() {
        getNews(++page)
    }
}
