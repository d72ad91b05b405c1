/*
 * Callback for a tapped competition and its list position.
 */
package com.selvimex.ui.listeners

import com.selvimex.models.Competition

interface CompetitionListener {
    fun onCompetitionClicked(competition: Competition, position: Int)
}
