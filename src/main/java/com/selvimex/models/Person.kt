/*
 * Holds one person decoded by Gson, where SerializedName maps the Spanish JSON keys onto English
 * property names. toString gives a short two-part name and getFullName a longer one.
 */
package com.selvimex.models

import com.google.gson.annotations.SerializedName
import com.selvimex.util.isNotNullOrEmpty

data class Person(
    val id: Int,
    @SerializedName("primer_nombre")
    val firstName: String,
    @SerializedName("segundo_nombre")
    val middleName: String,
    @SerializedName("primer_apellido")
    val firstLastName: String,
    @SerializedName("segundo_apellido")
    val secondLastName: String,
    @SerializedName("fecha_nacimiento")
    val birthday: Int
) {

    /**
     * Uses only firstName and firstLastName, so two people who differ only in middle or second
     * last name print the same.
     */
    override fun toString(): String {
        return "$firstName $firstLastName"
    }

    /**
     * firstName always leads. Each later part is appended with a leading space only when it has
     * text.
     */
    fun getFullName(): String {
        var fullName = firstName
        if (isNotNullOrEmpty(middleName)) fullName += " $middleName"
        if (isNotNullOrEmpty(firstLastName)) fullName += " $firstLastName"
        if (isNotNullOrEmpty(secondLastName)) fullName += " $secondLastName"
        return fullName
    }

}
