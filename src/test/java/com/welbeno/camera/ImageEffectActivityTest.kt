/*
 * Runs the image effect screen against the ApiStandIn rule's server, with native graphics so
 * bitmaps are real. Setup writes a solid 64 by 48 JPEG into the app's files folder, and open
 * starts the screen with an effect type and that file's path. The tests check which endpoint each
 * type posts to and how the saved answer is shown and passed on. They also check how the screen
 * closes on an unreachable host, on a reply holding only a log id of 7, and on log id 18. Finally,
 * they check that an unknown type sends nothing.
 */
package com.welbeno.camera

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import appcore.network.api.ApiClient
import com.airbnb.lottie.LottieAnimationView
import com.jj.camera.aesthetics.R
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import testsupport.ApiStandIn
import testsupport.waitUntil

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageEffectActivityTest {
    @get:Rule
    val standIn = ApiStandIn()
    /**
     * The rule's server records each request it receives and lets a test set the log id of the
     * next answer.
     */
    private val api get() = standIn.server
    private lateinit var picture: File

    @Before
    fun setUp() {
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
        // A solid colour is enough, since only the size of the answer is checked.
        bitmap.eraseColor(Color.rgb(200, 120, 40))
        picture = File(RuntimeEnvironment.getApplication().filesDir, "picked.jpg")
        picture.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    private fun open(type: Int) = Robolectric.buildActivity(ImageEffectActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), ImageEffectActivity::class.java)
            .putExtra("type", type).putExtra("imageUri", picture.path)).setup().get()

    @Test
    fun eachEffectSendsThePictureAndShowsTheSavedAnswer() {
        // Types 1 to 5 map in order onto these endpoint names, looked up with type - 1 as the
        // index.
        val endpoints = listOf("selfie_anime", "colourize", "tx_effect", "style_transfer", "dehaze")
        for (type in 1..5) {
            val screen = open(type)
            // The picture shows, with the animation over it until the answer is saved.
            waitUntil {
                screen.findViewById<ImageView>(R.id.iv_picture).drawable != null &&
                    screen.findViewById<LottieAnimationView>(R.id.iv_composition).composition != null
            }
            waitUntil { screen.savePath != null }
            val request = api.received.last()
            assertEquals("/effects/${endpoints[type - 1]}", request.path)
            assertTrue(request.body.contains("image="))
            // Only type 4 adds the cartoon option to the form body.
            assertEquals(type == 4, request.body.contains("option=cartoon"))
            // The answer is the server's picture, 4 times smaller on each side (level 4).
            val saved = BitmapFactory.decodeFile(screen.savePath)
            // 64 by 48 divided by 4 on each side gives 16 by 12.
            assertEquals(16, saved.width)
            assertEquals(12, saved.height)
            assertEquals(View.GONE, screen.findViewById<View>(R.id.iv_composition).visibility)
            assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.ly_title_top).visibility)

            screen.findViewById<View>(R.id.ly_view_unlock_video).performClick()
            val next = shadowOf(screen).nextStartedActivity
            // For types 1 to 4 the preview control starts ImagePreviewActivity with the saved
            // path. Type 5 starts nothing, and both paths finish the screen.
            if (type == 5) {
                assertNull(next)
            } else {
                assertEquals(ImagePreviewActivity::class.java.name, next.component!!.className)
                assertEquals(screen.savePath, next.getStringExtra("savePath"))
            }
            assertTrue(screen.isFinishing)
        }
    }

    @Test
    fun anUnreachableServerABadAnswerAndLogId18Close() {
        // Each phase points ApiClient's URL setting somewhere new before opening a new screen. A
        // host that cannot resolve gives the check-network toast.
        System.setProperty(ApiClient.URL_SETTING, "http://no-such-host.invalid/")
        val offline = open(1)
        waitUntil { offline.isFinishing }
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast())

        // Port 0 picks a free port. This server answers every path with a body holding only log_id
        // 7, which ends in the recognition-failed toast.
        val bad = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        bad.createContext("/") { exchange ->
            val body = """{"log_id":7}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        bad.start()
        System.setProperty(ApiClient.URL_SETTING, "http://127.0.0.1:${bad.address.port}/")
        val failed = open(2)
        waitUntil { failed.isFinishing }
        // The server is stopped only after the screen has closed, so its request has been served.
        bad.stop(0)
        assertEquals("图像识别失败，请重新选择图片", ShadowToast.getTextOfLatestToast())

        ShadowToast.reset()
        // Back on the rule's server with log id 18, the screen closes with no saved path and shows
        // no toast at all.
        System.setProperty(ApiClient.URL_SETTING, api.url)
        api.nextLogId = 18
        val eighteen = open(3)
        waitUntil { eighteen.isFinishing }
        assertNull(eighteen.savePath)
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun anOtherTypeSendsNothingAndThePreviewControlWaitsForAnAnswer() {
        // Type 7 is none of the five effects. The animation still loads, but no request reaches
        // the server within half a second, and the preview control neither starts anything nor
        // closes the screen while no answer exists.
        val screen = open(7)
        waitUntil { screen.findViewById<LottieAnimationView>(R.id.iv_composition).composition != null }
        Thread.sleep(500)
        assertTrue(api.received.isEmpty())
        screen.findViewById<View>(R.id.ly_view_unlock_video).performClick()
        assertNull(shadowOf(screen).nextStartedActivity)
        assertFalse(screen.isFinishing)
        screen.findViewById<View>(R.id.iv_close).performClick()
        assertTrue(screen.isFinishing)
    }
}
