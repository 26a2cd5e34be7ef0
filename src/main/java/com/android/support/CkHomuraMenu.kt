/*
 * Builds a floating menu in the activity's own window. SetWindowManagerActivity must run before
 * ShowMenu, which adds the root, fills a left pane with clickable items and a right pane with the
 * config's notice, then collects a refresh flow on the main thread. Clicking an item goes through
 * ItemClickListener to onItemClick, whose dialog confirm, through ConfirmEditListener, saves the
 * text under the label and shows it on the item. showagreeview swaps the root's children for a
 * prompt and a button that stores isagree and sets refresh true.
 */
package com.android.support

import android.app.Activity
import android.app.AlertDialog
import android.graphics.PixelFormat
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** The floating menu: its items and the config's notice, behind an agree view. */
class CkHomuraMenu(val context: Activity) {

    lateinit var mExpanded: LinearLayout
    lateinit var leftLayout: LinearLayout
    lateinit var rightLayout: LinearLayout
    private lateinit var windowManager: WindowManager
    private lateinit var params: LayoutParams

    /**
     * Starts false, and StateFlow gives a new collector the current value at once, so
     * RefreshviewCollector first sees false; the agree button then sets true, and setting true
     * again emits nothing new.
     */
    private val refresh = MutableStateFlow(false)

    // Each item: a label, and whether it takes digits only.
    private val items = arrayOf("速度" to true, "昵称" to false)

    /**
     * Converts dp to pixels with the screen density, truncating: 10 dp at density 2.75 gives 27.5,
     * so 27.
     */
    fun dpi(dp: Float): Int = (dp * context.resources.displayMetrics.density).toInt()

    fun SetWindowManagerActivity() {
        windowManager = context.windowManager
        // TYPE_APPLICATION puts the window on the activity, and FLAG_NOT_FOCUSABLE keeps key focus
        // off it; the edit dialogs are separate windows.
        params = LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_APPLICATION,
            LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
        )
    }

    fun ShowMenu() {
        mExpanded = LinearLayout(context)
        leftLayout = pane()
        items.forEachIndexed { position, (label, flag) ->
            val view = TextView(context).apply { text = label }
            // Each item gets its own listener holding its label, digits flag, index, TextView and
            // the item count.
            view.setOnClickListener(ItemClickListener(this, label, flag, position, view, items.size))
            leftLayout.addView(view)
        }
        val config = CkHomuraMain.packageConfigResponse
        rightLayout = pane(config.noticeTitle, config.noticeText)
        // Throws UninitializedPropertyAccessException if SetWindowManagerActivity has not set
        // windowManager and params first.
        windowManager.addView(mExpanded, params)
        // A StateFlow never completes, so this collect keeps running until its scope is cancelled.
        GlobalScope.launch(Dispatchers.Main) { refresh.collect(RefreshviewCollector(this@CkHomuraMenu)) }
    }

    /**
     * One vertical TextView per string; with no strings the pane is empty.
     */
    private fun pane(vararg texts: String) = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        texts.forEach { addView(TextView(context).apply { text = it }) }
    }

    fun showagreeview() {
        mExpanded.removeAllViews()
        mExpanded.addView(pane("请阅读并同意用户协议"))
        mExpanded.addView(Button(context).apply {
            text = "同意"
            setOnClickListener {
                // with returns null only for a null context, and context is a non-null Activity,
                // so the !! holds.
                Preferences.with(context)!!.writeBoolean("isagree", true)
                refresh.value = true
            }
        })
    }

    companion object {
        fun onItemClick(menu: CkHomuraMenu, label: String, flag: Boolean, position: Int, view: TextView, count: Int, v: View?) {
            val text = EditText(menu.context)
            if (flag) text.inputType = InputType.TYPE_CLASS_NUMBER
            // The null listener is replaced next, so the button does not dismiss on its own;
            // getButton returns the button only after show().
            val dialog = AlertDialog.Builder(menu.context).setTitle(label).setView(text).setPositiveButton("确定", null).show()
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(ConfirmEditListener(flag, text, position, menu, dialog, view, label, count))
        }

        fun confirmEdit(flag: Boolean, text: EditText, position: Int, menu: CkHomuraMenu, dialog: AlertDialog, view: TextView, label: String, count: Int, v: View?) {
            // Saves under the label as key, such as "12" under 速度, and relabels the item to "速度:
            // 12".
            Preferences.with(menu.context)!!.writeString(label, "${text.text}")
            view.text = "$label: ${text.text}"
            dialog.dismiss()
        }
    }
}
