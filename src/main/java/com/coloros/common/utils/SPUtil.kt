/*
 * Wraps the sidebarSp preferences file with typed getters and setters, and lets callers subscribe
 * to change notifications per key. A single change listener, registered when the companion
 * initializes, looks up the subscribers for the changed key and calls each one in order.
 */
package com.coloros.common.utils

import android.content.Context
import android.content.SharedPreferences

import com.coloros.common.App

class SPUtil {
    companion object {
        private const val SP_NAME = "sidebarSp"
        private val mSharedPreferences = App.sContext.getSharedPreferences(SP_NAME, Context
                .MODE_PRIVATE)
        private val listeners = mutableMapOf<String, MutableList<OnChangeListener>>()

        init {
            // A null key finds no entry in the map, so the non-null assertion is reached only for
            // keys that have subscribers.
            mSharedPreferences.registerOnSharedPreferenceChangeListener { _, key ->
                listeners[key]?.forEach { it.onSPChange(key!!) }
            }
        }

        fun getBoolean(key: String, defValue: Boolean = false): Boolean {
            return mSharedPreferences.getBoolean(key, defValue)
        }

        fun getInt(key: String, defValue: Int): Int {
            return mSharedPreferences.getInt(key, defValue)
        }

        fun saveBoolean(key: String, value: Boolean) {
            mSharedPreferences.edit().putBoolean(key, value).apply()
        }

        fun saveInt(key: String, value: Int) {
            mSharedPreferences.edit().putInt(key, value).apply()
        }

        fun subscribe(key: String, listener: OnChangeListener) {
            // The same listener can be added twice and is then notified twice; unSubscribe removes
            // one occurrence and returns null when the key has no list.
            listeners.getOrPut(key) { mutableListOf() }.add(listener)
        }

        fun unSubscribe(key: String, listener: OnChangeListener) = listeners[key]?.remove(listener)
    }

    interface OnChangeListener {
        fun onSPChange(key: String)
    }
}
