package com.selvimex.models

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Gson fills these from the JSON keys of the same names.
 */
data class News(
        val id: Int,
        val date: String,
        val slug: String,
        val link: String,
        val title: String,
        val image: String
) {

    /**
     * Month names follow the device locale, e.g. "2020-03-05T14:30:00" gives "Mar 5, 2020" in
     * English. Any parse failure yields "".
     */
    fun getFormattedDate(): String {
        var formattedDate = ""
        try {
            val originalFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
            val targetFormat = SimpleDateFormat("MMM d, yyyy", Locale.getDefault())
            val date = originalFormat.parse(date)
            formattedDate = if (date != null) targetFormat.format(date) else ""
        } catch (e: Exception) {
            // Si la fecha no se puede interpretar se devuelve una cadena vacía
        }
        return formattedDate
    }

}
