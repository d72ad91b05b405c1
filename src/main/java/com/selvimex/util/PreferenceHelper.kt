package com.selvimex.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * The app's default shared preferences, where the screens hand over the chosen league and
 * competition ids.
 */
object PreferenceHelper {

    fun defaultPrefs(context: Context?): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    fun set(prefs: SharedPreferences, key: String, value: Any) {
        val editor = prefs.edit()
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
        }
        editor.apply()
    }

    operator fun SharedPreferences.get(key: String, defaultValue: Int): Int = getInt(key, defaultValue)
}
