/*
 * Holds a scorer list and an ad flag, which Gson fills from the named JSON keys.
 */
package com.selvimex.io.response

import com.google.gson.annotations.SerializedName
import com.selvimex.models.Scorer
import java.util.ArrayList

data class ScorerResponse(
        @SerializedName("goleadores") val scorers: ArrayList<Scorer>,
        @SerializedName("mostrar_anuncio") val showAd: Boolean
)
