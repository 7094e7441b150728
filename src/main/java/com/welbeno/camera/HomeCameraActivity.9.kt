package com.welbeno.camera

import android.util.Size
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.camera.core.ImageCapture
import androidx.camera.view.PreviewView
import com.welbeno.camera.base.BaseActivity
import com.jj.camera.aesthetics.R
import util.view.view.ViewUtils

class HomeCameraActivity : BaseActivity() {
    @JvmField
    var previewSize: Size? = null
    @JvmField
    var imageCapture: ImageCapture? = null

    @JvmField
    var previewLayoutParams: FrameLayout.LayoutParams? = null

    @JvmField
    var overlayView: View? = null

    /**
     * Starts at -1; every layout mode from 1 to 6 resets it to NONE_PIC.
     */
    @JvmField
    var captureState = -1

    /**
     * Stays at -1 until a mode is chosen; -1 and any value outside 0..6 leave the screen
     * unchanged.
     */
    @JvmField
    var layoutMode = -1

    /**
     * Read layoutMode before calling. Modes 1 to 6 throw unless overlayView is set and holds every
     * image id listed for that mode.
     */
    fun applyLayoutState() {
        when (layoutMode) {
            0 -> {
                // Mode 0 only reveals the image view; it leaves captureState and the preview
                // layout untouched.
                ViewUtils.setVisibility(findCachedView(R.id.home_camera_image_show) as ImageView, View.VISIBLE)
            }
            1 -> {
                captureState = NONE_PIC
                
                // If overlayView is null or lacks the id, the cast of the null result to ImageView
                // throws instead of skipping.
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.cutom_popup_view_firstIv) as ImageView,
                    View.VISIBLE
                )
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.cutom_popup_view_secondIv) as ImageView,
                    View.VISIBLE
                )
                // These safe calls do nothing while previewLayoutParams is null.
                previewLayoutParams?.gravity = Gravity.TOP
                previewLayoutParams?.topMargin = 0
            }
            2 -> {
                captureState = NONE_PIC
                
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.cutom_popup_view_left_first_iv) as ImageView,
                    View.VISIBLE
                )
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.cutom_popup_view_left_secondIv) as ImageView,
                    View.VISIBLE
                )
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.cutom_popup_view_left_thirdIv) as ImageView,
                    View.VISIBLE
                )
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.cutom_popup_view_left_forthIv) as ImageView,
                    View.VISIBLE
                )
                previewLayoutParams?.gravity = Gravity.START or Gravity.TOP
                previewLayoutParams?.topMargin = 0
            }
            3 -> {
                captureState = NONE_PIC
                
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.cutom_popup_view_left_iv) as ImageView,
                    View.VISIBLE
                )
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.cutom_popup_view_right_iv) as ImageView,
                    View.VISIBLE
                )
                previewLayoutParams?.gravity = Gravity.START
                previewLayoutParams?.topMargin = 0
            }
            4 -> {
                captureState = NONE_PIC
                
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.cutom_popup_view_top_iv) as ImageView,
                    View.VISIBLE
                )
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.cutom_popup_view_middle_iv) as ImageView,
                    View.VISIBLE
                )
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.cutom_popup_view_bottom_iv) as ImageView,
                    View.VISIBLE
                )
                previewLayoutParams?.gravity = Gravity.TOP
                previewLayoutParams?.topMargin = 0
            }
            5 -> {
                captureState = NONE_PIC
                
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.cutom_popup_view_right_top_iv) as ImageView,
                    View.VISIBLE
                )
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.cutom_popup_view_right_middle_iv) as ImageView,
                    View.VISIBLE
                )
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.cutom_popup_view_right_bottom_iv) as ImageView,
                    View.VISIBLE
                )
                previewLayoutParams?.gravity = Gravity.TOP
                previewLayoutParams?.topMargin = 0
                // If previewLayoutParams is null, the right side is never evaluated, so
                // previewSize is needed only when the params exist; otherwise a null previewSize
                // throws here.
                previewLayoutParams?.width = previewSize?.width!!
                // Integer division rounds down: 1080x1920 gives 1080x960, and an odd height of
                // 1921 also gives 960.
                previewLayoutParams?.height = previewSize?.height!! / 2
                (findCachedView(R.id.home_camera_previewView) as PreviewView).layoutParams =
                    previewLayoutParams
            }
            6 -> {
                captureState = NONE_PIC
                
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.cutom_popup_grid_left_column_top) as ImageView,
                    View.VISIBLE
                )
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.cutom_popup_grid_left_column_top_middle) as ImageView,
                    View.VISIBLE
                )
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.cutom_popup_grid_left_column_bottom_middle) as ImageView,
                    View.VISIBLE
                )
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.cutom_popup_grid_left_column_bottom) as ImageView,
                    View.VISIBLE
                )
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.cutom_popup_grid_right_column_top) as ImageView,
                    View.VISIBLE
                )
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.cutom_popup_grid_right_column_bottom) as ImageView,
                    View.VISIBLE
                )
                previewLayoutParams?.gravity = Gravity.START or Gravity.TOP
                previewLayoutParams?.topMargin = 0
            }
            else -> {
            }
        }
    }

    companion object {
        /**
         * The value that modes 1 to 6 write to captureState.
         */
        private const val NONE_PIC = 0
    }
}
