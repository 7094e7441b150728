package com.welbeno.camera

import android.widget.ImageView
import androidx.camera.view.PreviewView
import com.jj.camera.aesthetics.R

/**
 * Run after the continuous-shooting countdown: on the main thread, puts the preview's current
 * picture in the shot view and hands that view to saveScreenshot, which adds the watermark layer
 * and saves it to the album.
 */
class ScreenshotTask(private val activity: HomeCameraActivity) {
    init {
        activity.runOnUiThread {
            val shot = activity.findViewById<ImageView>(R.id.home_camera_image_show)
            shot.setImageBitmap(activity.findViewById<PreviewView>(R.id.home_camera_previewView).bitmap)
            activity.saveScreenshot(activity.imageUri, shot)
        }
    }
}
