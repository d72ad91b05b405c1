/*
 * Pairs a squad's player list with its team, both filled by Gson from the named JSON keys.
 */
package com.selvimex.io.response

import com.google.gson.annotations.SerializedName
import com.selvimex.models.SquadPlayer
import com.selvimex.models.Team
import java.util.ArrayList

data class SquadResponse(
        @SerializedName("plantilla") val players: ArrayList<SquadPlayer>,
        @SerializedName("equipo") val team: Team
)
