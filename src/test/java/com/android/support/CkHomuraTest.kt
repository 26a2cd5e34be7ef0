/*
 * Runs the app under Robolectric. Each test resets CkHomuraMain's started flag and the stub
 * server's request log, launches HostActivity, then idles the main looper until the menu window
 * holds a view. The tests cover the config fetch and data post, the fallback when the server is
 * absent or answers empty, the agree view, and the item edit dialog.
 */
package com.android.support

import android.app.AlertDialog
import android.content.Context
import android.text.InputType
import android.view.*
import android.widget.*
import com.google.gson.Gson
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import stubs.ConfigServer

@RunWith(RobolectricTestRunner::class)
class CkHomuraTest {
    /**
     * The same "data" file Preferences uses, so tests can seed and check its keys.
     */
    private val data get() = RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE)

    @Before
    fun newStart() {
        // hasStarted is private; clearing it by reflection lets Start run again.
        CkHomuraMain::class.java.getDeclaredField("hasStarted").apply { isAccessible = true }.setBoolean(CkHomuraMain, false)
        ConfigServer.requests.clear()
    }

    // Runs the main looper, where the coroutines resume, until done holds.
    private fun await(done: () -> Boolean) {
        // 500 tries of 20 ms sleep, about ten seconds, before failing.
        repeat(500) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(20)
        }
        fail()
    }

    // The menu's windows: the root views that are not an activity's or a dialog's.
    private fun panels() = WindowManagerGlobal.getInstance().run { viewRootNames.map(::getRootView) }.filterIsInstance<LinearLayout>()

    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else listOf("${(view as TextView).text}")

    // Starts the host app; returns the menu's window once it shows a view.
    private fun start(): ViewGroup {
        Robolectric.buildActivity(HostActivity::class.java).setup()
        // The root is added empty and filled later, so wait for its first child.
        await { panels().any { it.childCount > 0 } }
        // single() also asserts that just one menu window is open.
        return panels().single()
    }

    // Also the README's start: it prints what came of it.
    @Test
    fun startFetchesConfigPostsAssetThenShowsMenuOnce() {
        val server = ConfigServer.start()
        val panel = start()
        println("server: ${ConfigServer.requests}\nconfig: ${Gson().toJson(CkHomuraMain.packageConfigResponse)}" +
            "\ntoast: ${ShadowToast.getTextOfLatestToast()}\nmenu: ${texts(panel)}")
        // One config call matching packages.json answers 200, then one data post arrives with no
        // token header.
        assertEquals(listOf("config package=com.android.support&sign=0f3c9a: 200",
            "data token=null placeholder, not the app data"), ConfigServer.requests)
        // Neither a second start nor one with useMenu false launches anything.
        CkHomuraMain.Start(CkHomuraMain.mcontext)
        // Clears the request log, so the next check counts only the useMenu false start.
        newStart()
        data.edit().putBoolean("useMenu", false).commit()
        CkHomuraMain.Start(CkHomuraMain.mcontext)
        // Idles the looper once so anything that start posted would run.
        await { true }
        server.stop(0)
        assertEquals(0, ConfigServer.requests.size)
        assertEquals(1, panels().size)
    }

    @Test
    fun failedCallTakesFallbackWithToastAndMenuStillOpens() {
        // No stub server runs here, so the config call fails.
        start()
        assertEquals("检查一下网络配置", ShadowToast.getTextOfLatestToast())
        assertEquals(404, CkHomuraMain.packageConfigResponse.code)
    }

    // On a first start, a config call that answers with no body takes the fallback too, though the data call fails.
    @Test
    fun emptyConfigOnFirstStartTakesFallback() {
        // A null config stands for a first start with none loaded yet.
        CkHomuraMain::class.java.getDeclaredField("packageConfigResponse").apply { isAccessible = true }.set(CkHomuraMain, null)
        val server = ConfigServer.start().apply {
            removeContext("/config")
            // 204 with length -1 sends no body.
            createContext("/config") { it.sendResponseHeaders(204, -1); it.close() }
            removeContext("/data")
            // Closing without a response makes the data call fail.
            createContext("/data") { it.close() }
        }
        // finally stops the server even when start times out.
        try { start() } finally { server.stop(0) }
        assertEquals(404, CkHomuraMain.packageConfigResponse.code)
    }

    @Test
    fun agreeViewUntilAgreedThenPanesOnce() {
        val panel = start()
        // Before agreeing, the prompt pane is child 0 and the agree button child 1.
        val agree = panel.getChildAt(1) as Button
        agree.performClick()
        // The refresh collector runs on the looper, so wait until it replaces the button.
        await { panel.getChildAt(1) != agree }
        // The two items, then the config's notice title and text.
        assertEquals(listOf("速度", "昵称", "异常公告", "服务器正在维护中，请稍后再试"), texts(panel))
    }

    @Test
    fun itemClickOpensEditDialogWhoseConfirmShowsAndKeepsValue() {
        // Seeded agreement shows the panes at once, so child 0's first child is the 速度 item.
        data.edit().putBoolean("isagree", true).commit()
        val item = (start().getChildAt(0) as ViewGroup).getChildAt(0) as TextView
        item.performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val text = shadowOf(dialog).view as EditText
        assertEquals("速度", shadowOf(dialog).title)
        assertEquals(InputType.TYPE_CLASS_NUMBER, text.inputType)
        text.setText("12")
        // Runs ConfirmEditListener, which stores the value, relabels the item and dismisses the
        // dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("速度: 12", "${item.text}")
        assertEquals("12", data.getString("速度", null))
        assertFalse(dialog.isShowing)
    }
}
