/*
 * Holds one goalkeeper row read by Gson; only position is numeric, while goals, average and games
 * played stay strings as received.
 */
package com.selvimex.models

import com.google.gson.annotations.SerializedName

data class Goalkeeper(@SerializedName("posicion") val position: Int,
                      @SerializedName("equipo") val team: String,
                      @SerializedName("logo_equipo") val teamLogo: String,
                      @SerializedName("jugador") val player: String,
                      @SerializedName("goles") val goals: String,
                      @SerializedName("promedio") val average: String,
                      @SerializedName("partidos_jugados") val playedGames: String)
