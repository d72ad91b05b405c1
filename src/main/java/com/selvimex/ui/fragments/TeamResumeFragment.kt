/*
 * Shows one team's summary within a competition: a list of positions, a grid of the team's last
 * matches and a banner ad. onCreate reads the competition and team id from the arguments that
 * newInstance builds. onViewCreated sets up the positions list, registers the observers, shows the
 * loading overlay and asks TeamViewModel for the summary. Each response fills the positions when
 * the competition shows them, rebuilds the match grid and adds the banner once. Taps that open
 * another activity share a one-second click guard.
 */
package com.selvimex.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.firebase.analytics.FirebaseAnalytics
import com.selvimex.R
import com.selvimex.models.Competition
import com.selvimex.ui.activities.CompetitionActivity
import com.selvimex.ui.activities.MatchActivity
import com.selvimex.ui.adapters.GridMatchAdapter
import com.selvimex.ui.adapters.PositionsAdapter
import com.selvimex.util.show
import com.selvimex.viewmodel.TeamViewModel

class TeamResumeFragment : Fragment() {

    /**
     * Set in onCreate from the arguments; reading it before then, or when the fragment was built
     * without arguments, throws because it is lateinit.
     */
    lateinit var competition: Competition
    /**
     * Stays 0 when the fragment has no arguments.
     */
    var teamId: Int = 0
    lateinit var positionsAdapter: PositionsAdapter
    /**
     * Assigned only inside showBannerAd, so it stays uninitialized until the first response
     * arrives.
     */
    private lateinit var mAdView: AdView
    /** Set once this view holds the banner, so a repeated response adds no second one. */
    private var adAlreadyAdded = false
    /**
     * Scoped to this fragment, so the view model and its live data outlive a recreated view, and
     * the new view's observers receive the last response again.
     */
    private val teamViewModel: TeamViewModel by viewModels()
    lateinit var gridMatchAdapter: GridMatchAdapter
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Time of the last accepted click in elapsedRealtime milliseconds, shared by the see-table
     * link and every grid item.
     */
    private var lastClickTime: Long = 0

    companion object {
        @JvmStatic
        fun newInstance(competition : Competition, teamId: Int) =
            TeamResumeFragment().apply {
                arguments = Bundle().apply {
                    // The competition travels as a Serializable, so onCreate must cast it back.
                    putSerializable("competition", competition)
                    putInt("teamId", teamId)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            competition = bundle.getSerializable("competition") as Competition
            teamId     = bundle.getInt("teamId")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_team_resume, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
        positionsAdapter = PositionsAdapter()
        requireView().findViewById<RecyclerView>(R.id.rvTeamResumePositions).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = positionsAdapter
        }
        // Reset because the flag lives on the fragment rather than the view: a recreated layout
        // has no banner, and without this reset none would be added to it.
        adAlreadyAdded = false
        observeViewModel()
        // Shows the loading overlay before starting the request; the isLoading observer hides it
        // again.
        getTeamResume(competition.leagueId, competition.id, teamId)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from the match or competition activity logs another
        // screen view.
        recordScreenView()
    }

    private fun recordScreenView() {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Resumen de Equipo")
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "TeamActivity")
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    private fun getTeamResume(leagueId: Int, competitionId: Int, teamId: Int) {
        requireView().findViewById<RelativeLayout>(R.id.rlBaseTeamResume).visibility = View.VISIBLE
        teamViewModel.getResumeByCompetition(leagueId, competitionId, teamId)
    }

    private fun observeViewModel() {

        // Tied to viewLifecycleOwner, so it stops when the view is destroyed and never touches a
        // view that is gone.
        teamViewModel.teamResumeResponse.observe(viewLifecycleOwner) { response ->

            // The banner goes under the positions when they are shown, otherwise under the matches
            var addToMatches = true
            if (competition.showPositions) {
                addToMatches = false
                requireView().findViewById<LinearLayout>(R.id.llTeamResumePositions).show()
                positionsAdapter.updateData(response.positions)
                requireView().findViewById<TextView>(R.id.tvTeamResumeSeeTable).setOnClickListener {
                    if (preventDoubleClick()) {
                        val intent = Intent(requireContext(), CompetitionActivity::class.java)
                        intent.putExtra("SELECTED_FRAGMENT", "PositionsFragment")
                        startActivity(intent)
                    }
                }
                showBannerAd(requireView().findViewById(R.id.llTeamResumePositions))
            }

            // A new adapter replaces the old one on each response instead of updating it.
            gridMatchAdapter = GridMatchAdapter(requireContext(), teamId, response.lastMatches)
            requireView().findViewById<GridView>(R.id.gridViewLastMatches).adapter = gridMatchAdapter

            requireView().findViewById<GridView>(R.id.gridViewLastMatches).onItemClickListener =
                AdapterView.OnItemClickListener { _, _, position, _ ->
                    val match = response.lastMatches[position]
                    if (preventDoubleClick()) {
                        val intent = Intent(requireContext(), MatchActivity::class.java)
                        intent.putExtra("MATCH_ID", match.id)
                        startActivity(intent)
                    }
                }

            // For example, with showPositions false the banner goes under the matches; with it
            // true, showBannerAd already ran above, and the flag would also block a second banner.
            if (addToMatches) {
                showBannerAd(requireView().findViewById(R.id.llTeamResumeMatches))
            }
        }

        teamViewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            isLoading?.let {
                requireView().findViewById<RelativeLayout>(R.id.rlBaseTeamResume).visibility = View.GONE
            }
        }
    }

    internal fun showBannerAd(linearLayout: LinearLayout) {
        // The first call for this view creates and adds the banner; later calls add nothing.
        if (adAlreadyAdded) return
        adAlreadyAdded = true
        mAdView = AdView(context)
        mAdView.adUnitId = "YOUR_AD_UNIT_ID"
        // MEDIUM_RECTANGLE gives the fixed banner size.
        mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        linearLayout.addView(mAdView)
        // The listener only logs results; on a failed load the empty AdView stays in the layout.
        mAdView.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                Log.d("ADMOB", "AD LOADED")
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d("ADMOB", "AD FAIL " + adError.message)
            }
        })
    }

    internal fun preventDoubleClick(): Boolean {
        // For example, clicks at 5000 ms and 5600 ms: 600 is under 1000, so the second is refused
        // and lastClickTime stays 5000. A click at 6100 ms is then accepted, because refused
        // clicks never move the window.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return false
        }
        lastClickTime = SystemClock.elapsedRealtime()
        return true
    }

}
