/*
 * Holds a league's id and name, read by Gson from JSON.
 */
package com.selvimex.models

import com.google.gson.annotations.SerializedName

data class League(val id: Int, @SerializedName("nombre") val name: String)
