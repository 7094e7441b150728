/*
 * Tests ChoosePictureActivity and PuzzleActivity over a gallery that galleryOf builds from
 * width-by-height pairs. The grid lists the pictures in reverse of galleryOf order, and checking a
 * picture adds it to the strip and raises the count. Decode and size checks reject some pictures,
 * and the puzzle needs between 2 and 6. PuzzleActivity stacks the chosen pictures and saves the
 * result. Native graphics mode makes bitmap decoding real, which the size and join checks depend
 * on.
 */
package com.welbeno.camera

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.storage.PermissionUtils
import com.jj.camera.aesthetics.R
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.GalleryProvider
import testsupport.galleryOf
import testsupport.waitUntil
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChoosePictureActivityTest {
    /**
     * Kept in galleryOf order, while the grid shows them reversed, so grid position i holds
     * paths[8 - i].
     */
    private lateinit var paths: List<String>

    @Before
    fun gallery() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PermissionUtils.storagePermissions())
        // Nine pictures. The eighth, 10 by 3001, is the one expected to be rejected as too large,
        // and the first test overwrites the last one with text so it cannot decode.
        paths = galleryOf(60 to 40, 40 to 60, 50 to 50, 30 to 30, 20 to 20, 25 to 25, 20 to 10, 10 to 3001, 40 to 40)
    }

    /**
     * Lays the list out again before each lookup, so the rows reflect the latest changes and have
     * holders.
     */
    private fun RecyclerView.at(position: Int, id: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        return findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)
    }

    @Test
    fun checksPicturesIntoTheStripAndStartsThePuzzle() {
        // Grid position 0 now holds text and must fail to decode.
        File(paths[8]).writeText("not a picture")
        val screen = Robolectric.buildActivity(ChoosePictureActivity::class.java).setup().get()
        val grid = screen.findViewById<RecyclerView>(R.id.choose_picture_recycler_list)
        val strip = screen.findViewById<RecyclerView>(R.id.choose_picture_recycler_checked)
        val count = screen.findViewById<TextView>(R.id.choose_picture_selected_quantity)
        val start = screen.findViewById<View>(R.id.choose_picture_start_puzzle)
        assertEquals(paths.reversed(), screen.imageAdapter!!.data.map { it.url })

        grid.at(0, R.id.choose_picture_check_button).performClick()
        assertEquals("该图片显示错误，请选择其他图片", ShadowToast.getTextOfLatestToast())
        grid.at(1, R.id.choose_picture_check_button).performClick()
        assertEquals("该图片过大，请选择其他图片", ShadowToast.getTextOfLatestToast())

        // Tapping the same picture again unchecks it, taking the count from 1 back to 0.
        grid.at(2, R.id.choose_picture_check_button).performClick()
        assertTrue(grid.at(2, R.id.choose_picture_check_button).isSelected)
        assertEquals("1", count.text.toString())
        start.performClick()
        assertEquals("请选择至少2张图片", ShadowToast.getTextOfLatestToast())
        grid.at(2, R.id.choose_picture_check_button).performClick()
        assertEquals("0", count.text.toString())

        // Positions 2 to 8 make seven checks, one more than the six the start control allows.
        for (i in 2..8) grid.at(i, R.id.choose_picture_check_button).performClick()
        assertEquals("7", count.text.toString())
        Thread.sleep(2100)
        start.performClick()
        assertEquals("图片不能超过6张", ShadowToast.getTextOfLatestToast())
        // The strip's delete unchecks the picture.
        strip.at(0, R.id.tv_checked_delete).performClick()
        // Strip position 0 is grid position 2, the first one checked. Deleting it leaves paths[0]
        // to paths[5] checked, listed in grid order.
        assertEquals(false, screen.imageAdapter!!.data[2].isChecked)
        assertEquals("6", count.text.toString())
        assertEquals(paths.subList(0, 6).reversed(), screen.selectedUris)

        Thread.sleep(2100)
        start.performClick()
        // A dialog shows while the launch is pending. The launch comes later, hence the polling.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        waitUntil { shadowOf(screen).peekNextStartedActivityForResult() != null }
        val puzzle = shadowOf(screen).nextStartedActivityForResult
        assertEquals(PuzzleActivity::class.java.name, puzzle.intent.component!!.className)
        assertEquals(screen.selectedUris, puzzle.intent.getStringArrayListExtra("imageUriList"))
        // A RESULT_OK from the puzzle finishes the chooser.
        shadowOf(screen).receiveResult(puzzle.intent, Activity.RESULT_OK, null)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aReturnKeepsTheSelectionAndADeletedPictureLeavesTheStrip() {
        val controller = Robolectric.buildActivity(ChoosePictureActivity::class.java).setup()
        val screen = controller.get()
        val grid = screen.findViewById<RecyclerView>(R.id.choose_picture_recycler_list)
        // Checks grid positions 2 and 3, which are paths[6] and paths[5]. Then paths[6] is deleted
        // from disk before the restart.
        grid.at(2, R.id.choose_picture_check_button).performClick()
        grid.at(3, R.id.choose_picture_check_button).performClick()
        File(paths[6]).delete()
        // The restart cycle reloads the gallery, and the checked state must survive it.
        controller.pause().stop().restart().start().resume()

        // After the reload paths[6] is gone from the grid, so position 2 now holds paths[5], still
        // checked. Unchecking it leaves only the deleted paths[6] selected.
        assertTrue(grid.at(2, R.id.choose_picture_check_button).isSelected)
        grid.at(2, R.id.choose_picture_check_button).performClick()
        assertEquals(listOf(paths[6]), screen.selectedUris)
        // The deleted file stays in the strip until its delete control removes it.
        screen.findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).at(0, R.id.tv_checked_delete).performClick()
        assertTrue(screen.selectedUris.isEmpty())
        assertEquals("0", screen.findViewById<TextView>(R.id.choose_picture_selected_quantity).text.toString())
    }

    @Test
    fun thePuzzleJoinsThePicturesAndSavesThem() {
        // paths[0] is 60 by 40 and paths[3] is 30 by 30.
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), PuzzleActivity::class.java)
            .putStringArrayListExtra("imageUriList", arrayListOf(paths[0], paths[3]))
        val controller = Robolectric.buildActivity(PuzzleActivity::class.java, intent).setup()
        val puzzle = controller.get()
        val joined = (puzzle.findViewById<android.widget.ImageView>(R.id.iv_puzzle).drawable as android.graphics.drawable.BitmapDrawable).bitmap
        // Both are drawn at width 30: 60 by 40 halves to 30 by 20 and is stacked with the 30 by 30
        // picture, giving a height of 20 + 30.
        assertEquals(30, joined.width)
        assertEquals(20 + 30, joined.height)
        puzzle.findViewById<View>(R.id.tv_puzzle_save).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(puzzle).resultCode)
        assertTrue(puzzle.isFinishing)
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        // Saving adds at least one picture to the gallery provider.
        assertTrue(GalleryProvider.paths.size > paths.size)
    }
}
