/*
 * Holds one match and its highlight list, each read by Gson from its own JSON key.
 */
package com.selvimex.io.response

import com.google.gson.annotations.SerializedName
import com.selvimex.models.Match
import com.selvimex.models.MatchHighlight
import java.util.ArrayList

data class HighlightsMatchResponse(@SerializedName("eventos") val highlights: ArrayList<MatchHighlight>,
                                   @SerializedName("partido") val match: Match)
