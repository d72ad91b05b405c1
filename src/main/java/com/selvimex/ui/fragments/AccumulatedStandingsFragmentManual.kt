/*
 * Declares file-private constants for row font size, widths and height.
 */
package com.selvimex.ui.fragments

private const val ROW_FONT_SIZE = 12f
private const val WIDTH_TEAM_ROW = 350
private const val WIDTH_STATISTICS = 125
private const val ROW_HEIGHT = 100
private const val WIDTH_POS_LOGO_TEAM = 600
