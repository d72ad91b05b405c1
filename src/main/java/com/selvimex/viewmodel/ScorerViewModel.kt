/*
 * Loads a competition's scorers through the API service and publishes the parsed body to
 * scorerResponse. After a failure, an error status or a non-null body, isLoading is set to true to
 * show the request has ended.
 */
package com.selvimex.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.selvimex.io.ApiService
import com.selvimex.io.response.ScorerResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ScorerViewModel : ViewModel() {
    private val apiService by lazy { ApiService.Factory.create() }
    var scorerResponse = MutableLiveData<ScorerResponse>()
    var isLoading = MutableLiveData<Boolean>()
    var message = MutableLiveData<String>()

    fun getScorersByCompetition(leagueId: Int , competitionId: Int) {
        apiService.getScorersByCompetition(leagueId, competitionId)
            .enqueue(object : Callback<ScorerResponse> {
                override fun onFailure(call: Call<ScorerResponse>, t: Throwable) {
                    // A failure prints only the message, so observers of scorerResponse receive
                    // nothing new.
                    System.out.print(t.localizedMessage)
                    processFinished()
                }

                override fun onResponse(call: Call<ScorerResponse>, response: Response<ScorerResponse>) {
                    if (response.isSuccessful) {
                        // A successful response with a null body neither posts a value nor calls
                        // processFinished.
                        response.body()?.run {
                            scorerResponse.postValue(this)
                            processFinished()
                        }
                    } else {
                        processFinished()
                    }
                }
            })
    }

    /**
     * Sets isLoading directly, which LiveData allows only on the main thread.
     */
    fun processFinished() {
        isLoading.value = true
    }
}
