/*
 * Tests the start-up of SplashActivity. On first launch, a consent dialog must be accepted before
 * keys are fetched from KeyStubServer and stored through SpUtils, and home opens after a delay.
 * Agreement addresses come from the ApiStandIn server unless the CHANNEL meta-data is baidu_store.
 * The key server is started for each test instance, selected before each test and stopped after
 * it. Fetches finish off the main thread, so tests poll with waitUntil, or sleep and then idle the
 * main looper.
 */
package com.jj.camera.aesthetics.ui.splash

import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.widget.TextView
import app.config.settings.AppSettings
import app.feature.common.SpUtils
import com.appshell.main.MainActivity
import com.camera.ui.feedback.WebPageActivity
import com.jj.camera.aesthetics.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import stubs.server.KeyStubServer
import testsupport.ApiStandIn
import testsupport.waitUntil
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @get:Rule
    val standIn = ApiStandIn()
    private val api get() = standIn.server
    private val keys = KeyStubServer().start()

    @Before
    fun pointAtTheKeyServer() = keys.useForThisJvm()

    @After
    fun stop() = keys.stop()

    /**
     * Returns the latest dialog only while it is showing, so a dismissed consent dialog reads as
     * null.
     */
    private fun consentDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    @Test
    fun firstLaunchAsksConsentThenFetchesKeysAndOpensHome() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = consentDialog()!!
        // Back is ignored on the splash.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))

        dialog.findViewById<TextView>(R.id.tv_agree).performClick()
        assertTrue(AppSettings.isAgreementAccepted)
        // Keys arrive asynchronously after consent, so the test polls until appkey is stored
        // before it checks all three values.
        waitUntil { SpUtils.getString("appkey").isNotEmpty() }
        assertEquals("stub-zijie-ak", SpUtils.getString("ak"))
        assertEquals("stub-zijie-sk", SpUtils.getString("sk"))
        assertEquals("stub-jishu-appkey", SpUtils.getString("appkey"))

        // Nothing starts before the delay. Idling the looper for five seconds lets the launch of
        // MainActivity through.
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        // The SDKs started with the consent: the event log records the way home.
        assertTrue(ShadowLog.getLogsForTag("EventTracker").any { it.msg == "splash:goMain" })

        // A second launch skips the dialog.
        ShadowDialog.reset()
        // ShadowDialog.reset clears the earlier dialog, so consentDialog() sees only this launch.
        // The stored consent must keep a new dialog from appearing.
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertNull(consentDialog())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun disagreeClosesWithNothingOpened() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        consentDialog()!!.findViewById<TextView>(R.id.tv_disagree).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(AppSettings.isAgreementAccepted)
        // Six seconds is past the delay to home, so a launch would have been queued by now if
        // disagree had not stopped it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun agreementAddressesComeFromTheServerAndOpenInTheWebPage() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Each stored address must be the server's base url joined to an agreements path.
        waitUntil { SpUtils.getString("detailed_list_agreement").isNotEmpty() }
        assertEquals("${api.url}agreements/privacy.html", SpUtils.getString("privacy_agreement"))
        assertEquals("${api.url}agreements/user.html", SpUtils.getString("user_agreement"))
        assertEquals("${api.url}agreements/sdk_list.html", SpUtils.getString("sdk_list_agreement"))
        assertEquals("${api.url}agreements/detailed_list.html", SpUtils.getString("detailed_list_agreement"))

        val content = consentDialog()!!.findViewById<TextView>(R.id.tv_privacy_content)
        val text = content.text as Spanned
        // The first clickable span in the consent text must be the privacy link, which opens
        // WebPageActivity with that url.
        text.getSpans(0, text.length, ClickableSpan::class.java).first().onClick(content)
        val opened = shadowOf(splash).nextStartedActivity
        assertEquals(WebPageActivity::class.java.name, opened.component!!.className)
        assertEquals("${api.url}agreements/privacy.html", opened.getStringExtra("url"))
    }

    @Test
    fun aFailedRequestKeepsTheStoredAddresses() {
        // A stored address is set and the server stopped. After the failed request, the stored
        // value must remain unchanged.
        SpUtils.put("privacy_agreement", "https://stored.example/privacy.html")
        api.stop()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://stored.example/privacy.html", SpUtils.getString("privacy_agreement"))
    }

    @Test
    fun aBaiduChannelKeepsTheFixedAddresses() {
        val app = RuntimeEnvironment.getApplication()
        // Writes CHANNEL into the package meta-data, and the next assertion confirms that
        // getApplicationInfo returns it before the splash reads it.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData.putString("CHANNEL", "baidu_store")
        assertEquals("baidu_store",
            app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData.getString("CHANNEL"))
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The fixed addresses are already stored once setup returns, and after the wait no
        // agreements request has reached the server.
        assertTrue(SpUtils.getString("privacy_agreement").startsWith("https://h5.legal-docs.example/"))
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(api.received.none { it.path == "/api/agreements" })
    }
}
