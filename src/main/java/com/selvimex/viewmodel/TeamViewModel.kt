/*
 * Loads the teams of a competition, or a summary for one team within it, through the API service.
 * Each result goes to its own LiveData, teamResponse or teamResumeResponse, so the two requests do
 * not overwrite each other. Both share isLoading, which is set to true whenever either request
 * ends, except after a successful empty body. With both in flight, isLoading cannot show which
 * request ended.
 */
package com.selvimex.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.selvimex.io.ApiService
import com.selvimex.io.response.TeamResponse
import com.selvimex.io.response.TeamResumeResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeamViewModel : ViewModel() {
    /**
     * Created lazily on the first request and reused by both methods.
     */
    private val apiService by lazy { ApiService.Factory.create() }
    var teamResponse = MutableLiveData<TeamResponse>()
    var teamResumeResponse = MutableLiveData<TeamResumeResponse>()
    var isLoading = MutableLiveData<Boolean>()
    var message = MutableLiveData<String>()

    fun getByCompetition(leagueId: Int, competitionId: Int) {
        apiService.getTeamsByCompetition(leagueId, competitionId)
            .enqueue(object : Callback<TeamResponse> {
                override fun onFailure(call: Call<TeamResponse>, t: Throwable) {
                    // The failure is printed only; teamResponse keeps its last value.
                    System.out.print(t.localizedMessage)
                    processFinished()
                }

                override fun onResponse(
                    call: Call<TeamResponse>,
                    response: Response<TeamResponse>
                ) {
                    if (response.isSuccessful) {
                        // A null body on a successful response leaves both teamResponse and
                        // isLoading untouched.
                        response.body()?.run {
                            teamResponse.postValue(this)
                            processFinished()
                        }
                    } else {
                        processFinished()
                    }
                }
            })
    }

    /**
     * teamId selects the team, and the result is published to teamResumeResponse rather than
     * teamResponse.
     */
    fun getResumeByCompetition(leagueId: Int, competitionId: Int, teamId: Int) {
        apiService.getResumeByCompetitionByTeam(leagueId, competitionId, teamId)
            .enqueue(object : Callback<TeamResumeResponse> {
                override fun onFailure(call: Call<TeamResumeResponse>, t: Throwable) {
                    System.out.print(t.localizedMessage)
                    processFinished()
                }

                override fun onResponse(
                    call: Call<TeamResumeResponse>,
                    response: Response<TeamResumeResponse>
                ) {
                    if (response.isSuccessful) {
                        // This follows the same rule as the list request: only a non-null body is
                        // posted and marks the request finished.
                        response.body()?.run {
                            teamResumeResponse.postValue(this)
                            processFinished()
                        }
                    } else {
                        processFinished()
                    }
                }
            })
    }

    /**
     * Uses the main-thread-only value setter, while the response bodies are posted asynchronously.
     */
    fun processFinished() {
        isLoading.value = true
    }
}
