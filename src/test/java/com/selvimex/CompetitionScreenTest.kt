/*
 * Robolectric tests that open CompetitionActivity the way the lists do, by storing league and
 * competition ids in preferences, after StubApi.start has run. They check which tabs appear, the
 * calendar's match days, the sticky date header, the standings, teams, scorers and goalkeepers.
 * Other tests build TeamActivity from objects fetched through ApiService and check its resume and
 * squad pages. Several tests re-set a LiveData to its own value to show that a second delivery
 * adds no duplicate rows, decorations or ad views.
 */
package com.selvimex

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayout
import com.selvimex.io.ApiService
import com.selvimex.models.Competition
import com.selvimex.models.Team
import com.selvimex.ui.activities.CompetitionActivity
import com.selvimex.ui.activities.MatchActivity
import com.selvimex.ui.activities.TeamActivity
import com.selvimex.ui.fragments.AccumulatedStandingsFragment
import com.selvimex.ui.fragments.MatchDayFragment
import com.selvimex.ui.fragments.GoalkeepersFragment
import com.selvimex.ui.fragments.PositionsFragment
import com.selvimex.ui.fragments.ScheduleFragment
import com.selvimex.ui.fragments.ScorersFragment
import com.selvimex.ui.fragments.SquadFragment
import com.selvimex.ui.fragments.TeamResumeFragment
import com.selvimex.ui.fragments.TeamsFragment
import com.selvimex.util.PreferenceHelper
import com.selvimex.viewmodel.ScheduleViewModel
import com.selvimex.viewmodel.ScorerViewModel
import com.selvimex.viewmodel.TeamPositionViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** CompetitionActivity and its tabs, and the team screen they lead to. */
@RunWith(RobolectricTestRunner::class)
class CompetitionScreenTest {
    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = StubApi.start()

    /** Stores the ids as the lists do before they open the competition. */
    private fun openCompetition(leagueId: Int, competitionId: Int, selected: String? = null): CompetitionActivity {
        val preferences = PreferenceHelper.defaultPrefs(app)
        // ScheduleFragment reads these same keys in onViewCreated.
        PreferenceHelper.set(preferences, "leagueId", leagueId)
        PreferenceHelper.set(preferences, "competitionId", competitionId)
        val intent = Intent(app, CompetitionActivity::class.java)
        // Added only when a test asks for a tab; the tests pass fragment class names.
        selected?.let { intent.putExtra("SELECTED_FRAGMENT", it) }
        val activity = Robolectric.buildActivity(CompetitionActivity::class.java, intent).setup().get()
        // Returns only after rlBaseCompetition is gone, so the tabs exist when the test reads
        // them.
        waitUntil { activity.findViewById<View>(R.id.rlBaseCompetition).visibility == View.GONE }
        return activity
    }

    private inline fun <reified T : Fragment> FragmentActivity.shown(): View = resumed<T>().requireView()

    /** The match day that the calendar tab shows. */
    private fun CompetitionActivity.matchDay(): Fragment? =
        resumed<ScheduleFragment>().childFragmentManager.findFragmentById(R.id.flMatchDay)

    /**
     * Null until the day fragment and its view exist, so waitUntil can poll it.
     */
    private fun CompetitionActivity.matchDayList(): RecyclerView? = matchDay()?.view?.findViewById(R.id.rvMatchDay)

    /**
     * 86 400 000 ms is one day, and the Long literal keeps the product in Long. For example,
     * day(-7, ...) formats the date one week back in the default locale.
     */
    private fun day(daysFromToday: Int, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(System.currentTimeMillis() + daysFromToday * 86_400_000L))

    @Test
    fun tabsFollowTheCompetitionsFlagsAndSelectedFragmentPicksOne() {
        val apertura = openCompetition(21, 101, "TeamsFragment")
        val tabs = apertura.findViewById<TabLayout>(R.id.tabLayoutCompetition)
        // Competition 101 shows all six tabs, and TeamsFragment selects index 2, Equipos.
        assertEquals(listOf("Calendario", "Posiciones", "Equipos", "Goleadores", "Porteros", "Acumulada"), tabs.titles())
        assertEquals(2, tabs.selectedTabPosition)

        // Competition 201 in league 22 leaves only three tabs.
        val womens = openCompetition(22, 201)
        assertEquals(listOf("Calendario", "Equipos", "Goleadores"),
            womens.findViewById<TabLayout>(R.id.tabLayoutCompetition).titles())
    }

    @Test
    fun anHttpErrorStillHidesTheLoadingOverlay() {
        // The server holds no competition 999: the overlay goes and no tab is made.
        val activity = openCompetition(21, 999)
        assertEquals(0, activity.findViewById<TabLayout>(R.id.tabLayoutCompetition).tabCount)
    }

    @Test
    fun calendarStartsOnTheCurrentMatchDayAndShowsTheChosenDaysMatchesByDate() {
        val activity = openCompetition(21, 101)
        val matchDays = activity.shown<ScheduleFragment>().findViewById<Spinner>(R.id.spMatchDays)
        // The test needs both the spinner and the first day's list; the current day has 4 rows.
        waitUntil { matchDays.adapter != null && activity.matchDayList()?.count() == 4 }
        assertEquals("Jornada 3", matchDays.selectedItem.toString())

        // Fires the spinner listener, which swaps in the second day's fragment.
        matchDays.setSelection(1)
        waitUntil { activity.matchDayList()?.count() == 5 }
        val list = activity.matchDayList()!!
        // Rows 0 and 3 are date headers for seven and six days back, with the first date's matches
        // between them.
        assertEquals(listOf(day(-7, "MMM d, yyyy")), list.itemAt(0).texts())
        assertEquals(listOf(day(-6, "MMM d, yyyy")), list.itemAt(3).texts())

        // Tapping a match row starts MatchActivity with that match's id.
        list.itemAt(1).findViewById<View>(R.id.llMainMatchRow).tap()
        val intent = activity.startedIntent()
        assertEquals(MatchActivity::class.java.name, intent.component!!.className)
        assertEquals(4, intent.getIntExtra("MATCH_ID", 0))

        // The same answer again, as a new view gets it, keeps one sticky header and one ad view.
        val matchDates = ViewModelProvider(activity.matchDay()!!).get(ScheduleViewModel::class.java).matchDateResponse
        matchDates.value = matchDates.value
        // The rerun must not add a second sticky-header decoration.
        assertEquals(1, list.itemDecorationCount)
        assertEquals(1, activity.matchDay()!!.requireView().findViewById<LinearLayout>(R.id.llMatchDay).adViews())
    }

    /**
     * Native graphics make drawing into a bitmap produce real pixels, and the 300dp-tall screen
     * lets the list scroll.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w320dp-h300dp")
    fun theDateHeaderStaysDrawnAtTheTopWhileItsMatchesScrollUnderIt() {
        val activity = openCompetition(21, 101)
        waitUntil { activity.matchDayList()?.count() == 4 }
        val list = activity.matchDayList()!!
        list.itemAt(0)
        // Scrolls the first header two pixels past the top so that row 1 leads, leaving that
        // header to the decoration.
        list.scrollBy(0, list.getChildAt(0).height + 2)
        waitUntil { list.getChildAdapterPosition(list.getChildAt(0)) == 1 }

        val bitmap = Bitmap.createBitmap(list.width, list.height, Bitmap.Config.ARGB_8888)
        list.draw(Canvas(bitmap))
        // Pixel (2, 2) lies where row 0 used to be, so only the header drawn over the list can
        // give it palette04.
        assertEquals(ContextCompat.getColor(activity, R.color.palette04), bitmap.getPixel(2, 2))
    }

    @Test
    fun positionsShowTheHeaderRowThenTheTeams() {
        val positions = openCompetition(21, 101, "PositionsFragment").shown<PositionsFragment>()
        // Seven rows: the header row at position 0, then the teams.
        val table = positions.list(R.id.rvPositions, 7)
        assertTrue(table.itemAt(0).texts().containsAll(listOf("POS", "EQUIPO", "JJ", "PTS", "GOLES", "D")))
        // containsAll ignores order, so the check does not pin which column holds which number.
        assertTrue(table.itemAt(1).texts().containsAll(listOf("1", "Club Deportivo Águilas", "7", "3", "6:3")))
        assertEquals(View.VISIBLE, positions.findViewById<View>(R.id.llPositionsBanner).visibility)
    }

    @Test
    fun accumulatedTableSumsTheLeaguesCompetitions() {
        val fragment = openCompetition(21, 101, "AccumulatedStandingsFragment").resumed<AccumulatedStandingsFragment>()
        val accumulated = fragment.requireView()
        val table = accumulated.list(R.id.rvAccumulatedPositions, 7)
        assertTrue(table.itemAt(1).texts().containsAll(listOf("1", "Atlético Montaña", "9", "4")))
        // No client ad for this screen: the ad view is shown instead.
        assertEquals(1, accumulated.findViewById<LinearLayout>(R.id.llAccumulatedPositionsGB).adViews())

        // The same answer again keeps one header row and one ad view.
        val positions = ViewModelProvider(fragment).get(TeamPositionViewModel::class.java).teamPositionResponse
        // Re-setting the value must not add a second header row, so the count stays at 7.
        positions.value = positions.value
        assertEquals(7, table.count())
        assertEquals(1, accumulated.findViewById<LinearLayout>(R.id.llAccumulatedPositionsGB).adViews())
    }

    @Test
    fun teamsOpenTheTeamScreenWithTheCompetitionAndTheTeam() {
        val activity = openCompetition(21, 101, "TeamsFragment")
        // Row 1 holds team id 2, which the tap below puts into the TEAM extra.
        val teams = activity.shown<TeamsFragment>().list(R.id.rvTeams, 6)
        assertTrue(teams.itemAt(1).texts().contains("Atlético Montaña"))

        teams.itemAt(1).findViewById<View>(R.id.llTeams).tap()
        val intent = activity.startedIntent()
        assertEquals(TeamActivity::class.java.name, intent.component!!.className)
        // These are the COMPETITION and TEAM extras that TeamActivity casts in onCreate.
        assertEquals(101, (intent.getSerializableExtra("COMPETITION") as Competition).id)
        assertEquals(2, (intent.getSerializableExtra("TEAM") as Team).id)
    }

    /**
     * Fetches the same competition and team objects that the list would pass, synchronously
     * through execute; a missing body or an unknown team id throws.
     */
    private fun openTeam(leagueId: Int, competitionId: Int, teamId: Int): TeamActivity {
        val api = ApiService.create()
        val competition = api.getCompetitionById(leagueId, competitionId).execute().body()!!.competition
        val team = api.getTeamsByCompetition(leagueId, competitionId).execute().body()!!.teams.first { it.id == teamId }
        val intent = Intent(app, TeamActivity::class.java).putExtra("COMPETITION", competition).putExtra("TEAM", team)
        return Robolectric.buildActivity(TeamActivity::class.java, intent).setup().get()
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun teamScreenShowsItsTableAndLastMatchesFromItsSideThenItsSquad() {
        val activity = openTeam(21, 101, 1)
        assertEquals("Club Deportivo Águilas", activity.findViewById<TextView>(R.id.tvTeamName).text)
        // Competition 101 shows squads, so the pager has two pages.
        assertEquals(listOf("Resumen", "Plantilla"), activity.findViewById<TabLayout>(R.id.tabLayoutTeam).titles())

        val resume = activity.shown<TeamResumeFragment>()
        waitUntil { resume.findViewById<View>(R.id.rlBaseTeamResume).visibility == View.GONE }
        assertTrue(resume.list(R.id.rvTeamResumePositions, 6).itemAt(0).texts().contains("Club Deportivo Águilas"))

        // Its last matches, latest first: 3-1 at home today, a win, so its goals in bold and a green marker.
        val lastMatches = resume.findViewById<GridView>(R.id.gridViewLastMatches)
        // Three last matches, with index 0 being today's.
        assertEquals(3, lastMatches.adapter.count)
        val today = lastMatches.adapter.getView(0, null, lastMatches)
        assertEquals(day(0, "dd/MM"), today.findViewById<TextView>(R.id.tvGridItemMatchDate).text)
        // assertSame: the home goals must use the shared Typeface.DEFAULT_BOLD instance.
        assertSame(Typeface.DEFAULT_BOLD, today.findViewById<TextView>(R.id.tvGridItemMatchHomeGoals).typeface)
        // Compares the marker's fill colour with the colour of the green_circle drawable.
        assertEquals((ContextCompat.getDrawable(activity, R.drawable.green_circle) as GradientDrawable).color,
            (today.findViewById<View>(R.id.ivGridItemMatchMarker).background as GradientDrawable).color)

        passClickGuard()
        // Clicks grid item 0, which starts MatchActivity with match id 7.
        lastMatches.performItemClick(today, 0, lastMatches.adapter.getItemId(0))
        assertEquals(7, activity.startedIntent().getIntExtra("MATCH_ID", 0))
        resume.findViewById<View>(R.id.tvTeamResumeSeeTable).tap()
        // The see-table link reopens the competition on its positions tab.
        assertEquals("PositionsFragment", activity.startedIntent().getStringExtra("SELECTED_FRAGMENT"))

        // Moves to page 1 without animation, so the pager creates the squad page through
        // createFragment(1).
        activity.findViewById<ViewPager2>(R.id.viewPagerTeam).setCurrentItem(1, false)
        val squad = activity.shown<SquadFragment>().list(R.id.rvSquad, 13)
        assertTrue(squad.itemAt(0).texts().contains("Carlos García"))
    }

    @Test
    fun competitionWithoutPositionsOrSquadGivesTheTeamOnlyItsResume() {
        // Competition 201 has showSquad false, so getItemCount gives 1 and only the resume page
        // exists.
        val activity = openTeam(22, 201, 7)
        assertEquals(listOf("Resumen"), activity.findViewById<TabLayout>(R.id.tabLayoutTeam).titles())
        val resume = activity.shown<TeamResumeFragment>()
        waitUntil { resume.findViewById<GridView>(R.id.gridViewLastMatches).adapter != null }
        // For a competition without standings, the positions block stays gone.
        assertEquals(View.GONE, resume.findViewById<View>(R.id.llTeamResumePositions).visibility)
    }

    @Test
    fun scorersComeWithAnAdViewEveryTenRows() {
        val fragment = openCompetition(21, 101, "ScorersFragment").resumed<ScorersFragment>()
        // 13 rows: scorers at 0 to 9, the ad at 10, then more scorers from 11.
        val scorers = fragment.requireView().list(R.id.rvScorerRanking, 13)
        assertTrue(scorers.itemAt(0).texts().containsAll(listOf("1", "Andrés Gómez", "4", "270")))
        assertTrue(scorers.itemAt(10).findViewById<ViewGroup>(R.id.cvBannerAd).getChildAt(0) is AdView)
        assertTrue(scorers.itemAt(11).findViewById<View>(R.id.tvScorerItemPlayerName) != null)

        // The same answer again, as a new view gets it, lists each scorer once.
        val answer = ViewModelProvider(fragment).get(ScorerViewModel::class.java).scorerResponse
        answer.value = answer.value
        // Re-delivery replaces the rows instead of appending them, so the count stays at 13.
        assertEquals(13, scorers.count())
    }

    @Test
    fun goalkeepersAreRankedByTheirAverage() {
        val goalkeepers = openCompetition(21, 101, "GoalkeepersFragment").shown<GoalkeepersFragment>()
            .list(R.id.rvGoalkeeperRanking, 6)
        // The average is shown with two decimals, as in 0.50.
        assertTrue(goalkeepers.itemAt(0).texts().containsAll(listOf("1", "Héctor Torres", "Racing Puerto Viejo", "1", "0.50", "2")))
    }
}
