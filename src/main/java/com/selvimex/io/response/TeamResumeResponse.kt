/*
 * Sums up one team: its data, win, tie and loss counts, recent matches and standings, each taken
 * from its named JSON key.
 */
package com.selvimex.io.response

import com.google.gson.annotations.SerializedName
import com.selvimex.models.Match
import com.selvimex.models.Team
import com.selvimex.models.TeamPosition
import java.util.ArrayList

/**
 * Gson sets these fields reflectively, so an absent count is left at 0.
 */
data class TeamResumeResponse(
        @SerializedName("equipo") val team: Team,
        @SerializedName("ganados") val wonMatches: Int,
        @SerializedName("empatados") val tiedMatches: Int,
        @SerializedName("perdidos") val lostMatches: Int,
        @SerializedName("partidos") val lastMatches: ArrayList<Match>,
        @SerializedName("posiciones") val positions: ArrayList<TeamPosition>
)
