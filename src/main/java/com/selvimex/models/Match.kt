/*
 * Holds one match, read from JSON by Gson, with `SerializedName` mapping each Spanish key to an
 * English property. The raw `date` string feeds the computed `dateDDMM`, which turns it into a
 * short day/month label. Being `Serializable`, a whole match can go through Java serialization.
 */
package com.selvimex.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class Match(
        val id: Int,
        @SerializedName("fecha")
        val date: String,
        @SerializedName("hora")
        val hour: String,
        @SerializedName("equipo_local_id")
        val homeTeamId: Int,
        @SerializedName("equipo_local")
        val homeTeamName: String,
        @SerializedName("logo_equipo_local")
        val homeTeamLogo: String,
        @SerializedName("goles_equipo_local")
        val homeTeamGoals: Int,
        @SerializedName("equipo_visita_id")
        val awayTeamId: Int,
        @SerializedName("equipo_visita")
        val awayTeamName: String,
        @SerializedName("logo_equipo_visita")
        val awayTeamLogo: String,
        @SerializedName("goles_equipo_visita")
        val awayTeamGoals: Int,
        @SerializedName("estado")
        val status: String,
        @SerializedName("tiempo")
        val time: String) : Serializable {
    /**
     * Recomputed on each read: `date` is parsed as yyyy-MM-dd and reformatted as dd/MM, so day 5
     * of month 3 gives "05/03". A null parse result or any exception yields "".
     */
    val dateDDMM: String
        get() = try {
            // Fresh formatters are built on each call, because `SimpleDateFormat` instances are
            // not thread-safe when shared.
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    .parse(this.date)
                    ?.run {  SimpleDateFormat("dd/MM", Locale.getDefault()).format(this)  }
                    ?: ""
        } catch (ex: Exception) {
            ""
        }

}
