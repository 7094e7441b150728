/*
 * A single test drives the whole app on its own. Each activity is built through setup by
 * start(intent). The loop advances the main looper's clock in 100 ms steps and checks for a newly
 * shown dialog or a newly started activity, and report draws each one to a numbered PNG. Every new
 * screen resets the quiet count, so the run ends only after 10 s of app time with no new screen,
 * and then the servers stop.
 */
package com.jj.camera.aesthetics.start

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import appcore.network.api.ApiClient
import com.jj.camera.aesthetics.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubs.server.ApiStubServer
import stubs.server.KeyStubServer
import java.io.File
import java.time.Duration

/**
 * The start command (mvn -Pstart test): starts the stand-in servers, launches the manifest's
 * launcher activity under Robolectric as Android would, and lets the app run by itself on the main
 * looper's clock. Each screen reached is printed and drawn to target/start/N-name.png. With
 * -Dstart.agree=true the consent dialog's own agree button is pressed when it shows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    /**
     * The folder is wiped and recreated whenever the class is instantiated, so each run's PNGs
     * replace the previous run's.
     */
    private val out = File("target/start").apply { deleteRecursively(); mkdirs() }
    /**
     * Numbers the PNGs in the order the screens are reported, starting at 1.
     */
    private var screens = 0

    @Test
    fun start() {
        val api = ApiStubServer().start()
        val keys = KeyStubServer().start()
        // Set before the first activity is built.
        System.setProperty(ApiClient.URL_SETTING, api.url)
        keys.useForThisJvm()
        println("stand-ins: API server ${api.url}, key server through the JVM's https proxy")

        val app = RuntimeEnvironment.getApplication()
        // Resolves the manifest's launcher activity; the !! fails the run if the package declares
        // none.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity = start(launch)
        var dialog: Dialog? = null
        val agree = System.getProperty("start.agree") == "true"
        // App milliseconds since the last new dialog or activity.
        var quiet = 0L
        // Runs until nothing new has happened for 10 s of the app's time.
        while (quiet < 10_000) {
            // Advances the looper's clock 100 ms and runs what became due; the short real sleep
            // lets work on other threads progress between steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
            quiet += 100
            // Only a dialog that is still showing counts, and the identity check against the last
            // one reported keeps a dialog from being reported again on every step it stays up.
            val shown = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            if (shown != null && shown !== dialog) {
                dialog = shown
                quiet = 0
                // A dialog that contains a tv_agree view is taken as the consent dialog.
                val consent = shown.findViewById<View>(R.id.tv_agree) != null
                report(if (consent) "consent dialog" else "dialog", activity, shown)
                if (consent && agree) {
                    println("pressing the consent dialog's agree button")
                    shown.findViewById<View>(R.id.tv_agree).performClick()
                } else if (consent) {
                    println("waiting at the consent dialog; start with -Dstart.agree=true to agree")
                }
            }
            // nextStartedActivity removes the intent from the shadow's queue, so each started
            // activity is built once; only starts made by the current activity are seen.
            val next = shadowOf(activity).nextStartedActivity
            if (next != null) {
                activity = start(next)
                quiet = 0
            }
        }
        println("the app stays on ${activity.javaClass.simpleName}")
        keys.stop()
        api.stop()
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: android.content.Intent): Activity {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        report(type.simpleName, activity, null)
        return activity
    }

    /** Prints the screen and draws the activity, with [dialog] over it, to a PNG. */
    private fun report(name: String, activity: Activity, dialog: Dialog?) {
        val root = activity.window.decorView
        // coerceAtLeast(1) keeps createBitmap, which rejects a zero width or height, working when
        // the decor view has not been laid out.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        dialog?.window?.decorView?.let { view ->
            canvas.drawColor(Color.argb(128, 0, 0, 0))
            canvas.save()
            canvas.translate((bitmap.width - view.width) / 2f, (bitmap.height - view.height) / 2f)
            view.draw(canvas)
            canvas.restore()
        }
        // Spaces become hyphens, so a third screen named "consent dialog" is written to
        // 3-consent-dialog.png.
        val file = File(out, "${++screens}-${name.replace(' ', '-')}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen $screens: $name -> ${file.path}")
    }
}
