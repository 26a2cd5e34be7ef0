package com.android.support

import android.content.Context

/** Stand-in for the login and licence check, whose service isn't here: no user signs in. */
class Loginverification(context: Context) {

    fun startinit() {}

    companion object {
        fun getuser(key: String): String = throw IllegalStateException("no signed-in user for $key")
    }
}
