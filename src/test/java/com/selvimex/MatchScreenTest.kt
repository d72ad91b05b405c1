/*
 * Drives MatchActivity under Robolectric against the server that StubApi.start() launches, opening
 * match 8 or 9 through the MATCH_ID extra and checking the header, the clock and the three pager
 * tabs. Every test starts from openMatch, which waits for the loading overlay to go. page then
 * switches the ViewPager2 and waits for the fragment of the expected class to resume before its
 * lists are read. Time moves only when advance runs the main looper's clock, so the clock ticks
 * and the one-minute refetches happen exactly when a test asks for them. Two tests also build
 * adapters by hand and bind existing or second holders, to check what a reused holder shows.
 */
package com.selvimex

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.ads.AdView
import com.selvimex.io.response.MatchResponse
import com.selvimex.models.MatchHighlight
import com.selvimex.ui.adapters.HighlightMatchAdapter
import com.selvimex.ui.adapters.MatchEventAdapter
import com.selvimex.ui.activities.MatchActivity
import com.selvimex.ui.fragments.LineupsMatchFragment
import com.selvimex.ui.fragments.LiveMatchFragment
import com.selvimex.ui.fragments.MatchHighlightsFragment
import com.selvimex.viewmodel.MatchViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** MatchActivity and its Alineaciones, Eventos and Narración tabs. Match 8 is live, 9 is scheduled. */
@RunWith(RobolectricTestRunner::class)
class MatchScreenTest {

    /**
     * Runs before each test, but StubApi.start() launches the server only while selvimex.api.url
     * is still unset, so later tests reuse the same server.
     */
    @Before
    fun setUp() = StubApi.start()

    /**
     * Builds the activity through create, start and resume with the match id extra, then runs the
     * main looper until rlLoadingMatch is GONE, taken as the sign that the first answer has been
     * shown; waitUntil fails after 15 seconds otherwise.
     */
    private fun openMatch(matchId: Int): MatchActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MatchActivity::class.java).putExtra("MATCH_ID", matchId)
        val activity = Robolectric.buildActivity(MatchActivity::class.java, intent).setup().get()
        waitUntil { activity.findViewById<View>(R.id.rlLoadingMatch).visibility == View.GONE }
        return activity
    }

    /**
     * Reads a TextView's current text as a String, so it compares with plain literals in
     * assertEquals.
     */
    private fun MatchActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Jumps to the tab without smooth scrolling and returns the resumed fragment of type T; asking
     * for the wrong T makes resumed() wait until its timeout instead of failing at once.
     */
    private inline fun <reified T : Fragment> MatchActivity.page(position: Int): T {
        findViewById<ViewPager2>(R.id.viewPagerMatch).setCurrentItem(position, false)
        return resumed()
    }

    /**
     * Waits until the list holds exactly size rows, so a test expecting 11 starters fails by
     * timeout if 10 or 12 arrive.
     */
    private fun Fragment.list(id: Int, size: Int): RecyclerView = requireView().list(id, size)

    /**
     * Moves the main looper's clock forward by that many seconds and runs every task due by then,
     * such as the one-second clock ticks and the minute refetch.
     */
    private fun advance(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun liveMatchClockTicksEachSecondAndTheMatchIsFetchedAgainEachMinute() {
        // Match 8 is live, so its result row shows, its hour row hides and the clock starts at
        // 45:59.
        val match = openMatch(8)
        assertEquals("Atlético Montaña", match.text(R.id.tvMatchHomeTeam))
        assertEquals("Racing Puerto Viejo", match.text(R.id.tvMatchAwayTeam))
        assertEquals("2", match.text(R.id.tvMatchHomeTeamGoals))
        assertEquals("1", match.text(R.id.tvMatchAwayTeamGoals))
        assertEquals(View.VISIBLE, match.findViewById<View>(R.id.llMatchResult).visibility)
        assertEquals(View.GONE, match.findViewById<View>(R.id.llMatchHour).visibility)
        assertEquals("45:59", match.text(R.id.tvMatchTime))

        // One second later the clock rolls from 45:59 to 46:00, so the seconds carry into the
        // minutes.
        advance(1)
        assertEquals("46:00", match.text(R.id.tvMatchTime))
        // About a minute later the match is fetched again, and the clock restarts from the
        // server's time. The tab that the user opened stays open.
        match.page<LiveMatchFragment>(2)
        // The activity-scoped MatchViewModel; a new value on its matchResponse is either a fresh
        // server answer or one this test sets.
        val answer = ViewModelProvider(match).get(MatchViewModel::class.java).matchResponse
        val first = answer.value
        var timeOnRefetch = ""
        // observeForever delivers the current value at once, and the identity check skips that
        // first answer even if the refetched one is equal to it.
        answer.observeForever { if (it !== first) timeOnRefetch = match.text(R.id.tvMatchTime) }
        // 61 seconds passes the one-minute refetch; the clock text is captured as the new answer
        // lands, before later ticks move it on.
        advance(61)
        waitUntil { timeOnRefetch.isNotEmpty() }
        // The refetched answer carries 45:59 again, so the clock restarted from the server's value
        // rather than showing 46:00 plus a minute of ticks.
        assertEquals("45:59", timeOnRefetch)
        // The pager is still on position 2, the narration tab opened above.
        assertEquals(2, match.findViewById<ViewPager2>(R.id.viewPagerMatch).currentItem)

        // A time without a clock, such as the half-time break, is shown as it comes.
        answer.value = MatchResponse(answer.value!!.match.copy(time = "Descanso"))
        // One tick after the injected value lets the screen show it; a time that is not a clock is
        // shown unchanged and does not tick.
        advance(1)
        assertEquals("Descanso", match.text(R.id.tvMatchTime))
    }

    @Test
    fun lineupsShowStartersSubstitutesAndCoachesOfBothSides() {
        // Position 0 is the lineups tab; each side's starters list must reach 11 rows and its
        // substitutes list 2.
        val lineups = openMatch(8).page<LineupsMatchFragment>(0)
        assertTrue(lineups.list(R.id.rvLineupPlayersHome, 11).itemAt(0).texts().contains("Héctor Cortés"))
        assertTrue(lineups.list(R.id.rvLineupPlayersAway, 11).itemAt(0).texts().contains("Héctor Torres"))
        // These two calls assert only the substitute counts, by waiting for exactly 2 rows each.
        lineups.list(R.id.rvLineupSubstitutePlayersHome, 2)
        lineups.list(R.id.rvLineupSubstitutePlayersAway, 2)
        assertEquals("Diego Jiménez", lineups.requireView().findViewById<TextView>(R.id.tvLineupHomeDT).text)
        assertEquals("Rubén Jiménez", lineups.requireView().findViewById<TextView>(R.id.tvLineupAwayDT).text)
    }

    @Test
    fun highlightsShowGoalsSubstitutionsAndCardsOnTheirSide() {
        // Position 1 is the highlights tab, which shows six rows for match 8.
        val fragment = openMatch(8).page<MatchHighlightsFragment>(1)
        val highlights = fragment.list(R.id.rvMatchHighlights, 6)
        // In minute order: the yellow card of the away side, then the home side's goal.
        val goal = highlights.itemAt(1)
        assertTrue(goal.texts().containsAll(listOf("20'", "Javier Martínez")))
        // A home event shows its home players block, and an away event its away block.
        assertEquals(View.VISIBLE, goal.findViewById<View>(R.id.llMatchHighlightHomePlayers).visibility)
        assertEquals(View.VISIBLE, highlights.itemAt(0).findViewById<View>(R.id.llMatchHighlightAwayPlayers).visibility)

        // A holder bound to those rows, then to substitutions in them, shows the player who goes off too.
        val answer = ViewModelProvider(fragment).get(MatchViewModel::class.java).highlightsResponse
        // A separate adapter fed the same highlights, so holders can be created and rebound by
        // hand without the RecyclerView recycling them.
        val adapter = HighlightMatchAdapter().apply { updateData(answer.value!!.highlights) }
        // Creates one holder for each of the first two rows and binds it once, as the list would.
        val holders = (0..1).map { position ->
            adapter.createViewHolder(highlights, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }
        }
        // The new rows keep the sides of the first ones, away at position 0 and home at position
        // 1, so each holder is rebound for the same side it showed before.
        adapter.updateData(arrayListOf(
            MatchHighlight(9, 12, "visita", "", "Luis Castro", "Emilio Rojas"),
            MatchHighlight(9, 20, "local", "", "Sergio Cortés", "Javier Martínez")))
        // Binding into holders that were already used checks that the second player view is set
        // anew rather than left as the earlier bind set it.
        holders.forEachIndexed { position, holder -> adapter.bindViewHolder(holder, position) }
        val awayOff = holders[0].itemView.findViewById<TextView>(R.id.tvMatchHighlightAwayPlayer2)
        assertEquals(View.VISIBLE to "Emilio Rojas", awayOff.visibility to awayOff.text)
        val homeOff = holders[1].itemView.findViewById<TextView>(R.id.tvMatchHighlightHomePlayer2)
        assertEquals(View.VISIBLE to "Javier Martínez", homeOff.visibility to homeOff.text)
    }

    @Test
    fun narrationShowsCommentGoalSubstitutionAndCardRows() {
        // Position 2 is the narration tab; match 8 has eight event rows.
        val narration = openMatch(8).page<LiveMatchFragment>(2).list(R.id.rvLiveMatch, 8)
        // Newest first: a comment at 45', the red card at 44', the substitution at 38', the goal at 33'.
        assertEquals("Se juega el tiempo de reposición.",
            narration.itemAt(0).findViewById<TextView>(R.id.tvMatchEventCommentItemComment).text)
        assertEquals("Adrián Molina", narration.itemAt(1).findViewById<TextView>(R.id.tvMatchEventCardItemPlayer).text)
        assertEquals("Luis Castro", narration.itemAt(2).findViewById<TextView>(R.id.tvMatchEventSubstitutionItemPlayerIn).text)
        val goal = narration.itemAt(3)
        // The goal row carries the score 2 and 1 in its own views.
        assertEquals("2", goal.findViewById<TextView>(R.id.tvMatchEventGoalItemHomeTeamGoals).text)
        assertEquals("1", goal.findViewById<TextView>(R.id.tvMatchEventGoalItemAwayTeamGoals).text)

        // An ad row bound to another holder moves out of the first holder's card into its own.
        val ad = AdView(narration.context)
        // An adapter whose only row is a single AdView.
        val adapter = MatchEventAdapter().apply { updateData(arrayListOf(ad)) }
        // bindToSecondHolder binds row 0 into one holder and then into a second; the AdView, which
        // can have only one parent, must end as the first child of the second holder's cvBannerAd.
        assertSame(ad, adapter.bindToSecondHolder(narration, 0).findViewById<ViewGroup>(R.id.cvBannerAd).getChildAt(0))
    }

    @Test
    fun scheduledMatchShowsItsHourAndTabsWithoutEventsSayNoComments() {
        // Match 9 has not started, so the hour row shows and the result row hides.
        val match = openMatch(9)
        assertEquals(View.VISIBLE, match.findViewById<View>(R.id.llMatchHour).visibility)
        assertEquals(View.GONE, match.findViewById<View>(R.id.llMatchResult).visibility)
        assertEquals("20:00", match.text(R.id.tvMatchHour))

        val highlights = match.page<MatchHighlightsFragment>(1)
        val noHighlights = highlights.requireView().findViewById<View>(R.id.tvNoCommentsHighlightsMatch)
        // With no highlights the empty text shows; the wait covers the answer arriving after the
        // page has resumed.
        waitUntil { noHighlights.visibility == View.VISIBLE }
        // Highlights are fetched again every minute.
        val matchViewModel = ViewModelProvider(highlights).get(MatchViewModel::class.java)
        // Keeps the current answer object, so the wait below passes only once a new object is set.
        val shown = matchViewModel.highlightsResponse.value
        // Sixty seconds is enough to trigger the highlights refetch.
        advance(60)
        waitUntil { matchViewModel.highlightsResponse.value !== shown }

        val narration = match.page<LiveMatchFragment>(2)
        // The narration tab also shows its empty text for a match with no events.
        waitUntil { narration.requireView().findViewById<View>(R.id.tvNoCommentsLiveMatch).visibility == View.VISIBLE }
    }
}
