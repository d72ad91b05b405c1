/*
 * Pairs a competition with an integer type and a description text.
 */
package com.selvimex.models

data class CompetitionFooter(val competition: Competition, val type: Int, val description: String)
