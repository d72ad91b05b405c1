/*
 * Holds one advertisement read by Gson, mapping Spanish JSON keys to English properties; link has
 * no annotation, so its JSON key must be link itself.
 */
package com.selvimex.models

import com.google.gson.annotations.SerializedName

data class Ad(@SerializedName("anunciante") val advertiser: String,
              @SerializedName("nombre_anunciante") val advertiserName: String,
              @SerializedName("tipo") val type: String,
              @SerializedName("segundos_mostrandose") val showSeconds: Int,
              @SerializedName("minutos_espera") val waitMinutes: Int,
              val link: String,
              @SerializedName("imagen") val image: String)
