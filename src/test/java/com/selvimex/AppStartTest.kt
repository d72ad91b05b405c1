/*
 * Robolectric checks of start-up. The splash screen animates its logo and hands over to
 * MainActivity, the bottom navigation swaps each of the four screens into the main container, and
 * the Flutter entry activity starts and stays open. StubApi.start runs before each test.
 */
package com.selvimex

import android.os.Looper
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.selvimex.ui.activities.MainActivity
import com.selvimex.ui.fragments.CompetitionsFragment
import com.selvimex.ui.fragments.MatchesGroupedByCompetitionFragment
import com.selvimex.ui.fragments.MoreFragment
import com.selvimex.ui.fragments.NewsFragment
import io.flutter.embedding.android.FlutterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Before
    fun setUp() = StubApi.start()

    @Test
    fun splashPlaysTheLogoAnimationThenOpensTheMainScreen() {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        assertNotNull(splash.findViewById<View>(R.id.ivSplashscreenLogo).animation)

        // Moves the main looper's clock three seconds forward and runs the tasks posted in that
        // time, which must include the switch to MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(MainActivity::class.java.name, splash.startedIntent().component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun bottomNavigationSwitchesBetweenTheFourMainScreens() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Re-read on each call, because each selection replaces the fragment.
        fun shown() = main.supportFragmentManager.findFragmentById(R.id.flMainContainer)
        // There is no saved state, so onCreate shows the matches screen.
        assertTrue(shown() is MatchesGroupedByCompetitionFragment)

        val menu = main.findViewById<BottomNavigationView>(R.id.bnvMenu)
        // menuMatches comes last so that the screen actually changes back; it has no case of its
        // own in MainActivity and reaches the else branch.
        listOf(
            R.id.menuCompetitions to CompetitionsFragment::class.java,
            R.id.menuNews to NewsFragment::class.java,
            R.id.menuMore to MoreFragment::class.java,
            R.id.menuMatches to MatchesGroupedByCompetitionFragment::class.java
        ).forEach { (item, screen) ->
            menu.selectedItemId = item
            // Fragment commits are posted, so idling runs them before the check.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(screen.isInstance(shown()))
        }
    }

    @Test
    fun flutterScreenStartsOnTheFlutterActivity() {
        // This is the FlutterActivity subclass in com.selvimex, not the one in ui.activities.
        val flutterScreen = Robolectric.buildActivity(com.selvimex.MainActivity::class.java).setup().get()
        assertTrue(flutterScreen is FlutterActivity)
        assertFalse(flutterScreen.isFinishing)
    }
}
