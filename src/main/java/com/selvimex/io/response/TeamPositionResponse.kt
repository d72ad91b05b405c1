/*
 * Gson fills standings, an ad flag and an optional ad from the named JSON keys; only the ad is
 * nullable.
 */
package com.selvimex.io.response

import com.google.gson.annotations.SerializedName
import com.selvimex.models.Ad
import com.selvimex.models.TeamPosition
import java.util.ArrayList

data class TeamPositionResponse(
        @SerializedName("posiciones") val teamPositions: ArrayList<TeamPosition>,
        @SerializedName("mostrar_anuncio") val showAd: Boolean,
        @SerializedName("anuncio") val ad: Ad?
)
