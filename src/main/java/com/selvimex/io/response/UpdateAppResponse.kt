/*
 * Holds the single update flag that Gson reads from one named JSON key.
 */
package com.selvimex.io.response

import com.google.gson.annotations.SerializedName

data class UpdateAppResponse(@SerializedName("actualizar") val update: Boolean)
