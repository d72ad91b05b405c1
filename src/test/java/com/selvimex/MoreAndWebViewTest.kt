/*
 * Checks two ways the app opens links. Each social row of the More screen must start an
 * ACTION_VIEW intent for its page. WebViewActivity loads its URL extra, keeps followed links in
 * the same WebView and lets Back walk that WebView's history before the activity finishes.
 * Robolectric records the started intents and loaded URLs, so nothing leaves the test.
 */
package com.selvimex

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import com.selvimex.ui.activities.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MoreAndWebViewTest {

    @Test
    fun eachSocialRowOfMoreOpensItsLink() {
        StubApi.start()
        val main = openMainScreen(R.id.menuMore)
        // findViewById returns null until the More screen's view is attached, so this waits for
        // it.
        waitUntil { main.findViewById<View>(R.id.llFacebook) != null }

        listOf(
            R.id.llFacebook to "https://www.facebook.com/sample.page",
            R.id.llTwitter to "https://twitter.com/sample_account",
            R.id.llInstagram to "https://www.instagram.com/sample.page",
            R.id.llYoutube to "https://www.youtube.com/user/SampleChannel"
        ).forEach { (row, link) ->
            main.findViewById<View>(row).tap()
            // startedIntent takes the next recorded intent, so each row's intent is read right
            // after its tap.
            val intent = main.startedIntent()
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(link, intent.dataString)
        }
    }

    @Test
    fun webViewKeepsLinksInsideAndBackWalksTheHistoryBeforeClosing() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra("URL", "https://example.com/copa-regional/")
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webView)
        assertEquals("https://example.com/copa-regional/", shadowOf(webView).lastLoadedUrl)

        // Returning true means the client loaded the link in this WebView itself, as the next
        // check shows.
        assertTrue(webView.webViewClient.shouldOverrideUrlLoading(webView, "https://example.com/copa-regional/tabla"))
        assertEquals("https://example.com/copa-regional/tabla", shadowOf(webView).lastLoadedUrl)

        // Robolectric's WebView keeps no pages itself: the two pages visited are put in its history.
        shadowOf(webView).pushEntryToHistory("https://example.com/copa-regional/")
        shadowOf(webView).pushEntryToHistory("https://example.com/copa-regional/tabla")
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // With a page to go back to, Back is consumed by goBack and the activity stays open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)

        // The second Back, with no earlier page left, closes the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertTrue(activity.isFinishing)
    }
}
