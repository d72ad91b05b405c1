@file:JvmName("ScorerAdapterKt")

package com.selvimex.ui.adapters

/**
 * The values only need to be distinct. Ads are detected first in getItemViewType.
 */
internal const val VIEW_TYPE_AD = 2
internal const val VIEW_TYPE_SCORER_ITEM = 1
