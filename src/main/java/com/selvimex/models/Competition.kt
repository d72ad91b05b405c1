/*
 * Describes a competition within a league, with flags that choose which views to show and its list
 * of matches, all read by Gson from Spanish-keyed JSON.
 */
package com.selvimex.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
 * Java serialization of an instance also serializes the matches list, so any Match it holds must
 * be serializable too.
 */
data class Competition(

        val id: Int,
        @SerializedName("nombre") val name: String,
        @SerializedName("mostrar_calendario") val showCalendar: Boolean,
        @SerializedName("mostrar_posiciones") val showPositions: Boolean,
        @SerializedName("mostrar_tabla_acumulada") val showAccumulate: Boolean,
        @SerializedName("mostrar_goleadores") val showScorers: Boolean,
        @SerializedName("mostrar_porteros") val showGoalkeepers: Boolean,
        @SerializedName("mostrar_plantilla") val showSquad: Boolean,
        @SerializedName("liga_id") val leagueId: Int,
        @SerializedName("liga") val leagueName: String,
        @SerializedName("partidos") val matches: ArrayList<Match>

) : Serializable {

        /**
         * Joins league name and competition name, e.g. league "A" and name "B" give "A - B".
         */
        override fun toString(): String {
                return "$leagueName - $name"
        }

}
