/*
 * Callback for a tapped external competition and its list position.
 */
package com.selvimex.ui.listeners

import com.selvimex.models.ExternalCompetition

interface ExternalCompetitionListener {
    fun onExternalCompetitionClicked(externalCompetition: ExternalCompetition, position: Int)
}
