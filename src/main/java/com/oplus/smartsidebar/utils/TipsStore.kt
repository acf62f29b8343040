/*
 * KeyValueStore reads and writes typed values in the SharedPreferences file named at construction,
 * fetching the preferences from the application context on every call. Writes go through apply, so
 * they show in memory at once and reach disk later, with no result returned. TipsStore is that
 * store for the tips file. Its nested holder reads the same keys through static functions, so Java
 * callers and savePosition share the stored side and position.
 */
package com.oplus.smartsidebar.utils

import android.content.Context
import android.content.SharedPreferences
import com.coloros.common.App

/**
 * A SharedPreferences file read and written by key; a missing key reads as the default.
 */
open class KeyValueStore(private val fileName: String) {

    /**
     * Fetched from App.sContext on each access rather than kept in a field.
     */
    private val prefs: SharedPreferences
        get() = App.sContext.getSharedPreferences(fileName, Context.MODE_PRIVATE)

    @JvmOverloads
    fun getInt(key: String, defValue: Int = 0): Int = prefs.getInt(key, defValue)

    /**
     * apply makes the value readable at once and writes it to disk in the background; the write's
     * outcome is not reported.
     */
    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    @JvmOverloads
    fun getLong(key: String, defValue: Long = 0L): Long = prefs.getLong(key, defValue)

    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    @JvmOverloads
    fun getBoolean(key: String, defValue: Boolean = false): Boolean = prefs.getBoolean(key, defValue)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    @JvmOverloads
    fun getString(key: String, defValue: String? = null): String? = prefs.getString(key, defValue)

    /**
     * A null value removes the key, so a later getString returns the default.
     */
    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    @JvmOverloads
    fun getFloat(key: String, defValue: Float = 0f): Float = prefs.getFloat(key, defValue)

    fun putFloat(key: String, value: Float) = prefs.edit().putFloat(key, value).apply()

    fun remove(key: String) = prefs.edit().remove(key).apply()
}

/**
 * Tip states (0 not shown, 1 shown), counters and the float bar's older stored side and position.
 */
object TipsStore : KeyValueStore("tips_store") {

    /**
     * Lets Java callers reach the object through a plain static field; it is the object itself.
     */
    @JvmField
    val instance: TipsStore = this

    private const val KEY_IS_LEFT = "isLeft"
    private const val KEY_PERCENT_Y = "percent_y"

    /**
     * getTipsState and getTipsShownCount read the same key with a default of 0, so the same key
     * name gives the same stored number through either function.
     */
    fun getTipsState(key: String): Int = getInt(key)

    fun setTipsState(key: String, state: Int) = putInt(key, state)

    fun getTipsShownCount(key: String): Int = getInt(key)

    /** Stores the bar's side and its vertical position as a fraction of the display height. */
    fun savePosition(isLeft: Boolean, percentY: Float) {
        // The side and the position are written as two separate edits, each applied on its own.
        putBoolean(KEY_IS_LEFT, isLeft)
        putFloat(KEY_PERCENT_Y, percentY)
    }

    /**
     * Static functions for Java callers, reading the keys that savePosition writes.
     */
    object TipsStoreHolder {
        /** Unset, the position is the top of the allowed band, as restore writes it. */
        @JvmStatic
        fun getPercentY(): Float = getFloat(KEY_PERCENT_Y, FloatBarUtil.minPositionRatio)

        @JvmStatic
        fun isLeft(): Boolean = getBoolean(KEY_IS_LEFT, false)

        @JvmStatic
        fun remove(key: String) = TipsStore.remove(key)
    }
}
