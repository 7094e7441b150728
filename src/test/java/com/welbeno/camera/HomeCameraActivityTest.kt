/*
 * Exercises the home camera screen through an ActivityController, so tests can pause and resume it
 * as well as tap its controls. Setup installs host cameras, builds the activity and waits for its
 * capture use case to bind. The provider it keeps serves the isBound checks and the shutDown hook.
 * Taps go through click, which waits past the controls' tap interval and then idles the main
 * looper so posted work lands before the asserts. Tests cover preview sizing per ratio, lens
 * switching, single and continuous capture, back handling per capture state, jigsaw templates,
 * watermarks and the location lookup that fills a watermark.
 */
package com.welbeno.camera

import android.Manifest
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import app.common.storage.PermissionUtils
import app.feature.common.LocationHelper
import app.feature.common.SpUtils
import com.common.entity.CityInfo
import com.welbeno.camera.dialog.CameraModeDialog
import common.ui.util.DensityUtils
import common.widget.core.dialog.popup.LocationDialog
import java.util.Locale
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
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
import testsupport.awaitBound
import testsupport.installCameras
import testsupport.shutDown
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
        // The controller is kept, not just the activity, because the first test pauses and resumes
        // through it.
        controller = Robolectric.buildActivity(HomeCameraActivity::class.java).setup()
        screen = controller.get()
        provider = awaitBound { screen.imageCapture }
    }

    @After
    fun closeCameraX() = shutDown(provider)

    private fun click(id: Int) {
        // The controls ignore a second tap within their interval.
        Thread.sleep(150)
        screen.findViewById<View>(id).performClick()
        // Idling runs only what the click posted to the main thread. Work off that thread, such as
        // camera rebinding, still needs waitUntil.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun previewHeight() = screen.findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams.height

    private fun lensFacing() = screen.imageCapture!!.camera!!.cameraInfo.lensFacing

    @Test
    fun openingSizesThePreviewAndBindsTheCameraUntilPaused() {
        val width = screen.getScreenWidth()
        assertEquals(width, screen.findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams.width)
        // The default preview is width times 16/9 truncated. For example, a 1080 px wide screen
        // gives 1919, since 1080 × 1.7777777777 is just under 1920.
        assertEquals((1.7777777777 * width).toInt(), previewHeight())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.home_camera_image_take_picture).visibility)
        controller.pause()
        // Pausing must unbind the capture use case at once. Resume binds it again only eventually,
        // hence the wait.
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
            // Each ratio change rebinds the camera, and imageCapture can be null in between, so
            // the wait checks for null before isBound.
            waitUntil { screen.imageCapture != null && provider.isBound(screen.imageCapture!!) }
        }

        // With the camera permission revoked, one more tap still moves the label on to full. The
        // only permission then requested is the camera one.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA)
        click(R.id.home_camera_image_proportion)
        assertEquals("full", label.text.toString())
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).lastRequestedPermission.requestedPermissions.single())
    }

    @Test
    fun theSwitchControlSwapsTheLens() {
        // Unlike the comic screen, the home screen starts on the back lens.
        assertEquals(CameraSelector.LENS_FACING_BACK, lensFacing())
        click(R.id.home_camera_image_switch)
        waitUntil { provider.isBound(screen.imageCapture!!) && lensFacing() == CameraSelector.LENS_FACING_FRONT }
        // The two-second pause separates the second switch tap from the first by far more than the
        // 150 ms that click waits.
        Thread.sleep(2000)
        click(R.id.home_camera_image_switch)
        waitUntil { provider.isBound(screen.imageCapture!!) && lensFacing() == CameraSelector.LENS_FACING_BACK }
    }

    @Test
    fun theShutterInSingleModeAsksTheCameraForOnePicture() {
        // Counts the cache folder before the tap. One more .jpg than that count shows the single
        // shot created its target file.
        val before = screen.externalCacheDir!!.listFiles()!!.size
        click(R.id.home_camera_image_take_picture)
        // The picture goes to a new file; the host's camera delivers no frames, so the capture
        // itself does not complete here.
        assertEquals(before + 1, screen.externalCacheDir!!.listFiles()!!.count { it.name.endsWith(".jpg") })
        // Single mode starts no countdown, so captureState stays 0 and the cancel control stays
        // hidden.
        assertEquals(0, screen.captureState)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.home_camera_image_cancel).visibility)
    }

    @Test
    fun backInEachCaptureStateDoesWhatItSays() {
        // States 0, 1 and 3 each get a fresh activity. In each, back resets captureState to 0 and
        // finishes the screen.
        for (state in listOf(0, 1, 3)) {
            val other = Robolectric.buildActivity(HomeCameraActivity::class.java).setup().get()
            other.captureState = state
            other.onBackPressed()
            assertEquals(0, other.captureState)
            assertTrue(other.isFinishing)
        }
        // State 2 is a running countdown: back stops it, so nothing is saved when it would end.
        screen.continuousShots = 5
        click(R.id.home_camera_image_take_picture)
        assertEquals(2, screen.captureState)
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
        // Six seconds of looper time run past the five-second countdown. The chronometer still
        // reads 5 and captureJob is null, so nothing ticked on after back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals("5", screen.findViewById<TextView>(R.id.home_camera_chronometer).text.toString())
        assertEquals(null, screen.captureJob)
    }

    /**
     * Index 1 of compoundDrawables is the top drawable, so this yields the resource id of the icon
     * above the text.
     */
    private fun topIcon(id: Int) = shadowOf(screen.findViewById<TextView>(id).compoundDrawables[1]).createdFromResId

    private fun visibility(id: Int) = screen.findViewById<View>(id).visibility

    /**
     * A save to the album shows as a recorded content resolver insert whose RELATIVE_PATH is
     * "DCIM/" plus the app name.
     */
    private fun savedToAlbum(): Boolean = shadowOf(screen.contentResolver).insertStatements.any {
        it.contentValues.getAsString(MediaStore.Images.Media.RELATIVE_PATH) == "DCIM/" + screen.getString(R.string.app_name)
    }

    @Test
    fun jigsawTemplatesAndTheirReturn() {
        click(R.id.home_camera_image_jigsaw)
        // Entering jigsaw sets layoutMode to 1, which matches tv_grid_1 being selected in the
        // picker opened next. It also hides the watermark and location controls.
        assertEquals(1, screen.layoutMode)
        assertEquals(View.VISIBLE, visibility(R.id.home_camera_image_palaces))
        assertEquals(View.VISIBLE, visibility(R.id.home_camera_jigsaw_return))
        assertEquals(View.GONE, visibility(R.id.ll_shuiyin))
        assertEquals(View.GONE, visibility(R.id.ll_weizhi))
        assertEquals(R.mipmap.icon_jigsaw_on, topIcon(R.id.home_camera_image_jigsaw))

        click(R.id.home_camera_image_palaces)
        // The template picker is a popup window, so it is read from the application shadow rather
        // than from ShadowDialog.
        val picker = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!
        assertTrue(picker.isShowing)
        assertTrue(picker.contentView.findViewById<View>(R.id.tv_grid_1).isSelected)
        val width = screen.getScreenWidth()
        // Width and height are read before choosing a template, because that choice resizes the
        // preview.
        val height = screen.previewSize.height
        picker.contentView.findViewById<View>(R.id.tv_grid_6).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(6, screen.layoutMode)
        // Six cells shrink the preview to half the width and a third of the height. For example,
        // 1080 by 1920 becomes 540 by 640.
        assertEquals(width / 2, screen.findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams.width)
        assertEquals(height / 3, previewHeight())
        // The overlay placed over the preview for the grid carries the mode_work id.
        assertEquals(R.id.mode_work, screen.overlayView!!.id)
        assertEquals(R.mipmap.icon_template_6, topIcon(R.id.home_camera_image_palaces))

        // Upload, after the storage permission, saves the whole grid as one picture and brings
        // back the preview and the shutter, which the sixth shot hides (the host's camera takes none).
        screen.findViewById<View>(R.id.home_camera_previewView).visibility = View.GONE
        screen.findViewById<View>(R.id.home_camera_image_take_picture).visibility = View.GONE
        // Storage permission is granted ahead of upload, so the save runs without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PermissionUtils.storagePermissions())
        click(R.id.home_camera_image_upload)
        waitUntil { savedToAlbum() }
        waitUntil { ShadowToast.getTextOfLatestToast() == "已保存到相册" }
        // Idling 200 ms lets delayed main-thread work run before the wait for the preview to come
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        waitUntil { visibility(R.id.home_camera_previewView) == View.VISIBLE }
        assertEquals(View.VISIBLE, visibility(R.id.home_camera_image_take_picture))

        // Return brings the camera back; jigsaw return leaves jigsaw mode.
        click(R.id.home_camera_image_return)
        waitUntil { provider.isBound(screen.imageCapture!!) }
        assertEquals(View.VISIBLE, visibility(R.id.home_camera_previewView))
        click(R.id.home_camera_jigsaw_return)
        // Leaving jigsaw puts layoutMode back to 0 and removes every view the grid added to the
        // show frame.
        assertEquals(0, screen.layoutMode)
        assertEquals(View.GONE, visibility(R.id.home_camera_jigsaw_return))
        assertEquals(View.VISIBLE, visibility(R.id.ll_shuiyin))
        assertEquals(0, screen.findViewById<FrameLayout>(R.id.home_camera_frame_show).childCount)
    }

    @Test
    fun continuousShootingCountsDownAndSaves() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PermissionUtils.storagePermissions())
        val tip = screen.findViewById<TextView>(R.id.home_camera_tip_continuous_model)
        // Taps step the shot count 5, 10, 1, each with its own top icon and tip text. Single shot
        // leaves the tip empty. The 400 ms sleeps space the taps beyond click's own wait.
        for ((count, icon, text) in listOf(Triple(5, R.mipmap.icon_continuous_5, "5张连拍模式"), Triple(10, R.mipmap.icon_continuous_10, "10张连拍模式"), Triple(1, R.mipmap.icon_continuous_1, ""))) {
            Thread.sleep(400)
            click(R.id.home_camera_image_continuous)
            assertEquals(count, screen.continuousShots)
            assertEquals(icon, topIcon(R.id.home_camera_image_continuous))
            assertEquals(text, tip.text.toString())
        }
        Thread.sleep(400)
        // One more tap from 1 goes back to 5 shots, which the chronometer then shows as the
        // shutter starts the countdown.
        click(R.id.home_camera_image_continuous)
        click(R.id.home_camera_image_take_picture)
        assertEquals(View.GONE, visibility(R.id.home_camera_image_take_picture))
        assertEquals(View.VISIBLE, visibility(R.id.home_camera_image_cancel))
        assertEquals("5", screen.findViewById<TextView>(R.id.home_camera_chronometer).text.toString())
        // Five seconds of looper time run the whole countdown. The burst is then saved to the
        // album and the chronometer hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        waitUntil { savedToAlbum() && ShadowToast.getTextOfLatestToast() == "已保存到相册" }
        assertEquals(View.GONE, visibility(R.id.home_camera_chronometer))

        // Cancel stops a countdown and saves; closing the tip ends continuous mode.
        ShadowToast.reset()
        click(R.id.home_camera_image_take_picture)
        click(R.id.home_camera_image_cancel)
        waitUntil { ShadowToast.getTextOfLatestToast() == "已保存到相册" }
        click(R.id.home_camera_tip_close)
        // Closing the tip ends continuous mode: shots return to 1, the tip hides and the watermark
        // control shows again.
        assertEquals(1, screen.continuousShots)
        assertEquals(View.GONE, visibility(R.id.home_camera_tip_continuous))
        assertEquals(View.VISIBLE, visibility(R.id.ll_shuiyin))
    }

    /**
     * Opens the watermark dialog and taps the type-th entry, counted from 1, in its marks row. It
     * checks the dialog closed and returns the first view in the mark frame.
     */
    private fun chooseWatermark(type: Int): View {
        // The watermark control ignores taps within 2 s of the last.
        Thread.sleep(2000)
        click(R.id.ll_shuiyin)
        val picker = ShadowDialog.getLatestDialog() as CameraModeDialog
        assertTrue(picker.isShowing)
        picker.findViewById<ViewGroup>(R.id.ll_mode_marks)!!.getChildAt(type - 1).performClick()
        assertFalse(picker.isShowing)
        return screen.findViewById<FrameLayout>(R.id.home_camera_mark).getChildAt(0)
    }

    @Test
    fun aWatermarkIsLaidDraggedKeptAndCleared() {
        val mark = chooseWatermark(2)
        val params = mark.layoutParams as FrameLayout.LayoutParams
        // A new mark sits 20 dp from the left, with its bottom on the preview's bottom edge.
        assertEquals(DensityUtils.dp2px(screen, 20), params.leftMargin)
        assertEquals(previewHeight() - mark.measuredHeight, params.topMargin)

        // A drag from (100, 300) to (130, 100) shifts the margins by the raw deltas: 30 px right
        // and 200 px up.
        mark.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 300f, 0))
        mark.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 130f, 100f, 0))
        val moved = mark.layoutParams as FrameLayout.LayoutParams
        assertEquals(DensityUtils.dp2px(screen, 20) + 30, moved.leftMargin)
        assertEquals(previewHeight() - mark.measuredHeight - 200, moved.topMargin)
        // Chosen again, it comes back where it was left.
        val again = chooseWatermark(2).layoutParams as FrameLayout.LayoutParams
        assertEquals(moved.leftMargin, again.leftMargin)
        assertEquals(moved.topMargin, again.topMargin)

        Thread.sleep(2000)
        click(R.id.ll_shuiyin)
        (ShadowDialog.getLatestDialog() as CameraModeDialog).findViewById<View>(R.id.tv_mode_clear)!!.performClick()
        assertEquals(0, screen.findViewById<FrameLayout>(R.id.home_camera_mark).childCount)
        // Clearing removes the mark from the frame and leaves the screen's callback null.
        assertEquals(null, screen.callback)
    }

    /**
     * Makes GPS report a fix at the given coordinates and the geocoder answer with one address for
     * that city and place. The location client's own manager and geocoder are used, so the
     * screen's lookup sees these values.
     */
    private fun deviceAt(latitude: Double, longitude: Double, city: String, place: String) {
        val client = LocationHelper.instance.mLocationClient
        shadowOf(client.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(client.locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { this.latitude = latitude; this.longitude = longitude; time = 1 })
        shadowOf(client.geocoder).setFromLocation(listOf(Address(Locale.CHINA).apply {
            adminArea = "广东省"; locality = city; subLocality = "南山区"; thoroughfare = place; postalCode = "518000"
            this.latitude = latitude; this.longitude = longitude
        }))
    }

    @Test
    fun theLocationGoesIntoTheWatermark() {
        // Without a watermark the location dialog explains what to do.
        click(R.id.ll_weizhi_nom)
        // When no watermark is chosen, the location control opens a LocationDialog.
        assertTrue(ShadowDialog.getLatestDialog() is LocationDialog)

        val mark = chooseWatermark(1)
        // A freshly chosen type 1 mark shows its default name until a location arrives.
        assertEquals("我在这里", mark.findViewById<TextView>(R.id.corner_item_name).text.toString())
        deviceAt(22.54, 113.93, "深圳市", "科技园")
        Thread.sleep(2000)
        click(R.id.ll_weizhi_nom)
        // With a watermark, the first tap asks for fine location. The result is then delivered by
        // hand with request code 3 and both entries granted (0 is PERMISSION_GRANTED).
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(screen).lastRequestedPermission.requestedPermissions[0])
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PermissionUtils.getLocationPermissions())
        screen.onRequestPermissionsResult(3, PermissionUtils.getLocationPermissions(), intArrayOf(0, 0))
        waitUntil { SpUtils.getString("location_city_aoiname").isNotEmpty() }
        // The lookup stores city and place joined by a middle dot, plus latitude and longitude as
        // text, in SpUtils. The shown mark's name takes the same joined text.
        assertEquals("深圳市·科技园", SpUtils.getString("location_city_aoiname"))
        assertEquals("22.54", SpUtils.getString("location_city_latitude"))
        assertEquals("113.93", SpUtils.getString("location_city_longitude"))
        val shown = screen.findViewById<FrameLayout>(R.id.home_camera_mark).getChildAt(0)
        assertEquals("深圳市·科技园", shown.findViewById<TextView>(R.id.corner_item_name).text.toString())
    }

    @Test
    fun withoutAFixTheLocationControlSaysWhy() {
        chooseWatermark(1)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PermissionUtils.getLocationPermissions())
        val client = LocationHelper.instance.mLocationClient
        // Clearing every provider's last fix and reporting no active network makes the lookup
        // fail. The control then answers with the connect-to-network toast.
        for (provider in client.locationManager.allProviders) shadowOf(client.locationManager).setLastKnownLocation(provider, null)
        val connectivity = screen.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setDefaultNetworkActive(false)
        shadowOf(connectivity).setActiveNetworkInfo(null)
        click(R.id.ll_weizhi_nom)
        waitUntil { ShadowToast.getTextOfLatestToast() == "请连接网络" }
    }

    @Test
    fun hongKongAndMacauGetTheirFixedCodes() {
        // Each special region comes back with state 1, its fixed code and the geocoder's city
        // name, even with an empty place.
        for ((city, code) in listOf("香港特别行政区" to "810000", "澳门特别行政区" to "820000")) {
            deviceAt(22.3, 114.2, city, "")
            var fix: CityInfo? = null
            // Calls startLocation on the helper directly, capturing the callback's result in fix
            // and waiting for it.
            LocationHelper.instance.startLocation(object : LocationHelper.LocationCallback {
                override fun onLocation(data: CityInfo) { fix = data }
            })
            waitUntil { fix != null }
            assertEquals(1, fix!!.state)
            assertEquals(code, fix!!.code)
            assertEquals(city, fix!!.city)
        }
    }
}
