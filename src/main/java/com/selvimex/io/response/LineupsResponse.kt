/*
 * Carries both teams' starting players, substitutes and coach names for one match, each property
 * bound by Gson to the JSON key in its annotation.
 */
package com.selvimex.io.response

import com.google.gson.annotations.SerializedName
import com.selvimex.models.LineupPlayer
import com.selvimex.models.Match
import java.util.ArrayList

/**
 * Home and away are separate properties, so callers choose a side by property, not by filtering
 * one list.
 */
data class LineupsResponse(@SerializedName("alineaciones_local") val homePlayers: ArrayList<LineupPlayer>,
                           @SerializedName("alineaciones_visita") val awayPlayers: ArrayList<LineupPlayer>,
                           @SerializedName("suplentes_local") val alternateHomePlayers: ArrayList<LineupPlayer>,
                           @SerializedName("suplentes_visita") val alternateAwayPlayers: ArrayList<LineupPlayer>,
                           @SerializedName("dt_local") val homeCoach: String,
                           @SerializedName("dt_visita") val awayCoach: String,
                           @SerializedName("partido") val match: Match)
