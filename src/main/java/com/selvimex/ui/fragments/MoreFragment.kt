/*
 * Shows a menu screen whose rows each open a fixed web page: onCreateView inflates the layout,
 * then onViewCreated reads saved league and competition ids from the default preferences and
 * attaches click listeners that pass each page address to goToLink, which starts a view intent for
 * it.
 */
package com.selvimex.ui.fragments

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.selvimex.R
import com.selvimex.util.PreferenceHelper

class MoreFragment : Fragment() {
    private var leagueId = 0
    private var competitionId = 0
    /**
     * Built on first access, so the preferences are only read after the fragment is attached and
     * has a context.
     */
    private val preferences: SharedPreferences by lazy { PreferenceHelper.defaultPrefs(context) }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_more, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Uses league 21 when none has been stored, and competition 0 likewise.
        leagueId = preferences.getInt("leagueId", 21)
        competitionId = preferences.getInt("competitionId", 0)

        // requireView returns the view that onCreateView just produced, because onViewCreated runs
        // after it.
        requireView().findViewById<LinearLayout>(R.id.llFacebook).apply {
            setOnClickListener {
                goToLink("https://www.facebook.com/sample.page")
            }
        }

        requireView().findViewById<LinearLayout>(R.id.llTwitter).apply {
            setOnClickListener {
                goToLink("https://twitter.com/sample_account")
            }
        }

        requireView().findViewById<LinearLayout>(R.id.llInstagram).apply {
            setOnClickListener {
                goToLink("https://www.instagram.com/sample.page")
            }
        }

        requireView().findViewById<LinearLayout>(R.id.llYoutube).apply {
            setOnClickListener {
                goToLink("https://www.youtube.com/user/SampleChannel")
            }
        }
    }

    /**
     * The system picks an app that can show the address, and startActivity throws
     * ActivityNotFoundException if no app can.
     */
    private fun goToLink(link: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        startActivity(intent)
    }

}
