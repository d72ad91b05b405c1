/*
 * Holds one squad member's figures decoded by Gson from Spanish JSON keys. playedMinutes is a
 * String while the other counts are Int, so it needs parsing before arithmetic.
 */
package com.selvimex.models

import com.google.gson.annotations.SerializedName

data class SquadPlayer(
    @SerializedName("nombre")
    val name: String,
    @SerializedName("edad")
    val age: Int,
    @SerializedName("minutos_jugados")
    val playedMinutes: String,
    @SerializedName("goles")
    val goals: Int,
    @SerializedName("tarjetas_amarillas")
    val yellowCards: Int,
    @SerializedName("dobles_amarillas")
    val doubleYellowCards: Int,
    @SerializedName("tarjetas_rojas")
    val redCards: Int
)
