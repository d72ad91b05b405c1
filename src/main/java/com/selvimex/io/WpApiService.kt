/*
 * Fetches WordPress posts as News objects through a Retrofit interface. getNewsByPage(2) requests
 * posts?page=2 relative to the base URL, and Gson decodes the JSON array directly into an
 * ArrayList<News> with no wrapper object. create() builds its own OkHttp client with body logging
 * and 120-second timeouts, set up the same way as ApiService.Factory.create().
 */
package com.selvimex.io

import com.selvimex.models.News

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface WpApiService {

    @Headers("Accept: application/json")
    @GET("posts")
    fun getNewsByPage(
        @Query("page") page: Int
    ): Call<ArrayList<News>>

    companion object Factory {
        // The trailing slash makes "posts" resolve to wp/v2/posts. The system property
        // selvimex.wp.url points the app at another site.
        private val BASE_URL = System.getProperty("selvimex.wp.url", "https://www.scoreboard.example/wp-json/wp/v2/")

        // Each call builds a new client and Retrofit instance, so callers should keep the returned
        // service rather than calling create() for every request.
        fun create() : WpApiService {
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY

            val client = OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .readTimeout(120, TimeUnit.SECONDS)
                .connectTimeout(120, TimeUnit.SECONDS)
                .build()

            val retrofit: Retrofit = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()

            return retrofit.create(WpApiService::class.java)
        }
    }
}
