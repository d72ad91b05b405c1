/*
 * Wraps a single match decoded by Gson from one JSON key.
 */
package com.selvimex.io.response

import com.google.gson.annotations.SerializedName
import com.selvimex.models.Match

data class MatchResponse(@SerializedName("partido") val match: Match)
