/*
 * Tests FeedbackActivity against the server from the ApiStandIn rule. The title and preselected
 * radio follow the jubao_type extra, and local checks reject bad input with a toast and send
 * nothing. A valid form posts a JSON body, which the test parses with Gson. A submit counts as
 * done when the activity finishes, so tests wait on isFinishing before reading the server's
 * feedback list.
 */
package com.camera.ui.feedback

import android.content.ClipboardManager
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.google.gson.Gson
import com.jj.camera.aesthetics.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.ApiStandIn
import testsupport.waitUntil

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {
    @get:Rule
    val standIn = ApiStandIn()
    private val api get() = standIn.server

    /**
     * A fixed ANDROID_ID, so the deviceId field of the posted body can be asserted.
     */
    @Before
    fun deviceId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "device-1")
    }

    /**
     * For null the extra is left out entirely, which opens the plain feedback form rather than a
     * report.
     */
    private fun open(jubaoType: Int?) = Robolectric.buildActivity(FeedbackActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), FeedbackActivity::class.java).apply {
            if (jubaoType != null) putExtra("jubao_type", jubaoType)
        }).setup().get()

    /**
     * Fills both fields and taps submit. The latest toast then shows which check, if any, rejected
     * the form.
     */
    private fun FeedbackActivity.fill(content: String, phone: String) {
        findViewById<EditText>(R.id.et_idea).setText(content)
        findViewById<EditText>(R.id.et_phone).setText(phone)
        findViewById<View>(R.id.tv_commit).performClick()
    }

    @Test
    fun theTitleFollowsTheReportType() {
        val report = open(11)
        assertEquals("投诉举报", report.findViewById<TextView>(R.id.tv_title).text.toString())
        assertTrue(report.findViewById<RadioButton>(R.id.rb_ts).isChecked)
        assertEquals("意见反馈", open(null).findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun theFormIsCheckedBeforeItGoesOut() {
        val screen = open(null)
        // The phone has ten digits, one short, so the phone check rejects it first.
        screen.fill("很好用", "1380013800")
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        // Content of only spaces counts as empty, so the content is trimmed before the empty
        // check.
        screen.fill("   ", "13800138000")
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())
        // Setting 200 characters alone raises the limit toast, with no submit.
        screen.findViewById<EditText>(R.id.et_idea).setText("字".repeat(200))
        assertEquals("已达到最大输入限制", ShadowToast.getTextOfLatestToast())
        // None of the attempts above reached the server, and the screen is still open.
        assertTrue(api.feedback.isEmpty())
        assertFalse(screen.isFinishing)
    }

    @Test
    fun aGoodFormReachesTheServerWithItsType() {
        // A fresh screen is built for each pair, so the previous radio choice cannot carry over.
        for ((button, type) in listOf(R.id.rb_gz to 3, R.id.rb_qt to 99)) {
            val screen = open(null)
            screen.findViewById<RadioButton>(button).isChecked = true
            screen.fill("  拍照很清晰  ", "13800138000")
            waitUntil { screen.isFinishing }
            assertEquals("感谢您的反馈，我们会尽快处理", ShadowToast.getTextOfLatestToast())
            val sent = Gson().fromJson(api.feedback.last(), Map::class.java)
            assertEquals("mmxj", sent["appSource"])
            assertEquals("1.0.0", sent["appVersion"])
            assertEquals("device-1", sent["deviceId"])
            assertEquals("拍照很清晰", sent["content"])
            assertEquals("13800138000", sent["contactInformation"])
            assertEquals(type.toDouble(), sent["feedbackType"])
        }
    }

    @Test
    fun aReportLeftOnItsPreselectedTypeGoesOutAsAComplaint() {
        val screen = open(11)
        screen.fill("拍照很清晰", "13800138000")
        waitUntil { screen.isFinishing }
        // With jubao_type 11 and the preselected rb_ts left as it is, the sent type is 2, read
        // back as a Double.
        assertEquals(2.0, Gson().fromJson(api.feedback.last(), Map::class.java)["feedbackType"])
    }

    @Test
    fun aFailingServerLeavesTheScreenAsItIs() {
        // With the server stopped the request fails, and the screen must neither finish nor show a
        // toast.
        api.stop()
        val screen = open(null)
        screen.fill("拍照很清晰", "13800138000")
        Thread.sleep(500)
        waitUntil { true }
        assertFalse(screen.isFinishing)
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun customerServiceCopiesTheNumber() {
        val screen = open(null)
        screen.findViewById<View>(R.id.tv_lxkf).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_copy).performClick()
        val clipboard = screen.getSystemService(ClipboardManager::class.java)
        assertEquals("100200300", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}
