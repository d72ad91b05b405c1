/*
 * Generic result envelope holding a success flag, a message and a JSON payload.
 */
package com.selvimex.io.response

import com.google.gson.JsonObject

data class DefaultResponse(
    val resultado: Boolean,
    val mensaje: String,
    val datos: JsonObject = JsonObject()
)
