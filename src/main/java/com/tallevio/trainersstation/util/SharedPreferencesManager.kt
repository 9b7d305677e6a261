package com.tallevio.trainersstation.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's key-value store of plain strings, such as the signed-in user's JSON.
 */
object SharedPreferencesManager {
    /**
     * Fetched on each access from a private file named after the package. It needs instance to be
     * set first.
     */
    private val prefs: SharedPreferences
        get() = TrainersStation.instance.getSharedPreferences(TrainersStation.instance.packageName, Context.MODE_PRIVATE)

    /**
     * A missing key gives null.
     */
    fun getFromSharedPreferences(key: String): String? = prefs.getString(key, null)

    fun saveToSharedPreferences(key: String, value: String) {
        // apply writes to disk in the background; reads see the new value at once.
        prefs.edit().putString(key, value).apply()
    }

    fun removeFromSharedPrefrences(key: String) {
        prefs.edit().remove(key).apply()
    }
}
