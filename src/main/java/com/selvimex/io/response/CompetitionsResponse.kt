/*
 * Body returned for the competitions list: the league's own competitions, the external
 * competitions, a flag that says whether to show an ad, and an optional ad.
 */
package com.selvimex.io.response

import com.google.gson.annotations.SerializedName
import com.selvimex.models.Ad
import com.selvimex.models.Competition
import com.selvimex.models.ExternalCompetition

data class CompetitionsResponse(
    @SerializedName("campeonatos")
    val competitions: ArrayList<Competition>,
    @SerializedName("campeonatos_externos")
    val externalCompetitions: ArrayList<ExternalCompetition>,
    @SerializedName("mostrar_anuncio")
    val showAd: Boolean,
    @SerializedName("anuncio")
    val ad: Ad?
)
