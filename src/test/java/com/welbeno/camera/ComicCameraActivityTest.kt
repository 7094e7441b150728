/*
 * Drives the comic camera screen under Robolectric, with cameras installed on the host and the
 * screen opened with "isTake" set to true. Before each test the activity is built through setup,
 * and the test waits until its image capture use case is bound. The provider kept from that wait
 * serves the isBound checks and the shutDown after hook. One test walks the flash icon, the lens
 * switch and the shutter. The other checks that both the close control and a posted EventBus
 * string finish an instance.
 */
package com.welbeno.camera

import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.camera.core.CameraSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import com.jj.camera.aesthetics.R
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.awaitBound
import testsupport.installCameras
import testsupport.shutDown
import testsupport.waitUntil
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ComicCameraActivityTest {
    private lateinit var screen: ComicCameraActivity
    private lateinit var provider: ProcessCameraProvider

    @Before
    fun open() {
        installCameras()
        screen = Robolectric.buildActivity(ComicCameraActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ComicCameraActivity::class.java).putExtra("isTake", true)).setup().get()
        // Every test shares this provider: waitUntil checks binding against it, and closeCameraX
        // shuts it down.
        provider = awaitBound { screen.imageCapture }
    }

    @After
    fun closeCameraX() = shutDown(provider)

    /**
     * Compares icon state by the resource id the drawable was created from, not by pixels.
     */
    private fun icon() = shadowOf(screen.findViewById<ImageView>(R.id.iv_light).drawable).createdFromResId

    private fun lens() = screen.imageCapture!!.camera!!.cameraInfo.lensFacing

    @Test
    fun flashSwitchAndShutterWorkTheCamera() {
        assertEquals(R.mipmap.icon_flash_off, icon())
        screen.findViewById<View>(R.id.iv_light).performClick()
        assertEquals(R.mipmap.icon_flash_on, icon())
        screen.findViewById<View>(R.id.iv_light).performClick()
        assertEquals(R.mipmap.icon_flash_off, icon())

        // With "isTake" set the screen starts on the front lens. The switch rebinds off the main
        // thread, so the wait covers both the binding and the new lens.
        assertEquals(CameraSelector.LENS_FACING_FRONT, lens())
        screen.findViewById<View>(R.id.tv_switch_camera).performClick()
        waitUntil { provider.isBound(screen.imageCapture!!) && lens() == CameraSelector.LENS_FACING_BACK }

        // The shutter asks for a picture in the photo folder; the host's camera delivers no frames.
        screen.findViewById<View>(R.id.iv_take_picture).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After the main looper drains, the DCIM subfolder named after the app must exist even
        // though no picture arrives, and the screen must still be open.
        assertTrue(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), screen.getString(R.string.app_name)).isDirectory)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun closeAndTheGalleryMessageCloseIt() {
        screen.findViewById<View>(R.id.iv_close).performClick()
        assertTrue(screen.isFinishing)
        // A second instance built with no extras also closes on the "111" event, so that path does
        // not depend on the intent extra.
        val other = Robolectric.buildActivity(ComicCameraActivity::class.java).setup().get()
        EventBus.getDefault().post("111")
        assertTrue(other.isFinishing)
    }
}
