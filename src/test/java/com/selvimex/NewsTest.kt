/*
 * Exercises MainActivity's news tab against the test server: paging with the load-more button, the
 * ad rows mixed into the list, the client's full-screen ad with its waiting time kept in
 * preferences, the update dialog for an older version code, and the WordPress service's paged
 * posts. openNews reuses one MainActivity per test and reselects the tab, so each call builds a
 * fresh news screen that reads the preferences and fetches page one again.
 */
package com.selvimex

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.selvimex.io.WpApiService
import com.selvimex.ui.activities.MainActivity
import com.selvimex.ui.fragments.NewsFragment
import com.selvimex.util.PreferenceHelper
import com.selvimex.viewmodel.NewsViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The Noticias tab (noticias/{page}, actualizar-android/{versionCode}) and the WordPress news. */
@RunWith(RobolectricTestRunner::class)
class NewsTest {
    /**
     * Created by the first openNews call of a test and reused by its later calls.
     */
    private lateinit var main: MainActivity
    /**
     * Looked up on each use, because reopening the tab replaces the fragment and with it the list.
     */
    private val list get() = main.findViewById<RecyclerView>(R.id.rvNews)

    @Before
    fun setUp() = StubApi.start()

    /**
     * Opens or reopens the news tab and returns once its list has rows.
     */
    private fun openNews() {
        if (!::main.isInitialized) main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val menu = main.findViewById<BottomNavigationView>(R.id.bnvMenu)
        // Selecting another item first makes the news selection a real change, so the tab is
        // rebuilt even when it is already showing.
        menu.selectedItemId = R.id.menuMatches
        menu.selectedItemId = R.id.menuNews
        // The new screen replaces the old one now, so the wait below is for its own list.
        main.supportFragmentManager.executePendingTransactions()
        // Waits for at least one row; a list not yet in the layout counts as zero.
        waitUntil { main.findViewById<RecyclerView>(R.id.rvNews)?.count() ?: 0 > 0 }
    }

    /** "news" or "ad" for each row of the list. */
    private fun rows() = (0 until list.count()).map {
        // A row with no title view is taken to be an ad row.
        if (list.itemAt(it).findViewById<View>(R.id.tvNewsItemTitle) != null) "news" else "ad"
    }

    @Test
    fun newsShowWithTheirDatesLoadMoreUpToPageThreeAndOpenTheirLink() {
        openNews()
        val first = list.itemAt(0)
        assertEquals("Comienza la venta de abonos para la temporada", first.findViewById<TextView>(R.id.tvNewsItemTitle).text)
        // The first news item's date must be today's date in the default locale's MMM d, yyyy
        // form.
        assertEquals(SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(Date()), first.findViewById<TextView>(R.id.tvNewsItemDate).text)

        val loadMore = main.findViewById<View>(R.id.btnLoadMoreNews)
        // Each tap loads the next page; the list grows from 5 rows to 10, then to 16.
        loadMore.tap()
        waitUntil { list.count() == 10 }
        loadMore.tap()
        waitUntil { list.count() == 16 }
        // After page three the button hides, so no further page can be asked for.
        assertEquals(View.GONE, loadMore.visibility)
        assertEquals("Águilas gana el clásico y es líder del Apertura",
            list.itemAt(14).findViewById<TextView>(R.id.tvNewsItemTitle).text)

        // Tapping a news card starts a view intent for that news item's link.
        list.itemAt(0).findViewById<View>(R.id.cvNewsItem).tap()
        val intent = main.startedIntent()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.com/noticias/comienza-la-venta-de-abonos-para-la-temporada/", intent.dataString)
    }

    @Test
    fun aPageAddsNoNewsAlreadyShownAndAnAdViewFollowsEveryThirdNews() {
        openNews()
        // Page one's five rows are three news items, an ad row and a fourth news item.
        assertEquals(listOf("news", "news", "news", "ad", "news"), rows())

        val fragment = main.supportFragmentManager.findFragmentById(R.id.flMainContainer) as NewsFragment
        val newsViewModel = ViewModelProvider(fragment).get(NewsViewModel::class.java)
        val shown = newsViewModel.newsResponse.value
        // Asks for page one again; the rows stay the same, so news already shown are not added
        // twice.
        newsViewModel.getByPage(1)
        // An identity check, so the wait ends at the new answer object even if it equals the last
        // one.
        waitUntil { newsViewModel.newsResponse.value !== shown }
        assertEquals(listOf("news", "news", "news", "ad", "news"), rows())
    }

    @Test
    fun fullScreenClientAdShowsAgainOnlyAfterItsWaitMinutes() {
        openNews()
        val navigation = main.findViewById<View>(R.id.bnvMenu)
        // On opening, the full-screen ad covers the screen and the bottom navigation hides.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.rlClientFullAdNews).visibility)
        assertEquals(View.GONE, navigation.visibility)

        main.findViewById<View>(R.id.btnCloseClientFullAdNews).tap()
        assertEquals(View.GONE, main.findViewById<View>(R.id.rlClientFullAdNews).visibility)
        assertEquals(View.VISIBLE, navigation.visibility)

        // The server's ad waits 30 minutes.
        val preferences = PreferenceHelper.defaultPrefs(main)
        // With the stored time 29 minutes back the ad stays hidden, and with 31 it shows, so the
        // wait lies between them.
        listOf(29 to View.GONE, 31 to View.VISIBLE).forEach { (minutesAgo, visibility) ->
            PreferenceHelper.set(preferences, "timeElapsedClientFullAdNews", System.currentTimeMillis() - minutesAgo * 60_000L)
            openNews()
            assertEquals(visibility, main.findViewById<View>(R.id.rlClientFullAdNews).visibility)
        }
    }

    @Test
    fun anOlderVersionShowsTheUpdateDialogWhoseButtonOpensTheStorePage() {
        val app = RuntimeEnvironment.getApplication()
        // Sets the installed versionCode to 1, so the version check sees an older build.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 1
        openNews()
        // The dialog shows only after the update request answers, hence the wait.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }

        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.btnUpdateAppDialogConfirm).tap()
        assertEquals("https://play.google.com/store/apps/details?id=com.selvimex", main.startedIntent().dataString)
    }

    @Test
    fun wordPressPostsComeByPage() {
        // Calls the WordPress service directly, with no screen involved; page 2 holds four posts,
        // highest id first.
        val page = WpApiService.create().getNewsByPage(2).execute().body()!!
        assertEquals(listOf(508, 507, 506, 505), page.map { it.id })
        assertEquals("Racing Puerto Viejo, la mejor defensa del torneo", page[0].title)
        // Page 4 comes back as an unsuccessful response rather than an empty list.
        assertFalse(WpApiService.create().getNewsByPage(4).execute().isSuccessful)
    }
}
