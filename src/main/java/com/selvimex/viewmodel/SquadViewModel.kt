/*
 * Loads one team's squad within a competition and publishes the parsed body to squadResponse.
 * Debug logs tagged LogDog record which callback branch ran. Every ending except a successful
 * response with no body sets isLoading to true.
 */
package com.selvimex.viewmodel

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.selvimex.io.ApiService
import com.selvimex.io.response.SquadResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SquadViewModel : ViewModel() {
    private val apiService by lazy { ApiService.Factory.create() }
    var squadResponse = MutableLiveData<SquadResponse>()
    var isLoading = MutableLiveData<Boolean>()
    var message = MutableLiveData<String>()

    fun getByCompetitionByTeam(leagueId: Int, competitionId: Int, teamId: Int) {
        apiService.getSquadByCompetitionByTeam(leagueId, competitionId, teamId)
            .enqueue(object : Callback<SquadResponse> {
                override fun onFailure(call: Call<SquadResponse>, t: Throwable) {
                    System.out.print(t.localizedMessage)
                    // localizedMessage can be null, so the Throwable's toString is logged in its
                    // place.
                    Log.d("LogDog", t.localizedMessage ?: t.toString())
                    processFinished()
                }

                override fun onResponse(
                    call: Call<SquadResponse>,
                    response: Response<SquadResponse>
                ) {
                    Log.d("LogDog", "onResponse!")
                    if (response.isSuccessful) {
                        Log.d("LogDog", "isSuccessful!")
                        // With a null body, nothing is posted and isLoading is left unchanged.
                        response.body()?.run {
                            // The body is posted for later delivery on the main thread, while
                            // isLoading is set at once.
                            squadResponse.postValue(this)
                            processFinished()
                        }
                    } else {
                        Log.d("LogDog", "notIsSuccessful!")
                        processFinished()
                    }
                }
            })
    }

    /**
     * Uses the main-thread-only value setter rather than postValue.
     */
    fun processFinished() {
        isLoading.value = true
    }
}
