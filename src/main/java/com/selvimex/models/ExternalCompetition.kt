/*
 * Describes a competition by id, league name, name and link, read by Gson from Spanish-keyed JSON.
 */
package com.selvimex.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ExternalCompetition(

        val id: Int,
        @SerializedName("nombre_liga") val leagueName: String,
        @SerializedName("nombre") val name: String,
        @SerializedName("link") val link: String

) : Serializable {

        /**
         * Shows league name first, as "league - name".
         */
        override fun toString(): String {
                return "$leagueName - $name"
        }

}
