/*
 * Callback for a tapped competition footer and its list position.
 */
package com.selvimex.ui.listeners

import com.selvimex.models.CompetitionFooter

interface CompetitionFooterListener {
    fun onCompetitionFooterClicked(competitionFooter: CompetitionFooter, position: Int)
}
