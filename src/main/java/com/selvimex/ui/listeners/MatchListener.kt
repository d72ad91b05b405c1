/*
 * Callback for a tapped match and its list position.
 */
package com.selvimex.ui.listeners

import com.selvimex.models.Match

interface MatchListener {
    fun onMatchClicked(match: Match, position: Int)
}
