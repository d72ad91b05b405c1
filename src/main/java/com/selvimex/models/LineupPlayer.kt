/*
 * Wraps one lineup player's name, read by Gson from key jugador.
 */
package com.selvimex.models

import com.google.gson.annotations.SerializedName

class LineupPlayer(@SerializedName("jugador") val player: String)
