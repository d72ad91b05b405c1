/*
 * Loads the goalkeepers for one league and competition through Retrofit and posts the body to
 * goalkeeperResponse. Each callback outcome except a null body ends in processFinished, which sets
 * isLoading to true.
 */
package com.selvimex.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.selvimex.io.ApiService
import com.selvimex.io.response.GoalkeeperResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GoalkeeperViewModel : ViewModel() {
    private val apiService: ApiService by lazy {
        ApiService.create()
    }

    var goalkeeperResponse = MutableLiveData<GoalkeeperResponse>()

    var isLoading = MutableLiveData<Boolean>()
    var message = MutableLiveData<String>()

    fun getGoalkeepersByCompetition(leagueId: Int, competitionId: Int) {
        apiService.getGoalkeepersByCompetition(leagueId, competitionId).enqueue(
            object : Callback<GoalkeeperResponse> {
                override fun onResponse(
                    call: Call<GoalkeeperResponse>,
                    response: Response<GoalkeeperResponse>
                ) {
                    if (response.isSuccessful) {
                        // A successful response with a null body neither posts data nor calls
                        // processFinished.
                        response.body()?.let {
                            goalkeeperResponse.postValue(it)
                            processFinished()
                        }
                    } else {
                        processFinished()
                    }
                }

                // The throwable is dropped unlogged, and only the flag changes.
                override fun onFailure(call: Call<GoalkeeperResponse>, t: Throwable) {
                    processFinished()
                }
            }
        )
    }

    /**
     * Sets the value directly on the callback thread, so observers get it before the value posted
     * just before it.
     */
    fun processFinished() {
        isLoading.value = true
    }
}
