/*
 * Fetches a competition's match days, or the matches of one match day, through the API service and
 * publishes each parsed body to its own LiveData for observers. Both requests are enqueued
 * asynchronously and report back in Retrofit callbacks. Every completion path except a successful
 * response with no body calls processFinished, which sets isLoading to true, so isLoading signals
 * that a request has ended.
 */
package com.selvimex.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.selvimex.io.ApiService
import com.selvimex.io.response.MatchDateResponse
import com.selvimex.io.response.MatchDayResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ScheduleViewModel : ViewModel() {

    /**
     * Built on first use, so the service is only created when the first request is made.
     */
    private val apiService by lazy { ApiService.Factory.create() }
    var matchDateResponse = MutableLiveData<MatchDateResponse>()
    var matchDayResponse = MutableLiveData<MatchDayResponse>()
    var isLoading = MutableLiveData<Boolean>()
    var message = MutableLiveData<String>()

    fun getMatchDaysByCompetition(leagueId: Int, competitionId: Int) {
        apiService.getMatchDaysByCompetition(leagueId, competitionId)
            .enqueue(object : Callback<MatchDayResponse> {
                override fun onFailure(call: Call<MatchDayResponse>, t: Throwable) {
                    // A failed call is only printed, and matchDayResponse keeps its previous
                    // value.
                    System.out.println("ERROR ${t.localizedMessage}")
                    processFinished()
                }

                override fun onResponse(
                    call: Call<MatchDayResponse>,
                    response: Response<MatchDayResponse>
                ) {
                    if (response.isSuccessful) {
                        // A successful response with a null body posts nothing and skips
                        // processFinished, so isLoading is left unchanged.
                        response.body()?.run {
                            // postValue delivers the body to the main thread later, so the
                            // isLoading value set just after can reach observers first.
                            matchDayResponse.postValue(this)
                            processFinished()
                        }
                    } else {
                        processFinished()
                    }
                }
            })
    }

    /**
     * Follows the same flow as getMatchDaysByCompetition for the match day given by matchDayId,
     * and publishes to matchDateResponse.
     */
    fun getMatchesByMatchDayByCompetition(leagueId: Int, competitionId: Int, matchDayId: Int) {
        apiService.getMatchesByMatchDayByCompetition(leagueId, competitionId, matchDayId)
            .enqueue(object : Callback<MatchDateResponse> {
                override fun onFailure(call: Call<MatchDateResponse>, t: Throwable) {
                    System.out.println("ERROR ${t.localizedMessage}")
                    processFinished()
                }

                override fun onResponse(
                    call: Call<MatchDateResponse>,
                    response: Response<MatchDateResponse>
                ) {
                    if (response.isSuccessful) {
                        response.body()?.run {
                            matchDateResponse.postValue(this)
                            processFinished()
                        }
                    } else {
                        processFinished()
                    }
                }
            })
    }

    /**
     * Uses the value setter, which LiveData allows only on the main thread, unlike the postValue
     * calls for response bodies.
     */
    fun processFinished() {
        isLoading.value = true
    }
}
