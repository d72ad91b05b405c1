/*
 * Opens the main screen on the competitions tab and checks its four rows in order: three
 * competitions, then an external one. A competition row stores its league and competition ids and
 * opens CompetitionActivity. The external row opens WebViewActivity with its address in the URL
 * extra.
 */
package com.selvimex

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.selvimex.ui.activities.CompetitionActivity
import com.selvimex.ui.activities.WebViewActivity
import com.selvimex.util.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Competiciones tab (campeonatos). */
@RunWith(RobolectricTestRunner::class)
class CompetitionsTest {

    @Test
    fun competitionsThenExternalOnesOpenTheirScreens() {
        // Started inside the test itself, because this class has no @Before.
        StubApi.start()
        val main = openMainScreen(R.id.menuCompetitions)
        // Safe call, because the tab's view may not be there yet.
        waitUntil { main.findViewById<View>(R.id.rlBaseCompetitions)?.visibility == View.GONE }
        val list = main.findViewById<RecyclerView>(R.id.rvCompetitions)

        val names = listOf("Apertura", "Clausura", "Torneo Único", "Copa Regional")
        assertEquals(names.size, list.count())
        names.forEachIndexed { position, name -> assertTrue(list.itemAt(position).texts().contains(name)) }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.llCompetitionsBanner).visibility)

        // Row 1 is Clausura, and the stored ids are the keys that ScheduleFragment reads.
        list.itemAt(1).findViewById<View>(R.id.llCompetitionWithLeagueItem).tap()
        assertEquals(CompetitionActivity::class.java.name, main.startedIntent().component!!.className)
        val preferences = PreferenceHelper.defaultPrefs(main)
        assertEquals(21, preferences.getInt("leagueId", 0))
        assertEquals(102, preferences.getInt("competitionId", 0))

        list.itemAt(3).findViewById<View>(R.id.llExternalCompetitionWithLeagueItem).tap()
        val web = main.startedIntent()
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals("https://example.com/copa-regional/", web.getStringExtra("URL"))
    }
}
