/*
 * Callback for a tap on a medium banner, given its ad.
 */
package com.selvimex.ui.listeners

import com.selvimex.models.Ad

interface BannerMediumListener {
    fun onBannerMediumClicked(ad: Ad)
}
