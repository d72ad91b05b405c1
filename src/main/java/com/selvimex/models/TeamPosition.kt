/*
 * Holds one team's row of a standings table as Gson maps it from the Spanish-named JSON fields.
 * goalsDifference derives the one value that is not among those fields.
 */
package com.selvimex.models

import com.google.gson.annotations.SerializedName

/**
 * One row of a standings table. Position 0 is the blank header row that the screens add.
 */
data class TeamPosition(
    @SerializedName("posicion")
    val position: Int,
    @SerializedName("equipo")
    val team: String,
    @SerializedName("logo_equipo")
    val teamLogo: String,
    @SerializedName("equipo_id")
    val teamId: Int,
    @SerializedName("puntos")
    val points: Int,
    @SerializedName("partidos_jugados")
    val playedGames: Int,
    @SerializedName("partidos_ganados")
    val wonGames: Int,
    @SerializedName("partidos_empatados")
    val tiedGames: Int,
    @SerializedName("partidos_perdidos")
    val lostGames: Int,
    @SerializedName("goles_favor")
    val goalsInFavor: Int,
    @SerializedName("goles_contra")
    val goalsAgainst: Int
) {

    /**
     * Goals for minus goals against: 6 for and 3 against gives 3, and it goes negative when a team
     * concedes more than it scores.
     */
    fun goalsDifference(): Int = goalsInFavor - goalsAgainst

}
