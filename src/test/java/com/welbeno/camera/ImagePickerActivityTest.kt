/*
 * Tests the image picker screen over a gallery built by galleryOf, with storage permission granted
 * before each test. open passes the picker type and whether the picker was reached from the
 * camera. cell lays the list out at 1080 by 1920 so view holders exist, then returns one child
 * view of a row. The tests cover single selection with newest-first ordering, paths with extra
 * dots, the crop route for type 12, and the take-photo cell. That cell asks for the camera
 * permission, opens the comic camera and selects the picture that comes back.
 */
package com.welbeno.camera

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.common.storage.PermissionUtils
import com.jj.camera.aesthetics.R
import com.welbeno.camera.crop.CropActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import testsupport.galleryOf
import testsupport.GalleryProvider
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImagePickerActivityTest {
    private lateinit var paths: List<String>

    @Before
    fun gallery() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PermissionUtils.storagePermissions())
        // Two pictures, 60 by 40 and 40 by 60. As the listing below shows, paths[1] is treated as
        // the newer one.
        paths = galleryOf(60 to 40, 40 to 60)
    }

    private fun open(type: Int, fromCamera: Boolean = false) = Robolectric.buildActivity(ImagePickerActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), ImagePickerActivity::class.java)
            .putExtra("type", type).putExtra("isCameraToGallery", fromCamera)).setup().get()

    private fun ImagePickerActivity.cell(position: Int, id: Int): View {
        val list = findViewById<RecyclerView>(R.id.rv)
        // Without measure and layout the RecyclerView binds no holders, so
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)
    }

    private fun ImagePickerActivity.sure() {
        Thread.sleep(100)
        findViewById<View>(R.id.tv_sure).performClick()
    }

    @Test
    fun picksOnePictureNewestFirstForTheEffect() {
        val picker = open(2)
        // Position 0 is the take-photo cell with an empty url, followed by the pictures newest
        // first.
        assertEquals(listOf("", paths[1], paths[0]), picker.photoAdapter!!.data.map { it.url })
        picker.sure()
        // Confirming with nothing picked shows the no-photo toast and starts nothing.
        assertEquals("未选择照片", ShadowToast.getTextOfLatestToast())

        picker.cell(2, R.id.iv_image).performClick()
        // Only one picture stays selected: tapping a second replaces the first, and tapping the
        // selected one again clears the selection.
        picker.cell(1, R.id.iv_image).performClick()
        assertEquals(listOf(paths[1]), picker.selectedPaths)
        assertEquals(View.VISIBLE, picker.cell(1, R.id.iv_photo_selected).visibility)
        assertEquals(View.INVISIBLE, picker.cell(2, R.id.iv_photo_selected).visibility)
        picker.cell(1, R.id.iv_image).performClick()
        assertTrue(picker.selectedPaths.isEmpty())

        picker.cell(2, R.id.iv_image).performClick()
        // The two-second pause spaces this confirm tap well apart from the earlier one.
        Thread.sleep(2000)
        picker.sure()
        val effect = shadowOf(picker).nextStartedActivity
        assertEquals(ImageEffectActivity::class.java.name, effect.component!!.className)
        assertEquals(2, effect.getIntExtra("type", 0))
        // Type 2 passes the chosen path under imageUri to ImageEffectActivity, with the same type,
        // and closes the picker.
        assertEquals(paths[0], effect.getStringExtra("imageUri"))
        assertTrue(picker.isFinishing)
    }

    @Test
    fun aPictureWithDotsInItsPathIsListed() {
        // Both the folder and the file name carry extra dots. The copy appended to
        // GalleryProvider.paths must still be listed at position 1, right after the take-photo
        // cell.
        val dotted = File(Files.createTempDirectory("album.2024").toFile(), "trip.day1.jpg")
        File(paths[0]).copyTo(dotted)
        GalleryProvider.paths.add(dotted.path)
        assertEquals(dotted.path, open(2).photoAdapter!!.data[1].url)
    }

    @Test
    fun type12OpensTheCropForNineBySixteen() {
        val picker = open(12)
        picker.cell(1, R.id.iv_image).performClick()
        picker.sure()
        val crop = shadowOf(picker).nextStartedActivity
        assertEquals(CropActivity::class.java.name, crop.component!!.className)
        // Type 12 routes to CropActivity with crop_type 9 instead of to the effect screen.
        assertEquals(9, crop.getIntExtra("crop_type", 0))
    }

    /**
     * Collects every String posted on the default EventBus while it is registered.
     */
    class Messages {
        val received = mutableListOf<String>()
        @Subscribe fun on(message: String) { received.add(message) }
    }

    @Test
    fun theTakePhotoCellOpensTheCameraAndSelectsItsPicture() {
        val messages = Messages()
        EventBus.getDefault().register(messages)
        val picker = open(1, fromCamera = true)
        picker.cell(0, R.id.tv_more).performClick()
        assertEquals(Manifest.permission.CAMERA, shadowOf(picker).lastRequestedPermission.requestedPermissions.single())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // Request code 1 with a granted result starts the comic camera for a result, with isTake
        // set. That launch posts "111", the event that finishes an open comic camera.
        picker.onRequestPermissionsResult(1, arrayOf(Manifest.permission.CAMERA), intArrayOf(0))
        val camera = shadowOf(picker).nextStartedActivityForResult
        assertEquals(ComicCameraActivity::class.java.name, camera.intent.component!!.className)
        assertTrue(camera.intent.getBooleanExtra("isTake", false))
        assertEquals(listOf("111"), messages.received)

        // The new picture is added to the gallery before the result arrives, so the reload can
        // list it.
        val taken = galleryOf(50 to 50)[0].also { GalleryProvider.paths = (paths + it).toMutableList() }
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("imageUri", taken))
        assertEquals(listOf(taken), picker.selectedPaths)
        // Idling a second lets the list reload, putting the new picture first after the take-photo
        // cell.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(taken, picker.photoAdapter!!.data[1].url)
        picker.sure()
        assertEquals(taken, shadowOf(picker).nextStartedActivity.getStringExtra("imageUri"))
        // By the time confirm has been tapped, "111" has been posted a second time.
        assertEquals(listOf("111", "111"), messages.received)
        // Unregistering keeps this collector from outliving the test on the shared default bus.
        EventBus.getDefault().unregister(messages)
    }
}
