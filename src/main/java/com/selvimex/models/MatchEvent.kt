/*
 * Holds one in-match event read by Gson, keyed by `evento_id`. It carries a minute, a comment and
 * an image, plus both teams' names, logos and goal counts at that event. It also has player fields
 * for a single player, for a player going out and in, and for the scoring team.
 */
package com.selvimex.models

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these fields by reflection, so a key missing from the JSON leaves its property null
 * or 0 despite the non-null Kotlin type.
 */
data class MatchEvent(
        @SerializedName("evento_id")
        val eventId: Int,
        @SerializedName("comentario")
        val comment: String,
        @SerializedName("minuto")
        val minute: Int,
        @SerializedName("imagen")
        val image: String,
        @SerializedName("equipo_local")
        val homeTeamName: String,
        @SerializedName("logo_equipo_local")
        val homeTeamLogo: String,
        @SerializedName("goles_equipo_local")
        val homeTeamGoals: Int,
        @SerializedName("equipo_visita")
        val awayTeamName: String,
        @SerializedName("logo_equipo_visita")
        val awayTeamLogo: String,
        @SerializedName("goles_equipo_visita")
        val awayTeamGoals: Int,
        @SerializedName("jugador")
        val player: String,
        @SerializedName("jugador_sale")
        val playerOut: String,
        @SerializedName("jugador_entra")
        val playerIn: String,
        @SerializedName("equipo_anota")
        val teamScores: String
)
