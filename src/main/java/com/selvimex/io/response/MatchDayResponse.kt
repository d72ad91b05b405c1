/*
 * Lists match days plus the current one as a plain Int, read by Gson from two JSON keys.
 */
package com.selvimex.io.response

import com.google.gson.annotations.SerializedName
import com.selvimex.models.MatchDay
import java.util.ArrayList

data class MatchDayResponse(@SerializedName("jornadas") val matchDays: ArrayList<MatchDay>,
                            @SerializedName("jornada_actual") val currentMatchDay: Int)
