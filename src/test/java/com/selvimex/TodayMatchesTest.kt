/*
 * Tests MainActivity's first tab, where today's matches are listed under their competitions. Each
 * test starts after setUp waits for the loading overlay to hide. The tests follow rows into
 * MatchActivity and CompetitionActivity through the intents Robolectric records, check which
 * competition tab a footer selects, and count the ad views added to the list's container. For each
 * competition the rows run header, date, matches and footer, so positions such as 2, 3 and 5 point
 * at known rows of the Apertura.
 */
package com.selvimex

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.selvimex.ui.activities.CompetitionActivity
import com.selvimex.ui.activities.MainActivity
import com.selvimex.ui.activities.MatchActivity
import com.selvimex.ui.adapters.MatchGroupedByCompetitionAdapter
import com.selvimex.ui.fragments.MatchesGroupedByCompetitionFragment
import com.selvimex.util.PreferenceHelper
import com.selvimex.viewmodel.MatchViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The Actualidad tab: today's matches grouped by competition (partidos-agrupados-campeonato). */
@RunWith(RobolectricTestRunner::class)
class TodayMatchesTest {
    /**
     * Built fresh in setUp for each test.
     */
    private lateinit var main: MainActivity
    private lateinit var list: RecyclerView

    @Before
    fun setUp() {
        StubApi.start()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        list = main.findViewById(R.id.rvMatchesGroupedByCompetition)
        // The overlay hiding marks the first answer as shown, so the list can be read.
        waitUntil { main.findViewById<View>(R.id.rlBaseMatchesGroupedByCompetition).visibility == View.GONE }
    }

    @Test
    fun todaysMatchesShowUnderTheirCompetitionAndOpenTheirScreens() {
        // Apertura: header, today's date, its three matches, then its footer.
        assertTrue(list.itemAt(0).texts().containsAll(listOf("Apertura", "Liga Mayor")))
        // Position 2 is the first match row: home team, score 3 and 1, away team.
        assertTrue(list.itemAt(2).texts().containsAll(listOf("Club Deportivo Águilas", "3", "1", "Deportivo Valle Verde")))
        assertEquals(listOf("Ver Posiciones"), list.itemAt(5).texts())
        // The server's client ad is a medium banner (CM), so no ad view is added.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.llMatchesGroupedByCompetitionBannerMedium).visibility)
        // adViews counts only the container's direct AdView children.
        assertEquals(0, main.findViewById<LinearLayout>(R.id.llMatchesGroupedByCompetition).adViews())

        // Position 3 is the Apertura's second match, which opens match 8.
        list.itemAt(3).findViewById<View>(R.id.llMainMatchRow).tap()
        val matchIntent = main.startedIntent()
        assertEquals(MatchActivity::class.java.name, matchIntent.component!!.className)
        assertEquals(8, matchIntent.getIntExtra("MATCH_ID", 0))

        // Tapping the competition header stores its league and competition ids in preferences and
        // starts CompetitionActivity.
        list.itemAt(0).findViewById<View>(R.id.llMatchesGroupedByCompetition).tap()
        assertEquals(CompetitionActivity::class.java.name, main.startedIntent().component!!.className)
        val preferences = PreferenceHelper.defaultPrefs(main)
        // League 21 and competition 101 are the ids stored for the Apertura.
        assertEquals(21, preferences.getInt("leagueId", 0))
        assertEquals(101, preferences.getInt("competitionId", 0))

        // An ad row bound to another holder moves out of the first holder's card into its own.
        val fragment = main.resumed<MatchesGroupedByCompetitionFragment>()
        val ad = AdView(main)
        // A separate adapter given the fragment for each of its three constructor parameters, with
        // one AdView as its only row.
        val adapter = MatchGroupedByCompetitionAdapter(fragment, fragment, fragment).apply { updateData(arrayListOf(ad)) }
        // The AdView must end in the second holder's banner card, since a view can have only one
        // parent.
        assertSame(ad, adapter.bindToSecondHolder(list, 0).findViewById<ViewGroup>(R.id.cvBannerAd).getChildAt(0))
    }

    @Test
    fun aFooterOpensTheCompetitionOnTheTabThatItsTypeNames() {
        // The Apertura shows positions, the Torneo Único (league 22) does not.
        listOf(
            "Ver Posiciones" to "Posiciones",
            "Ver Calendario" to "Calendario"
        ).forEach { (footer, tab) ->
            val position = (0 until list.count()).first { list.itemAt(it).texts() == listOf(footer) }
            // The footer row is found by its only text, and the first such row from the top is
            // tapped; the footer's text names the tab expected.
            list.itemAt(position).findViewById<View>(R.id.llMatchesGroupedByCompetitionFooter).tap()

            // Follows the recorded intent into a new CompetitionActivity, as Android would.
            val competition = Robolectric.buildActivity(CompetitionActivity::class.java, main.startedIntent()).setup().get()
            val pager = competition.findViewById<ViewPager>(R.id.viewPagerCompetitionAct)
            // The pager gets its adapter only once the competition data has arrived.
            waitUntil { pager.adapter != null }
            val tabs = competition.findViewById<TabLayout>(R.id.tabLayoutCompetition)
            // The title of the pager's selected tab must be the one the footer names.
            assertEquals(tab, tabs.titles()[pager.currentItem])
        }
    }

    @Test
    fun withoutAClientAdTheMatchesShowOneAdViewHoweverOftenTheyCome() {
        // Copies the current answer with showAd false, so the screen must add an ad view of its
        // own.
        val noClientAd = ViewModelProvider(main.resumed<MatchesGroupedByCompetitionFragment>()).get(MatchViewModel::class.java)
            .matchesGroupedByCompetition.value!!.copy(showAd = false)
        // A new Actualidad screen gets the matches twice, before its own request answers.
        val menu = main.findViewById<BottomNavigationView>(R.id.bnvMenu)
        // Switching away and back builds a new Actualidad fragment.
        menu.selectedItemId = R.id.menuMore
        menu.selectedItemId = R.id.menuMatches
        main.supportFragmentManager.executePendingTransactions()
        // single also fails if more than one such fragment is attached.
        val fragment = main.supportFragmentManager.fragments.single { it is MatchesGroupedByCompetitionFragment }
        val matches = ViewModelProvider(fragment).get(MatchViewModel::class.java).matchesGroupedByCompetition
        // Setting the same value twice repeats the two deliveries, and the container must still
        // hold exactly one ad view.
        matches.value = noClientAd
        matches.value = noClientAd
        assertEquals(1, main.findViewById<LinearLayout>(R.id.llMatchesGroupedByCompetition).adViews())
    }
}
