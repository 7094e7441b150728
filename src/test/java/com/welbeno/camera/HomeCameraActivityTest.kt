package com.welbeno.camera

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import com.jj.camera.aesthetics.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import testsupport.installCameras
import testsupport.waitUntil
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeCameraActivityTest {
    private lateinit var controller: ActivityController<HomeCameraActivity>
    private lateinit var screen: HomeCameraActivity
    private lateinit var provider: ProcessCameraProvider

    @Before
    fun open() {
        installCameras()
        controller = Robolectric.buildActivity(HomeCameraActivity::class.java).setup()
        screen = controller.get()
        val future = ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication())
        waitUntil { future.isDone }
        provider = future.get()
        waitUntil { screen.imageCapture != null && provider.isBound(screen.imageCapture!!) }
    }

    @After
    fun closeCameraX() {
        // CameraX keeps one provider per process: the next test starts it again on its own device.
        val shutdown = provider.shutdownAsync()
        waitUntil { shutdown.isDone }
    }

    private fun click(id: Int) {
        // The controls ignore a second tap within their interval.
        Thread.sleep(150)
        screen.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun previewHeight() = screen.findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams.height

    private fun lensFacing() = screen.imageCapture!!.camera!!.cameraInfo.lensFacing

    @Test
    fun openingSizesThePreviewAndBindsTheCameraUntilPaused() {
        val width = screen.getScreenWidth()
        assertEquals(width, screen.findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams.width)
        assertEquals((1.7777777777 * width).toInt(), previewHeight())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.home_camera_image_take_picture).visibility)
        controller.pause()
        assertFalse(provider.isBound(screen.imageCapture!!))
        controller.resume()
        waitUntil { provider.isBound(screen.imageCapture!!) }
    }

    @Test
    fun theRatioControlCyclesAndAsksForTheCameraWithoutIt() {
        val width = screen.getScreenWidth()
        val label = screen.findViewById<TextView>(R.id.home_camera_image_proportion)
        // The start height is the 9:16 one, so the cycle goes on from there.
        val expected = listOf("full" to screen.getRemainingHeight(), "3:4" to (1.3333333333 * width).toInt(),
            "1:1" to width, "9:16" to (1.7777777777 * width).toInt(), "full" to screen.getRemainingHeight())
        for ((text, height) in expected) {
            click(R.id.home_camera_image_proportion)
            assertEquals(text, label.text.toString())
            assertEquals(height, previewHeight())
            waitUntil { screen.imageCapture != null && provider.isBound(screen.imageCapture!!) }
        }

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA)
        click(R.id.home_camera_image_proportion)
        assertEquals("full", label.text.toString())
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).lastRequestedPermission.requestedPermissions.single())
    }

    @Test
    fun theSwitchControlSwapsTheLens() {
        assertEquals(CameraSelector.LENS_FACING_BACK, lensFacing())
        click(R.id.home_camera_image_switch)
        waitUntil { provider.isBound(screen.imageCapture!!) && lensFacing() == CameraSelector.LENS_FACING_FRONT }
        Thread.sleep(2000)
        click(R.id.home_camera_image_switch)
        waitUntil { provider.isBound(screen.imageCapture!!) && lensFacing() == CameraSelector.LENS_FACING_BACK }
    }

    @Test
    fun theShutterInSingleModeAsksTheCameraForOnePicture() {
        val before = screen.externalCacheDir!!.listFiles()!!.size
        click(R.id.home_camera_image_take_picture)
        // The picture goes to a new file; the host's camera delivers no frames, so the capture
        // itself does not complete here.
        assertEquals(before + 1, screen.externalCacheDir!!.listFiles()!!.count { it.name.endsWith(".jpg") })
        assertEquals(0, screen.captureState)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.home_camera_image_cancel).visibility)
    }

    @Test
    fun backInEachCaptureStateDoesWhatItSays() {
        for (state in listOf(0, 1, 3)) {
            val other = Robolectric.buildActivity(HomeCameraActivity::class.java).setup().get()
            other.captureState = state
            other.onBackPressed()
            assertEquals(0, other.captureState)
            assertTrue(other.isFinishing)
        }
        // State 2 is a running countdown: back stops it, so nothing is saved when it would end.
        screen.setLensFacing(5)
        click(R.id.home_camera_image_take_picture)
        assertEquals(2, screen.captureState)
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals("5", screen.findViewById<TextView>(R.id.home_camera_chronometer).text.toString())
        assertEquals(null, screen.captureJob)
    }
}
