/*
 * Wraps the list of match dates sent under one JSON key.
 */
package com.selvimex.io.response

import com.google.gson.annotations.SerializedName
import com.selvimex.models.MatchDate
import java.util.ArrayList

data class MatchDateResponse(@SerializedName("fechas_partidos") val matchDates: ArrayList<MatchDate>)
