/*
 * Pairs a competition with its list of match dates; Gson maps them from the campeonato and
 * fechas_partidos keys.
 */
package com.selvimex.io.response

import com.google.gson.annotations.SerializedName
import com.selvimex.models.Competition
import com.selvimex.models.MatchDate

data class CompetitionWithMatchesResponse(
    @SerializedName("campeonato")
    val competition: Competition,
    @SerializedName("fechas_partidos")
    val matchDates: ArrayList<MatchDate>
)
