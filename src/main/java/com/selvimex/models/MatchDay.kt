/*
 * Gson-mapped matchday whose `toString` yields only its name for text display.
 */
package com.selvimex.models

import com.google.gson.annotations.SerializedName

data class MatchDay(
        val id: Int,
        @SerializedName("nombre")
        val name: String
) {
    override fun toString(): String {
        return name
    }
}
