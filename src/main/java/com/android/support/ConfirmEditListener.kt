/*
 * Adapts View.OnClickListener so that a click runs CkHomuraMenu.confirmEdit with the values fixed
 * when this listener was built.
 */
package com.android.support

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.TextView

class ConfirmEditListener (

	private val flag:Boolean,
	
	private val text:EditText,
	
	private val position:Int,
	
	private val menu:CkHomuraMenu,
	
	private val dialog:AlertDialog,
	
	private val view:TextView,
	
	private val label:String,
	
	private val count:Int
) : View.OnClickListener {
	override fun onClick(v:View?) {
		// The argument order must match confirmEdit's parameters, and the clicked view, which may
		// be null, is passed last.
		CkHomuraMenu.confirmEdit(flag, text, position, menu, dialog, view, label, count, v);
	}
	
}
