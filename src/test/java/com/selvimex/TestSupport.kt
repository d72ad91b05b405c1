package com.selvimex

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.selvimex.stub.ApiServer
import com.selvimex.ui.activities.MainActivity
import okhttp3.internal.platform.Platform
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import java.time.Duration

/**
 * Starts the replacement API server of stubs/ once for the JVM and points the app at it through
 * the selvimex.api.url and selvimex.wp.url settings.
 */
object StubApi {
    init {
        // On a device Retrofit sees the Dalvik VM and delivers callbacks on the main looper, where
        // the view models' setValue must run. Here it is told the same while it picks its
        // platform; OkHttp picks its own first and stays on the JVM's.
        Platform.get()
        val vmName = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        Retrofit.Builder()
        System.setProperty("java.vm.name", vmName)
    }

    fun start() {
        if (System.getProperty("selvimex.api.url") == null) {
            val server = ApiServer.start(0)
            System.setProperty("selvimex.api.url", server.apiUrl())
            System.setProperty("selvimex.wp.url", server.wpUrl())
        }
    }
}

/**
 * Runs the main looper, where Retrofit and LiveData deliver, until the condition holds.
 */
fun waitUntil(timeoutMillis: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Every TextView text under the view, in layout order. */
fun View.texts(): List<String> = when (this) {
    is TextView -> listOf(text.toString())
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}


/** Lets the screens' one-second double-click guard pass. */
fun passClickGuard() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_500))

fun View.tap() {
    passClickGuard()
    check(performClick()) { "nothing handles a tap on $this" }
}

/** The item view at the adapter position, scrolled into the list. */
fun RecyclerView.itemAt(position: Int): View {
    scrollToPosition(position)
    waitUntil { findViewHolderForAdapterPosition(position) != null }
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** How many ad views the layout holds as its own children. */
fun ViewGroup.adViews(): Int = children.count { it is AdView }

fun RecyclerView.count(): Int = adapter?.itemCount ?: 0

/** The item view of a second new holder for the row, bound after a first one, as a list does when it moves a row. */
fun RecyclerView.Adapter<RecyclerView.ViewHolder>.bindToSecondHolder(parent: ViewGroup, position: Int): View {
    val type = getItemViewType(position)
    bindViewHolder(createViewHolder(parent, type), position)
    return createViewHolder(parent, type).also { bindViewHolder(it, position) }.itemView
}

/** The list under this view, once it holds the given number of rows. */
fun View.list(id: Int, size: Int): RecyclerView =
    findViewById<RecyclerView>(id).also { list -> waitUntil { list.count() == size } }

/** The fragment of that class that the activity shows, once it is resumed. */
inline fun <reified T : Fragment> FragmentActivity.resumed(): T {
    waitUntil { supportFragmentManager.fragments.any { it is T && it.isResumed } }
    return supportFragmentManager.fragments.first { it is T && it.isResumed } as T
}

/** MainActivity, switched by its bottom navigation to the given item. */
fun openMainScreen(menuItem: Int): MainActivity =
    Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
        it.findViewById<BottomNavigationView>(R.id.bnvMenu).selectedItemId = menuItem
    }

fun TabLayout.titles(): List<String> = (0 until tabCount).map { getTabAt(it)!!.text.toString() }

/** The intent that the activity started last, for following it the way Android does. */
fun Activity.startedIntent(): Intent = shadowOf(this).nextStartedActivity ?: error("no activity was started")
