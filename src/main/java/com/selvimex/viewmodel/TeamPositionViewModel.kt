/*
 * Loads a competition's standings in one of two forms, the regular positions or the accumulated
 * standings, and publishes either result to teamPositionResponse. Both requests share that
 * LiveData and isLoading. When both run, observers cannot tell which standings arrived, and the
 * response that finishes last overwrites the other. A finished request sets isLoading to true
 * unless the response succeeded with an empty body.
 */
package com.selvimex.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.selvimex.io.ApiService
import com.selvimex.io.response.TeamPositionResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeamPositionViewModel : ViewModel() {
    private val apiService by lazy { ApiService.Factory.create() }
    var teamPositionResponse = MutableLiveData<TeamPositionResponse>()
    var isLoading = MutableLiveData<Boolean>()
    var message = MutableLiveData<String>()

    fun getPositionsByCompetition(leagueId: Int, competitionId: Int) {
        apiService.getPositionsByCompetition(leagueId, competitionId)
            .enqueue(object : Callback<TeamPositionResponse> {
                override fun onFailure(call: Call<TeamPositionResponse>, t: Throwable) {
                    // Only the failure message is printed, and the earlier standings stay in
                    // teamPositionResponse.
                    System.out.print(t.localizedMessage)
                    processFinished()
                }

                override fun onResponse(
                    call: Call<TeamPositionResponse>,
                    response: Response<TeamPositionResponse>
                ) {
                    if (response.isSuccessful) {
                        // A successful response with a null body posts nothing and skips
                        // processFinished.
                        response.body()?.run {
                            teamPositionResponse.postValue(this)
                            processFinished()
                        }
                    } else {
                        processFinished()
                    }
                }
            })
    }

    /**
     * Uses the same callback flow as getPositionsByCompetition but calls the accumulated-standings
     * endpoint and writes to the same teamPositionResponse.
     */
    fun getAccumulatedStandingsByCompetition(leagueId: Int, competitionId: Int) {
        apiService.getAccumulatedStandingsByCompetition(leagueId, competitionId)
            .enqueue(object : Callback<TeamPositionResponse> {
                override fun onFailure(call: Call<TeamPositionResponse>, t: Throwable) {
                    System.out.print(t.localizedMessage)
                    processFinished()
                }

                override fun onResponse(
                    call: Call<TeamPositionResponse>,
                    response: Response<TeamPositionResponse>
                ) {
                    if (response.isSuccessful) {
                        response.body()?.run {
                            teamPositionResponse.postValue(this)
                            processFinished()
                        }
                    } else {
                        processFinished()
                    }
                }
            })
    }

    /**
     * Sets isLoading directly, so it must run on the main thread, and can reach observers before
     * the posted body does.
     */
    fun processFinished() {
        isLoading.value = true
    }
}
