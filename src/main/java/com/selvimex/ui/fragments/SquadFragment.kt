/*
 * Shows the player list of one team within a league and competition, with the ids passed in
 * through the arguments Bundle built by newInstance. onCreate copies the three ids into fields,
 * and onViewCreated attaches SquadPlayerAdapter to the RecyclerView, registers the observers and
 * requests the squad while a loading overlay is visible. Each squad emission goes to the adapter,
 * and an isLoading emission hides the overlay. A screen-view event is logged on every resume.
 */
package com.selvimex.ui.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.selvimex.R
import com.selvimex.ui.adapters.SquadPlayerAdapter
import com.selvimex.viewmodel.SquadViewModel

class SquadFragment : Fragment() {

    private var leagueId = 0
    private var competitionId = 0
    private var teamId = 0
    private lateinit var squadAdapter: SquadPlayerAdapter
    private val squadViewModel: SquadViewModel by viewModels()
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    companion object {

        @JvmStatic
        fun newInstance(leagueId: Int, competitionId: Int, teamId: Int) =
            SquadFragment().apply {
                // These keys must match those read in onCreate, or the ids there stay at 0.
                arguments = Bundle().apply {
                    putInt("leagueId", leagueId)
                    putInt("competitionId", competitionId)
                    putInt("teamId", teamId)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, or with a key absent, the ids stay 0, since Bundle.getInt returns 0
        // for a missing key.
        arguments?.let {
            leagueId = it.getInt("leagueId")
            competitionId = it.getInt("competitionId")
            teamId = it.getInt("teamId")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_squad, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
        squadAdapter = SquadPlayerAdapter()

        requireView().findViewById<RecyclerView>(R.id.rvSquad).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = squadAdapter
        }

        // The observers are tied to viewLifecycleOwner, so they are dropped when the view is
        // destroyed and registered again for a new view.
        observeViewModel()
        getSquad()
    }

    override fun onResume() {
        super.onResume()
        recordScreenView()
    }

    private fun recordScreenView() {
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME, "Plantilla")
            putString(FirebaseAnalytics.Param.SCREEN_CLASS, "TeamActivity")
        }
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    private fun getSquad() {
        requireView().findViewById<RelativeLayout>(R.id.rlLoadingSquad).visibility = View.VISIBLE
        squadViewModel.getByCompetitionByTeam(leagueId, competitionId, teamId)
    }

    private fun observeViewModel() {

        squadViewModel.squadResponse.observe(viewLifecycleOwner, Observer { squadResponse ->
            Log.d("LogDog", "actualizando")
            // Each emission passes the full players list of the response to the adapter.
            squadAdapter.updateData(squadResponse.players)
        })

        squadViewModel.isLoading.observe(viewLifecycleOwner, Observer { isLoading ->
            isLoading?.let {
                // Any non-null value hides the overlay; the boolean itself is not inspected.
                requireView().findViewById<RelativeLayout>(R.id.rlLoadingSquad).visibility = View.GONE
            }
        })
    }

}
