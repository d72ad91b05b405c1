/*
 * Holds one row of a scorer table decoded by Gson from Spanish JSON keys, linking a player and
 * team to goals and minutes.
 */
package com.selvimex.models

import com.google.gson.annotations.SerializedName

data class Scorer(
    @SerializedName("posicion")
    val position: Int,
    @SerializedName("equipo")
    val team: String,
    @SerializedName("logo_equipo")
    val teamLogo: String,
    @SerializedName("jugador")
    val player: String,
    @SerializedName("goles")
    val goals: Int,
    @SerializedName("minutos")
    val minutes: Int
)
