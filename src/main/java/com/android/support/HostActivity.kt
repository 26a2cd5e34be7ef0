/*
 * Example host activity that starts CkHomuraMain with itself when created; the tests launch it.
 */
package com.android.support

import android.app.Activity
import android.os.Bundle

/** A host app's example. */
class HostActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CkHomuraMain.Start(this)
    }
}
