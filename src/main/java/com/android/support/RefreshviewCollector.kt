/*
 * Collects Boolean values from a flow and rebuilds the menu's mExpanded container for each one,
 * with leftLayout at 100 dp width and full height, then rightLayout.
 */
package com.android.support

import android.view.ViewGroup
import kotlinx.coroutines.flow.FlowCollector

internal class RefreshviewCollector(private val menu: CkHomuraMenu) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // On false, the layouts are rebuilt only if the stored isagree flag is true; otherwise
        // showagreeview is called and mExpanded is left unchanged.
        if (!value) {
            // The !! throws if Preferences.with returns null.
            val data = Preferences.with(menu.context)!!
            if (!data.readBoolean("isagree")) {
                menu.showagreeview()
                return
            }
            // Clearing first stops repeated emissions from adding leftLayout and rightLayout to
            // mExpanded a second time.
            menu.mExpanded.removeAllViews()
            menu.mExpanded.addView(menu.leftLayout, menu.dpi(100f), ViewGroup.LayoutParams.MATCH_PARENT)
            menu.mExpanded.addView(menu.rightLayout)
            return
        }
        // A true value skips the isagree check entirely.
        menu.mExpanded.removeAllViews()
        menu.mExpanded.addView(menu.leftLayout, menu.dpi(100f), ViewGroup.LayoutParams.MATCH_PARENT)
        menu.mExpanded.addView(menu.rightLayout)
    }
}
