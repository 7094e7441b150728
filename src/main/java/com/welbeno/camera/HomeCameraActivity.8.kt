package com.welbeno.camera

import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.camera.core.ImageCapture
import androidx.camera.view.PreviewView
import com.jj.camera.aesthetics.R
import com.welbeno.camera.base.BaseActivity
import common.util.view.applyVisibility

/**
 * Hosts the preview and a grid overlay, and resizes both to fit the grid chosen by layoutMode.
 */
open class HomeCameraActivity : BaseActivity() {

    lateinit var imageCapture: ImageCapture
    /**
     * updateCameraLayout reads this, so it must be set before that call or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var previewSize: Size
    var overlayView: View? = null
    /**
     * Only values 0 to 6 have a branch; any other value changes nothing except the image_show
     * visibility call.
     */
    var layoutMode: Int = 0
    /**
     * This one object is changed in place and reassigned to the preview on every layout switch.
     * When it is null, the size updates do nothing.
     */
    var previewLayoutParams: FrameLayout.LayoutParams? = null

    /**
     * 更新布局参数
     */
    fun updateCameraLayout() {
        // This runs before every branch, including an unmatched layoutMode.
        findViewById<ImageView>(R.id.home_camera_image_show).applyVisibility(0)
        when (layoutMode) {
            0 -> { //无边框
                // Clearing the frame first leaves no overlay behind. overlayView is not reset here
                // and still points at the removed view.
                findViewById<FrameLayout>(R.id.home_camera_frame_show).removeAllViews()
                previewLayoutParams?.width = previewSize.width
                previewLayoutParams?.height = previewSize.height
                findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = previewLayoutParams
                // layoutMark runs only in this mode, after the preview has its full size.
                layoutMark()
                // Only this mode resizes image_show, to the full preview size; other modes leave
                // its last size as it was.
                val layoutParams: ViewGroup.LayoutParams = findViewById<ImageView>(R.id.home_camera_image_show).layoutParams
                layoutParams.width = previewSize.width
                layoutParams.height = previewSize.height
                findViewById<ImageView>(R.id.home_camera_image_show).layoutParams = layoutParams
            }
            1-> { //上下1
                findViewById<FrameLayout>(R.id.home_camera_frame_show).removeAllViews()
                // No parent is passed to inflate, so the overlay root's own layout size attributes
                // are not applied; addView then gives it the frame's default params.
                overlayView = LayoutInflater.from(this).inflate(R.layout.content_camera_frame_show1, null)
                findViewById<FrameLayout>(R.id.home_camera_frame_show).addView(overlayView)
                previewLayoutParams?.width = previewSize.width
                previewLayoutParams?.height = previewSize.height / 2
                findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = previewLayoutParams
                // These params assume each cell's parent in the inflated layout is a LinearLayout.
                // The cell ids must match the layout just inflated, or findViewById returns null
                // and the cell is skipped without error.
                overlayView?.findViewById<ImageView>(R.id.frame_show_1_image_1)?.layoutParams = LinearLayout.LayoutParams(
                    previewSize.width,
                    previewSize.height / 2
                )
                overlayView?.findViewById<ImageView>(R.id.frame_show_1_image_2)?.layoutParams = LinearLayout.LayoutParams(
                    previewSize.width,
                    previewSize.height / 2
                )
            }
            2-> { //田字4
                findViewById<FrameLayout>(R.id.home_camera_frame_show).removeAllViews()
                overlayView = LayoutInflater.from(this).inflate(R.layout.content_camera_frame_show1_4, null)
                findViewById<FrameLayout>(R.id.home_camera_frame_show).addView(overlayView)
                previewLayoutParams?.width = previewSize.width / 2
                previewLayoutParams?.height = previewSize.height / 2
                findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = previewLayoutParams
                overlayView?.findViewById<ImageView>(R.id.frame_show_1_4_image_left_top)?.layoutParams = LinearLayout.LayoutParams(
                    previewSize.width / 2,
                    previewSize.height / 2
                )
                overlayView?.findViewById<ImageView>(R.id.frame_show_1_4_image_left_bottom)?.layoutParams = LinearLayout.LayoutParams(
                    previewSize.width / 2,
                    previewSize.height / 2
                )
                overlayView?.findViewById<ImageView>(R.id.frame_show_1_4_image_right_top)?.layoutParams = LinearLayout.LayoutParams(
                    previewSize.width / 2,
                    previewSize.height / 2
                )
                overlayView?.findViewById<ImageView>(R.id.frame_show_1_4_image_right_bottom)?.layoutParams = LinearLayout.LayoutParams(
                    previewSize.width / 2,
                    previewSize.height / 2
                )
            }
            3-> { //左右2
                findViewById<FrameLayout>(R.id.home_camera_frame_show).removeAllViews()
                overlayView = LayoutInflater.from(this).inflate(R.layout.content_camera_frame_show2, null)
                findViewById<FrameLayout>(R.id.home_camera_frame_show).addView(overlayView)
                previewLayoutParams?.width = previewSize.width / 2
                previewLayoutParams?.height = previewSize.height
                findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = previewLayoutParams
                overlayView?.findViewById<ImageView>(R.id.frame_show_2_image_left)?.layoutParams = LinearLayout.LayoutParams(
                    previewSize.width / 2,
                    previewSize.height
                )
                overlayView?.findViewById<ImageView>(R.id.frame_show_2_image_right)?.layoutParams = LinearLayout.LayoutParams(
                    previewSize.width / 2,
                    previewSize.height
                )
            }
            4-> { //上中下3
                findViewById<FrameLayout>(R.id.home_camera_frame_show).removeAllViews()
                overlayView = LayoutInflater.from(this).inflate(R.layout.content_camera_frame_show3, null)
                findViewById<FrameLayout>(R.id.home_camera_frame_show).addView(overlayView)
                previewLayoutParams?.width = previewSize.width
                previewLayoutParams?.height = previewSize.height / 3
                findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = previewLayoutParams
                overlayView?.findViewById<ImageView>(R.id.frame_show_3_image_top)?.layoutParams = LinearLayout.LayoutParams(
                    previewSize.width,
                    previewSize.height / 3
                )
                overlayView?.findViewById<ImageView>(R.id.frame_show_3_image_center)?.layoutParams = LinearLayout.LayoutParams(
                    previewSize.width,
                    previewSize.height / 3
                )
                overlayView?.findViewById<ImageView>(R.id.frame_show_3_image_bottom)?.layoutParams = LinearLayout.LayoutParams(
                    previewSize.width,
                    previewSize.height / 3
                )
            }
            5-> { //上左右3
                findViewById<FrameLayout>(R.id.home_camera_frame_show).removeAllViews()
                overlayView = LayoutInflater.from(this).inflate(R.layout.content_camera_frame_show3_3, null)
                findViewById<FrameLayout>(R.id.home_camera_frame_show).addView(overlayView)
                // The preview takes the size of the full-width top cell. The two cells below it
                // are half as wide.
                previewLayoutParams?.width = previewSize.width
                previewLayoutParams?.height = previewSize.height / 2
                findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = previewLayoutParams
                overlayView?.findViewById<ImageView>(R.id.frame_show_3_3_image_top)?.layoutParams = LinearLayout.LayoutParams(
                    previewSize.width,
                    previewSize.height / 2
                )
                overlayView?.findViewById<ImageView>(R.id.frame_show_3_3_image_left)?.layoutParams = LinearLayout.LayoutParams(
                    previewSize.width / 2,
                    previewSize.height / 2
                )
                overlayView?.findViewById<ImageView>(R.id.frame_show_3_3_image_right)?.layoutParams = LinearLayout.LayoutParams(
                    previewSize.width / 2,
                    previewSize.height / 2
                )
            }
            6-> { //田字6
                findViewById<FrameLayout>(R.id.home_camera_frame_show).removeAllViews()
                overlayView = LayoutInflater.from(this).inflate(R.layout.content_camera_frame_show2_3, null)
                findViewById<FrameLayout>(R.id.home_camera_frame_show).addView(overlayView)
                // Two columns by three rows: the preview and all six cells are one sixth of the
                // preview area.
                previewLayoutParams?.width = previewSize.width / 2
                previewLayoutParams?.height = previewSize.height / 3
                findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = previewLayoutParams
                overlayView?.findViewById<ImageView>(R.id.frame_show_2_3_image_left_top)?.layoutParams = LinearLayout.LayoutParams(
                    previewSize.width / 2,
                    previewSize.height / 3
                )
                overlayView?.findViewById<ImageView>(R.id.frame_show_2_3_image_left_center)?.layoutParams = LinearLayout.LayoutParams(
                    previewSize.width / 2,
                    previewSize.height / 3
                )
                overlayView?.findViewById<ImageView>(R.id.frame_show_2_3_image_left_bottom)?.layoutParams = LinearLayout.LayoutParams(
                    previewSize.width / 2,
                    previewSize.height / 3
                )
                overlayView?.findViewById<ImageView>(R.id.frame_show_2_3_image_right_top)?.layoutParams = LinearLayout.LayoutParams(
                    previewSize.width / 2,
                    previewSize.height / 3
                )
                overlayView?.findViewById<ImageView>(R.id.frame_show_2_3_image_right_center)?.layoutParams = LinearLayout.LayoutParams(
                    previewSize.width / 2,
                    previewSize.height / 3
                )
                overlayView?.findViewById<ImageView>(R.id.frame_show_2_3_image_right_bottom)?.layoutParams = LinearLayout.LayoutParams(
                    previewSize.width / 2,
                    previewSize.height / 3
                )
            }
        }
    }

}
