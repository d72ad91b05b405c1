/*
 * Callback for a tapped team and its list position.
 */
package com.selvimex.ui.listeners

import com.selvimex.models.Team

interface TeamListener {
    fun onTeamClicked(team: Team, position: Int)
}
