/*
 * Gson wrapper that reads a single competition from the campeonato key.
 */
package com.selvimex.io.response

import com.google.gson.annotations.SerializedName
import com.selvimex.models.Competition

data class CompetitionResponse(
    @SerializedName("campeonato")
    val competition: Competition
)
