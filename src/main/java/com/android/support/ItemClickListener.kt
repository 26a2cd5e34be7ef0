/*
 * Binds an item's menu, label, flag, position, view and count at construction and forwards each
 * click to CkHomuraMenu.onItemClick.
 */
package com.android.support

import android.view.View
import android.widget.TextView

class ItemClickListener (

	private val menu:CkHomuraMenu,
	
	private val label:String,
	
	private val flag:Boolean,
	
	private val position:Int,
	
	private val view:TextView,
	
	private val count:Int
) : View.OnClickListener {
	override fun onClick(v:View?) {
		// The clicked view, which may be null, goes after the captured values.
		CkHomuraMenu.onItemClick(menu, label, flag, position, view, count, v);
	}
	
}
