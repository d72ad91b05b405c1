/*
 * Fetches competition data through Retrofit and exposes it as LiveData. Each method enqueues an
 * asynchronous call whose callback posts the decoded body to its own LiveData and then calls
 * processFinished. getCompetitions fills competitionsResponse and getById fills
 * competitionResponse, but both share one isLoading flag, so an observer cannot tell which request
 * ended.
 */
package com.selvimex.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.selvimex.io.ApiService
import com.selvimex.io.response.CompetitionResponse
import com.selvimex.io.response.CompetitionsResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CompetitionViewModel : ViewModel() {
    /**
     * Built by the first request that touches it, not when the ViewModel is constructed.
     */
    private val apiService: ApiService by lazy {
        ApiService.create()
    }

    var competitionsResponse = MutableLiveData<CompetitionsResponse>()
    var competitionResponse = MutableLiveData<CompetitionResponse>()

    var isLoading = MutableLiveData<Boolean>()
    var message = MutableLiveData<String>()

    fun getCompetitions() {
        apiService.getCompetitions().enqueue(
            object : Callback<CompetitionsResponse> {
                override fun onResponse(
                    call: Call<CompetitionsResponse>,
                    response: Response<CompetitionsResponse>
                ) {
                    if (response.isSuccessful) {
                        // A successful status with a null body posts nothing and skips
                        // processFinished, so isLoading is left as it was.
                        response.body()?.let {
                            competitionsResponse.postValue(it)
                            processFinished()
                        }
                    } else {
                        processFinished()
                    }
                }

                override fun onFailure(call: Call<CompetitionsResponse>, t: Throwable) {
                    // The error text goes only to standard output, with no trailing newline, and
                    // no LiveData receives it.
                    System.out.print(t.localizedMessage)
                    processFinished()
                }
            }
        )
    }

    fun getById(leagueId: Int, competitionId: Int) {
        apiService.getCompetitionById(leagueId, competitionId).enqueue(
            object : Callback<CompetitionResponse> {
                override fun onResponse(
                    call: Call<CompetitionResponse>,
                    response: Response<CompetitionResponse>
                ) {
                    if (response.isSuccessful) {
                        response.body()?.let {
                            competitionResponse.postValue(it)
                            processFinished()
                        }
                    } else {
                        processFinished()
                    }
                }

                override fun onFailure(call: Call<CompetitionResponse>, t: Throwable) {
                    System.out.print(t.localizedMessage)
                    processFinished()
                }
            }
        )
    }

    /**
     * Uses setValue, which must run on the main thread, where Retrofit on Android delivers
     * callbacks by default. Because postValue only schedules its value, isLoading observers see
     * true before the posted response reaches its observers.
     */
    fun processFinished() {
        isLoading.value = true
    }
}
