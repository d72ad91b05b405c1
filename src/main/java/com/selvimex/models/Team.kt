/*
 * Holds a team decoded by Gson from Spanish JSON keys, and is Serializable so Java serialization
 * can carry it.
 */
package com.selvimex.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Team (
    val id: Int,
    @SerializedName("nombre")
    val name: String,
    @SerializedName("nombre_corto")
    val shortName: String,
    @SerializedName("siglas")
    val initials: String,
    val logo: String

) : Serializable {

    /**
     * Shows only the full name, never shortName or initials.
     */
    override fun toString(): String {
        return name
    }

}
