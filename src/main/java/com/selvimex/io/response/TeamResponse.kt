/*
 * Wraps the team list that Gson reads from one named JSON key.
 */
package com.selvimex.io.response

import com.google.gson.annotations.SerializedName
import com.selvimex.models.Team
import java.util.ArrayList

data class TeamResponse(@SerializedName("equipos") val teams: ArrayList<Team>)
