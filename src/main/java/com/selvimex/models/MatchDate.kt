/*
 * Groups the matches listed under one date, as Gson reads them.
 */
package com.selvimex.models

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class MatchDate (
    @SerializedName("fecha")
    val date: String,
    @SerializedName("partidos")
    val matches: ArrayList<Match>
)
