/*
 * Declares the scoreboard REST endpoints as a Retrofit interface and builds its implementation.
 * Each method is a GET whose Int arguments fill the placeholders of a relative path, so
 * getPositionsByCompetition(1, 5) requests posiciones/1/5 under the base URL, and Gson decodes the
 * JSON body into the named response class. Each method returns a Call that has not started, so the
 * caller chooses execute() or enqueue(), and a Call can run only once unless cloned. The
 * implementation is obtained through Factory.create().
 */
package com.selvimex.io

import com.selvimex.io.response.CompetitionResponse
import com.selvimex.io.response.CompetitionsResponse
import com.selvimex.io.response.GoalkeeperResponse
import com.selvimex.io.response.HighlightsMatchResponse
import com.selvimex.io.response.LineupsResponse
import com.selvimex.io.response.LiveMatchResponse
import com.selvimex.io.response.MatchDateResponse
import com.selvimex.io.response.MatchDayResponse
import com.selvimex.io.response.MatchResponse
import com.selvimex.io.response.MatchesGroupedByCompetitionResponse
import com.selvimex.io.response.NewsResponse
import com.selvimex.io.response.ScorerResponse
import com.selvimex.io.response.SquadResponse
import com.selvimex.io.response.TeamPositionResponse
import com.selvimex.io.response.TeamResponse
import com.selvimex.io.response.TeamResumeResponse
import com.selvimex.io.response.UpdateAppResponse

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path

interface ApiService {

    /**
     * Most endpoints take the league id first and the competition id second; swapping the two Int
     * arguments still compiles but requests a different path.
     */
    @Headers("Accept: application/json")
    @GET("jornadas/{ligaId}/{campeonatoId}")
    fun getMatchDaysByCompetition(
        @Path("ligaId") leagueId: Int,
        @Path("campeonatoId") competitionId: Int
    ) : Call<MatchDayResponse>

    @Headers("Accept: application/json")
    @GET("partidos-por-jornada/{ligaId}/{campeonatoId}/{jornadaId}")
    fun getMatchesByMatchDayByCompetition(
        @Path("ligaId") leagueId: Int,
        @Path("campeonatoId") competitionId: Int,
        @Path("jornadaId") matchDayId: Int
    ) : Call<MatchDateResponse>

    /**
     * Takes no arguments, so only the server decides which matches are returned and how they are
     * grouped.
     */
    @Headers("Accept: application/json")
    @GET("partidos-agrupados-campeonato")
    fun getMatchesGroupedByCompetition() : Call<MatchesGroupedByCompetitionResponse>

    @Headers("Accept: application/json")
    @GET("posiciones/{ligaId}/{campeonatoId}")
    fun getPositionsByCompetition(
        @Path("ligaId") leagueId: Int,
        @Path("campeonatoId") competitionId: Int
    ) : Call<TeamPositionResponse>

    /**
     * Decodes into the same TeamPositionResponse as getPositionsByCompetition, so the two calls
     * differ only in the path segment requested.
     */
    @Headers("Accept: application/json")
    @GET("acumulada/{ligaId}/{campeonatoId}")
    fun getAccumulatedStandingsByCompetition(
        @Path("ligaId") leagueId: Int,
        @Path("campeonatoId") competitionId: Int
    ) : Call<TeamPositionResponse>

    @Headers("Accept: application/json")
    @GET("partido/{id}")
    fun getMatchById(
        @Path("id") matchId: Int
    ) : Call<MatchResponse>

    /**
     * The match id is the only path segment here; live narration, highlights and lineups each use
     * their own path and response type for the same id.
     */
    @Headers("Accept: application/json")
    @GET("narracion/{partidoId}")
    fun getLiveEventsByMatch(
        @Path("partidoId") matchId: Int
    ) : Call<LiveMatchResponse>

    @Headers("Accept: application/json")
    @GET("eventos/{partidoId}")
    fun getHighlightsByMatch(
        @Path("partidoId") matchId: Int
    ) : Call<HighlightsMatchResponse>

    @Headers("Accept: application/json")
    @GET("campeonato/{ligaId}/{campeonatoId}")
    fun getCompetitionById(
        @Path("ligaId") leagueId: Int,
        @Path("campeonatoId") competitionId: Int
    ) : Call<CompetitionResponse>

    @Headers("Accept: application/json")
    @GET("goleadores/{ligaId}/{campeonatoId}")
    fun getScorersByCompetition(
        @Path("ligaId") leagueId: Int,
        @Path("campeonatoId") competitionId: Int
    ) : Call<ScorerResponse>

    @Headers("Accept: application/json")
    @GET("porteros/{ligaId}/{campeonatoId}")
    fun getGoalkeepersByCompetition(
        @Path("ligaId") leagueId: Int,
        @Path("campeonatoId") competitionId: Int
    ) : Call<GoalkeeperResponse>

    @Headers("Accept: application/json")
    @GET("alineaciones/{partidoId}")
    fun getLineupsByMatch(
        @Path("partidoId") matchId: Int
    ) : Call<LineupsResponse>

    @Headers("Accept: application/json")
    @GET("equipos/{ligaId}/{campeonatoId}")
    fun getTeamsByCompetition(
        @Path("ligaId") leagueId: Int,
        @Path("campeonatoId") competitionId: Int
    ) : Call<TeamResponse>

    @Headers("Accept: application/json")
    @GET("plantilla/{ligaId}/{campeonatoId}/{equipoId}")
    fun getSquadByCompetitionByTeam(
        @Path("ligaId") leagueId: Int,
        @Path("campeonatoId") competitionId: Int,
        @Path("equipoId") teamId: Int
    ) : Call<SquadResponse>

    @Headers("Accept: application/json")
    @GET("resumen/{ligaId}/{campeonatoId}/{equipoId}")
    fun getResumeByCompetitionByTeam(
        @Path("ligaId") leagueId: Int,
        @Path("campeonatoId") competitionId: Int,
        @Path("equipoId") teamId: Int
    ) : Call<TeamResumeResponse>

    /**
     * The page number goes into the path here, whereas WpApiService sends its page as a query
     * parameter.
     */
    @Headers("Accept: application/json")
    @GET("noticias/{pagina}")
    fun getNewsByPage(
        @Path("pagina") page: Int
    ) : Call<NewsResponse>

    @Headers("Accept: application/json")
    @GET("campeonatos")
    fun getCompetitions() : Call<CompetitionsResponse>

    /**
     * The version Int becomes a path segment, so getUpdateApp(42) requests actualizar-android/42,
     * and the reply is decoded into UpdateAppResponse.
     */
    @Headers("Accept: application/json")
    @GET("actualizar-android/{version}")
    fun getUpdateApp(
        @Path("version") version: Int
    ): Call<UpdateAppResponse>

    companion object Factory {
        // The trailing slash is required by Retrofit, so the relative paths above resolve under
        // api/v2/. The system property selvimex.api.url points the app at another server.
        private val BASE_URL = System.getProperty("selvimex.api.url", "https://api.scoreboard.example/api/v2/")

        // A new OkHttp client and Retrofit instance are built on every call, so keeping one
        // ApiService lets its requests share a connection pool.
        fun create() : ApiService {
            val loggingInterceptor = HttpLoggingInterceptor()
            // At BODY level, the headers and the full request and response bodies of every call go
            // through OkHttp's logger.
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY

            // The read and connect timeouts are 120 seconds each. If the server has not responded
            // by then, the Call fails with an IOException.
            val client = OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .readTimeout(120, TimeUnit.SECONDS)
                .connectTimeout(120, TimeUnit.SECONDS)
                .build()

            // baseUrl throws IllegalArgumentException for a URL without a trailing slash, so an
            // override through the system property must end in a slash.
            val retrofit: Retrofit = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()

            // Retrofit generates a proxy that implements every annotated method above. An
            // annotation error surfaces when that method is first called, not here.
            return retrofit.create(ApiService::class.java)
        }
    }
}
