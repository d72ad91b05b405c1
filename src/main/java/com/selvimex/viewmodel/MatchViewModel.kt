/*
 * Fetches match data through Retrofit and exposes each kind of result in its own LiveData. These
 * are the grouped match list, one match, its live events, its lineups and its highlights. Every
 * method enqueues an asynchronous call, and its callback posts the body and then calls
 * processFinished. That method sets the single shared isLoading flag to true. With several calls
 * in flight, the flag flips on whichever finishes first. Observers must therefore watch the
 * specific response LiveData to know which data has arrived.
 */
package com.selvimex.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.selvimex.io.ApiService
import com.selvimex.io.response.HighlightsMatchResponse
import com.selvimex.io.response.LineupsResponse
import com.selvimex.io.response.LiveMatchResponse
import com.selvimex.io.response.MatchResponse
import com.selvimex.io.response.MatchesGroupedByCompetitionResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MatchViewModel : ViewModel() {
    /**
     * Created on the first request, so a ViewModel that never loads anything never builds the
     * service.
     */
    private val apiService: ApiService by lazy {
        ApiService.create()
    }

    /**
     * Each response LiveData keeps its last posted value, so a new observer receives the previous
     * result until a newer call succeeds.
     */
    var matchesGroupedByCompetition = MutableLiveData<MatchesGroupedByCompetitionResponse>()
    var matchResponse = MutableLiveData<MatchResponse>()
    var liveResponse = MutableLiveData<LiveMatchResponse>()
    var lineupsResponse = MutableLiveData<LineupsResponse>()
    var highlightsResponse = MutableLiveData<HighlightsMatchResponse>()

    var isLoading = MutableLiveData<Boolean>()
    var message = MutableLiveData<String>()

    fun getGroupedByCompetition() {
        apiService.getMatchesGroupedByCompetition().enqueue(object : Callback<MatchesGroupedByCompetitionResponse> {
            override fun onResponse(call: Call<MatchesGroupedByCompetitionResponse>, response: Response<MatchesGroupedByCompetitionResponse>) {
                if (response.isSuccessful) {
                    // If the body is null despite a successful status, nothing is posted and
                    // processFinished is not reached.
                    response.body()?.let {
                        matchesGroupedByCompetition.postValue(it)
                        processFinished()
                    }
                } else {
                    processFinished()
                }
            }

            override fun onFailure(call: Call<MatchesGroupedByCompetitionResponse>, t: Throwable) {
                // The failure is printed to standard output only, and no LiveData gets the error
                // text.
                println("ERROR: ${t.localizedMessage}")
                processFinished()
            }
        })
    }

    /**
     * The matchId is passed unchanged to the service, and the result replaces any earlier match in
     * matchResponse.
     */
    fun getById(matchId: Int) {
        apiService.getMatchById(matchId).enqueue(object : Callback<MatchResponse> {
            override fun onResponse(call: Call<MatchResponse>, response: Response<MatchResponse>) {
                if (response.isSuccessful) {
                    response.body()?.let {
                        matchResponse.postValue(it)
                        processFinished()
                    }
                } else {
                    processFinished()
                }
            }

            override fun onFailure(call: Call<MatchResponse>, t: Throwable) {
                println("ERROR: ${t.localizedMessage}")
                processFinished()
            }
        })
    }

    /**
     * Each call to this method starts a new request, and responses are posted in the order they
     * complete.
     */
    fun getLiveEventsByMatch(matchId: Int) {
        apiService.getLiveEventsByMatch(matchId).enqueue(object : Callback<LiveMatchResponse> {
            override fun onResponse(call: Call<LiveMatchResponse>, response: Response<LiveMatchResponse>) {
                if (response.isSuccessful) {
                    response.body()?.let {
                        liveResponse.postValue(it)
                        processFinished()
                    }
                } else {
                    processFinished()
                }
            }

            override fun onFailure(call: Call<LiveMatchResponse>, t: Throwable) {
                println("ERROR: ${t.localizedMessage}")
                processFinished()
            }
        })
    }

    /**
     * It follows the same flow as the other fetches: post the body on success, then set the
     * loading flag.
     */
    fun getLineupsByMatch(matchId: Int) {
        apiService.getLineupsByMatch(matchId).enqueue(object : Callback<LineupsResponse> {
            override fun onResponse(call: Call<LineupsResponse>, response: Response<LineupsResponse>) {
                if (response.isSuccessful) {
                    response.body()?.let {
                        lineupsResponse.postValue(it)
                        processFinished()
                    }
                } else {
                    processFinished()
                }
            }

            override fun onFailure(call: Call<LineupsResponse>, t: Throwable) {
                println("ERROR: ${t.localizedMessage}")
                processFinished()
            }
        })
    }

    /**
     * Highlights land in highlightsResponse, with the same null-body and failure handling as the
     * other fetches.
     */
    fun getHighlightsByMatch(matchId: Int) {
        apiService.getHighlightsByMatch(matchId).enqueue(object : Callback<HighlightsMatchResponse> {
            override fun onResponse(call: Call<HighlightsMatchResponse>, response: Response<HighlightsMatchResponse>) {
                if (response.isSuccessful) {
                    response.body()?.let {
                        highlightsResponse.postValue(it)
                        processFinished()
                    }
                } else {
                    processFinished()
                }
            }

            override fun onFailure(call: Call<HighlightsMatchResponse>, t: Throwable) {
                println("ERROR: ${t.localizedMessage}")
                processFinished()
            }
        })
    }

    /**
     * setValue runs synchronously on the main-thread callback, while the earlier postValue is
     * queued. Observers of isLoading therefore run before the matching response observer does.
     */
    fun processFinished() {
        isLoading.value = true
    }
}
