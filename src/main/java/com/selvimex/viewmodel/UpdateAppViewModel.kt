/*
 * Fetches update information for a given app version and exposes it to observers as LiveData. Each
 * getUpdateApp call enqueues an asynchronous request whose callbacks post the response, then set
 * isLoading through processFinished.
 */
package com.selvimex.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.selvimex.io.ApiService
import com.selvimex.io.response.UpdateAppResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpdateAppViewModel : ViewModel() {

  private val apiService : ApiService by lazy { ApiService.Factory.create() }
  var updateAppResponse: MutableLiveData<UpdateAppResponse> = MutableLiveData()
  var isLoading: MutableLiveData<Boolean> = MutableLiveData()
  var message : MutableLiveData<String> = MutableLiveData()

  fun getUpdateApp(version: Int) {

    apiService.getUpdateApp(version).enqueue(object : Callback<UpdateAppResponse> {
      override fun onFailure(call: Call<UpdateAppResponse>, t: Throwable) {
        print(t.localizedMessage)
        processFinished()
      }

      override fun onResponse(call: Call<UpdateAppResponse>, response: Response<UpdateAppResponse>) {
        if (response.isSuccessful) {
          // A successful response with a null body posts nothing and leaves isLoading unchanged.
          response.body()?.also {
            updateAppResponse.postValue(it)
            processFinished()
          }
        } else {
          processFinished()
        }
      }

    })
  }

  fun processFinished() {
    // This uses setValue, so it must run on the main thread, where Retrofit delivers its Android
    // callbacks.
    isLoading.value = true
  }
}
