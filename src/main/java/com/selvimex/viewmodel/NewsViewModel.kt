/*
 * Loads one page of news through Retrofit and posts the body to newsResponse. Each page request
 * replaces the previous value rather than adding to it, and processFinished then sets isLoading to
 * true.
 */
package com.selvimex.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.selvimex.io.ApiService
import com.selvimex.io.response.NewsResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewsViewModel : ViewModel() {
    private val apiService: ApiService by lazy {
        ApiService.create()
    }

    var newsResponse = MutableLiveData<NewsResponse>()

    var isLoading = MutableLiveData<Boolean>()
    var message = MutableLiveData<String>()

    /**
     * The page number goes to the service unchanged.
     */
    fun getByPage(page: Int) {
        apiService.getNewsByPage(page).enqueue(
            object : Callback<NewsResponse> {
                override fun onResponse(
                    call: Call<NewsResponse>,
                    response: Response<NewsResponse>
                ) {
                    if (response.isSuccessful) {
                        // A null body on a successful status posts nothing and leaves isLoading
                        // unchanged.
                        response.body()?.let {
                            newsResponse.postValue(it)
                            processFinished()
                        }
                    } else {
                        processFinished()
                    }
                }

                override fun onFailure(call: Call<NewsResponse>, t: Throwable) {
                    // The error goes only to standard output.
                    System.out.print(t.localizedMessage)
                    processFinished()
                }
            }
        )
    }

    fun processFinished() {
        isLoading.value = true
    }
}
