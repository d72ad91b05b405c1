/*
 * Callback for a tapped news item; no position is passed.
 */
package com.selvimex.ui.listeners

import com.selvimex.models.News

interface NewsListener {
    fun onNewsClicked(news: News)
}
