package com.selvimex.util

import android.view.View

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.INVISIBLE
}

fun View.remove() {
    visibility = View.GONE
}

/**
 * True when the value has text, so callers append only the parts that are there.
 */
fun isNotNullOrEmpty(value: String?): Boolean = !value.isNullOrEmpty()
