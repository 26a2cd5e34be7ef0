/*
 * Wraps the private SharedPreferences file "data"; writes use apply, so they finish
 * asynchronously, and a missing boolean reads false.
 */
package com.android.support

import android.content.Context
import android.content.SharedPreferences

class Preferences(private val data: SharedPreferences) {

    fun readBoolean(key: String) = data.getBoolean(key, false)

    fun writeBoolean(key: String, value: Boolean) = data.edit().putBoolean(key, value).apply()

    fun writeString(key: String, value: String) = data.edit().putString(key, value).apply()

    companion object {
        // Returns null for a null context.
        fun with(context: Context?) = context?.run { Preferences(getSharedPreferences("data", Context.MODE_PRIVATE)) }
    }
}
