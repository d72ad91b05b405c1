/*
 * Minute-stamped highlight with team and player fields. Unlike the data classes here, it is a
 * plain class, so equality is by reference, not by field values.
 */
package com.selvimex.models

import com.google.gson.annotations.SerializedName

class MatchHighlight(
    @SerializedName("evento_id")
    val eventId: Int,
    @SerializedName("minuto")
    val minute: Int,
    @SerializedName("equipo_evento")
    val teamEvent: String,
    @SerializedName("jugador")
    val player: String,
    @SerializedName("jugador_entra")
    val playerIn: String,
    @SerializedName("jugador_sale")
    val playerOut: String
)
