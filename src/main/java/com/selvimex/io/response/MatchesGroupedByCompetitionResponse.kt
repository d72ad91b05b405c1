/*
 * Groups matches by competition with an ad flag and optional ad.
 */
package com.selvimex.io.response

import com.google.gson.annotations.SerializedName
import com.selvimex.models.Ad
import java.util.ArrayList

/**
 * The ad is nullable, so null is legal whatever showAd says.
 */
data class MatchesGroupedByCompetitionResponse(@SerializedName("campeonatos") val competitions: ArrayList<CompetitionWithMatchesResponse>,
                                               @SerializedName("mostrar_anuncio") val showAd: Boolean,
                                               @SerializedName("anuncio") val ad: Ad?)
