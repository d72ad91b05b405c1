/*
 * Body of the goalkeepers endpoint: the goalkeeper list plus the flag that says whether to show an
 * ad.
 */
package com.selvimex.io.response

import com.google.gson.annotations.SerializedName
import com.selvimex.models.Goalkeeper

data class GoalkeeperResponse(
    @SerializedName("porteros")
    val goalkeepers: ArrayList<Goalkeeper>,
    @SerializedName("mostrar_anuncio")
    val showAd: Boolean
)
