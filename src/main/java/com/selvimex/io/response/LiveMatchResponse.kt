/*
 * Pairs a match with its event list, both decoded by Gson from the keys named in the annotations.
 */
package com.selvimex.io.response

import com.google.gson.annotations.SerializedName
import com.selvimex.models.Match
import com.selvimex.models.MatchEvent
import java.util.ArrayList

data class LiveMatchResponse(@SerializedName("eventos") val events: ArrayList<MatchEvent>,
                             @SerializedName("partido") val match: Match)
