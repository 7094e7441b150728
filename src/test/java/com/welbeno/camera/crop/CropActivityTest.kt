/*
 * Opens the crop screen on one 60×40 gallery picture for each of two crop types. It checks that
 * the bitmap shown has the size that type expects, and that saving closes the screen, shows the
 * saved toast and adds a row to the gallery.
 */
package com.welbeno.camera.crop

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import com.jj.camera.aesthetics.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import testsupport.GalleryProvider
import testsupport.galleryOf

/**
 * NATIVE graphics decodes and scales real pixels, so the shown bitmap's width and height are those
 * the crop actually produced.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropActivityTest {

    @Test
    fun cropsToTheShapeItsTypeNamesAndSavesIt() {
        val picture = galleryOf(60 to 40)[0]
        // Each triple is a crop type and the width and height it must show: type 1 gives 40×40,
        // type 9 gives 22×39.
        for ((type, width, height) in listOf(Triple(1, 40, 40), Triple(9, 22, 39))) {
            val crop = Robolectric.buildActivity(CropActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), CropActivity::class.java)
                    .putExtra("imageUri", picture).putExtra("crop_type", type)).setup().get()
            val shown = (crop.findViewById<ImageView>(R.id.iv_crop).drawable as BitmapDrawable).bitmap
            assertEquals(width, shown.width)
            assertEquals(height, shown.height)
            crop.findViewById<View>(R.id.tv_crop_save).performClick()
            assertTrue(crop.isFinishing)
            assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        }
        // galleryOf's one row plus one insert for each of the two saves gives 3 rows.
        assertEquals(3, GalleryProvider.paths.size)
    }
}
