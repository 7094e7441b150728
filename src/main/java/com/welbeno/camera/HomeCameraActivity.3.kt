package com.welbeno.camera

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.view.PreviewView

import com.bumptech.glide.Glide
import com.jj.camera.aesthetics.R
import com.welbeno.camera.base.BaseActivity

import java.io.File
import java.text.SimpleDateFormat
import java.util.concurrent.ExecutorService
import com.camera.core.config.settings.CameraSettings
import com.common.core.SpUtil

open class HomeCameraActivity : BaseActivity() {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * This is null until the first successful save. Afterwards it holds the most recent capture,
     * replacing any earlier one.
     */
    var imageUri: Uri? = null

    private var cameraSettings = CameraSettings()
    private var preview: Preview? = null
    private var layoutView: View? = null
    private var imageCapture: ImageCapture? = null
    /**
     * This must be initialized before takePhoto is called, because the save callback runs on this
     * executor.
     */
    private lateinit var cameraExecutor: ExecutorService

    private var lensFacing = CameraSelector.LENS_FACING_BACK

    private var cameraSelector : CameraSelector ?= null

    private var enableGrid = false

    private var displayId: Int = -1

    private var aspectRatio: Double = 0.0

    fun takePhoto() {
        // This throws rather than returning when imageCapture was never created, so callers must
        // wait until camera setup has finished.
        val imageCapture =
            imageCapture ?: throw IllegalStateException("Camera initialization failed.")

        val metadata = ImageCapture.Metadata().apply {
            // Mirroring is the negation of the camera_mirror preference, whose default differs by
            // camera. The back camera defaults to not reversed. Any other selector, including a
            // null cameraSelector, defaults to reversed. The check reads cameraSelector, not
            // lensFacing.
            isReversedHorizontal = if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
                !SpUtil.instance.getBoolean("camera_mirror", true)
            } else {
                !SpUtil.instance.getBoolean("camera_mirror", false)
            }
        }

        // Create timestamped output file to hold the image
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS")
        // externalCacheDir is null when external storage is unavailable. The capture is then
        // skipped with no callback and no error.
        val cacheFile = externalCacheDir
        if (cacheFile == null || !cacheFile.exists() || !cacheFile.isDirectory) {
            return
        }
        // File names have millisecond precision, using the pattern yyyy-MM-dd-HH-mm-ss-SSS plus
        // .jpg. Two captures in the same millisecond therefore share one file.
        val filePath: String =
            cacheFile.absolutePath +  String.format("/%s.jpg", simpleDateFormat.format(System.currentTimeMillis()))
        // 创建文件对象和文件
        val photoFile = File(filePath)
        // createNewFile returns false for a file that already exists and can throw IOException,
        // which is not caught here. Only existence is checked next, so a same-named file is
        // reused.
        photoFile.createNewFile()
        if (!photoFile.exists()) {
            return
        }

        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).setMetadata(metadata).build()

        // Setup image capture listener which is triggered after photo has been taken
        imageCapture.takePicture(
                outputOptions, cameraExecutor, object : ImageCapture.OnImageSavedCallback {
                // A failed save is only logged. No views change, and imageUri keeps the previous
                // capture's value.
                override fun onError(exception: ImageCaptureException) {
                    exception.printStackTrace()
                }

                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    // This falls back to the file Uri when savedUri is null, so imageUri points at
                    // this capture after every successful save.
                    val savedUri = outputFileResults.savedUri ?: Uri.fromFile(photoFile)
                    imageUri = savedUri
                    // The save callback runs on cameraExecutor, not the main thread, so every view
                    // change below goes through runOnUiThread.
                    runOnUiThread {
                        // This panel is hidden for every layout mode, including values with no
                        // branch below.
                        findViewById<LinearLayout>(R.id.home_camera_left_all).visibility = View.GONE
                        // getPreviewOrientation() picks the layout mode. 0 is a single full-screen
                        // shot. 1 to 6 split the target area into cells that are filled one
                        // capture at a time. Any other value hides only the left panel above and
                        // changes nothing else.
                        when (getPreviewOrientation()) {
                            0 -> {
                                setPreviewId(1)
                                // Layout 0 shows the shot full-screen and hides every capture
                                // control. It passes 1 to setPreviewId, while the grid layouts
                                // pass 3.
                                Glide.with(this@HomeCameraActivity).load(imageUri).into(this@HomeCameraActivity.findViewById(R.id
                                    .home_camera_image_show) as ImageView)
                                findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                                findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                                findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                                findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                            }
                            1 -> {
                                setPreviewId(3)
                                // Layout 1 is two full-width rows. With a target height of 1600,
                                // each cell is 1600 / 2 = 800 high and the second row starts at a
                                // top margin of 800.
                                getLayoutParams2()?.width = getTargetSize().width
                                getLayoutParams2()?.height = getTargetSize().height /2
                                findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                                // The value from getRotationDegrees2() selects the step. Each
                                // branch passes the following step to setRotationDegrees, and the
                                // branch for the last cell passes 0, so the next capture starts a
                                // new round. A value with no branch gets only the shared sizing
                                // and the return button above.
                                if (getRotationDegrees2() == 0) {
                                    setRotationDegrees(1)
                                    // This moves the preview to the lower half so the next capture
                                    // frames the second row, while the first shot stays in
                                    // mark_1_1.
                                    getLayoutParams2()?.topMargin = getTargetSize().height /2
                                    // The as cast throws NullPointerException if getOverlayView()
                                    // returns null or lacks this mark view. The overlay for the
                                    // active layout must therefore be in place before the capture
                                    // completes.
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(getOverlayView()?.findViewById<View>(R.id.home_camera_mark_1_1) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                } else if (getRotationDegrees2() == 1) {
                                    setRotationDegrees(0)
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(getOverlayView()?.findViewById<View>(R.id.home_camera_mark_1_2) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                                    findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                                    findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                                    // For the last cell, gravity and margin go back to the top so
                                    // the next round starts in the first row again. The preview
                                    // and overlay are hidden and only upload stays.
                                    getLayoutParams2()?.gravity = Gravity.TOP
                                    getLayoutParams2()?.topMargin = 0

                                }
                            }
                            2 -> {
                                setPreviewId(3)
                                // Layout 2 is a 2 x 2 grid of half-width, half-height cells,
                                // filled top-left, top-right, bottom-left, bottom-right.
                                getLayoutParams2()?.width = getTargetSize().width /2
                                getLayoutParams2()?.height = getTargetSize().height /2
                                findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                                if (getRotationDegrees2() == 0) {
                                    setRotationDegrees(1)
                                    // The next cell is top-right: TOP or END with no margin.
                                    getLayoutParams2()?.gravity = Gravity.TOP or Gravity.END
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(getOverlayView()?.findViewById<View>(R.id.home_camera_mark_2_1) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                } else if (getRotationDegrees2() == 1) {
                                    setRotationDegrees(2)
                                    // For the bottom row, the margin is half the target height,
                                    // e.g. 800 of 1600, and START places the cell on the left. The
                                    // next step keeps the margin and switches to END.
                                    getLayoutParams2()?.topMargin = getTargetSize().height /2
                                    getLayoutParams2()?.gravity = Gravity.START
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(getOverlayView()?.findViewById<View>(R.id.home_camera_mark_2_2) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                } else if (getRotationDegrees2() == 2) {
                                    setRotationDegrees(3)
                                    getLayoutParams2()?.topMargin = getTargetSize().height /2
                                    getLayoutParams2()?.gravity = Gravity.END
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(getOverlayView()?.findViewById<View>(R.id.home_camera_mark_2_3) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                } else if (getRotationDegrees2() == 3) {
                                    setRotationDegrees(0)
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(getOverlayView()?.findViewById<View>(R.id.home_camera_mark_2_4) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                                    findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                                    findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                                    // The last cell restores START or TOP with no margin, which is
                                    // where the first cell of layout 2 sits.
                                    getLayoutParams2()?.gravity = Gravity.START or Gravity.TOP
                                    getLayoutParams2()?.topMargin = 0

                                }
                            }
                            3 -> {
                                setPreviewId(3)
                                // Layout 3 is two full-height columns, each half the target width.
                                // END moves the preview to the right column after the first shot.
                                getLayoutParams2()?.width = getTargetSize().width /2
                                getLayoutParams2()?.height = getTargetSize().height
                                findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                                if (getRotationDegrees2() == 0) {
                                    setRotationDegrees(1)
                                    getLayoutParams2()?.gravity = Gravity.END
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(getOverlayView()?.findViewById<View>(R.id.home_camera_mark_3_1) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                } else if (getRotationDegrees2() == 1) {
                                    setRotationDegrees(0)
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(getOverlayView()?.findViewById<View>(R.id.home_camera_mark_3_2) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                                    findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                                    findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                                    // After the right column, the preview returns to the left
                                    // column for the next round.
                                    getLayoutParams2()?.gravity = Gravity.START
                                    getLayoutParams2()?.topMargin = 0
                                }
                            }
                            4 -> {
                                setPreviewId(3)
                                getLayoutParams2()?.width = getTargetSize().width
                                // Layout 4 is three full-width rows. The division happens before
                                // the multiply. With a target height of 1600, each row is 533 high
                                // and the third row starts at 533 * 2 = 1066, not 1067, which
                                // leaves one pixel below the last row.
                                getLayoutParams2()?.height = getTargetSize().height / 3
                                findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                                if (getRotationDegrees2() == 0) {
                                    setRotationDegrees(1)
                                    getLayoutParams2()?.topMargin = getTargetSize().height / 3
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(getOverlayView()?.findViewById<View>(R.id.home_camera_mark_4_1) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                } else if (getRotationDegrees2() == 1) {
                                    setRotationDegrees(2)
                                    getLayoutParams2()?.topMargin = getTargetSize().height / 3 * 2
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(getOverlayView()?.findViewById<View>(R.id.home_camera_mark_4_2) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                    getLayoutParams2()?.gravity = Gravity.START
                                } else if (getRotationDegrees2() == 2) {
                                    // The third row ends layout 4. Clearing the margin puts the
                                    // preview back on the first row.
                                    setRotationDegrees(0)
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(getOverlayView()?.findViewById<View>(R.id.home_camera_mark_4_3) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                                    findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                                    findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                                    getLayoutParams2()?.gravity = Gravity.TOP
                                    getLayoutParams2()?.topMargin = 0
                                }
                            }
                            // Layout 5 sets no size up front because the cell size depends on the
                            // step. Each branch sets width and height itself and reassigns the
                            // params to the preview.
                            5 -> {
                                setPreviewId(3)
                                findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                                if (getRotationDegrees2() == 0) {
                                    getLayoutParams2()?.width = getTargetSize().width /2
                                    getLayoutParams2()?.height = getTargetSize().height /2
                                    // View.setLayoutParams throws on null, so getLayoutParams2()
                                    // must return non-null whenever layout 5 is active.
                                    findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = getLayoutParams2()
                                    setRotationDegrees(1)
                                    getLayoutParams2()?.gravity = Gravity.START
                                    // Step 0 moves the preview to bottom-left (START, margin half
                                    // the height) and step 1 moves it to bottom-right. The shot
                                    // just taken goes into mark_5_2 here and into mark_5_1 in the
                                    // next step.
                                    getLayoutParams2()?.topMargin = getTargetSize().height /2
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(getOverlayView()?.findViewById<View>(R.id.home_camera_mark_5_2) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                } else if (getRotationDegrees2() == 1) {
                                    getLayoutParams2()?.width = getTargetSize().width /2
                                    getLayoutParams2()?.height = getTargetSize().height /2
                                    findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = getLayoutParams2()
                                    setRotationDegrees(2)
                                    getLayoutParams2()?.gravity = Gravity.END
                                    getLayoutParams2()?.topMargin = getTargetSize().height /2
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(getOverlayView()?.findViewById<View>(R.id.home_camera_mark_5_1) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                } else if (getRotationDegrees2() == 2) {
                                    setRotationDegrees(0)
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(getOverlayView()?.findViewById<View>(R.id.home_camera_mark_5_3) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                                    findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                                    findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                                    getLayoutParams2()?.gravity = Gravity.TOP
                                    getLayoutParams2()?.topMargin = 0
                                    // The last cell resets the preview to full width and half
                                    // height, which sizes it for the top cell of the next round.
                                    // That is why this branch reassigns the params again after
                                    // changing them.
                                    getLayoutParams2()?.width = getTargetSize().width
                                    getLayoutParams2()?.height = getTargetSize().height /2
                                    findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = getLayoutParams2()
                                }
                            }
                            6 -> {
                                setPreviewId(3)
                                // Layout 6 is a 3 x 2 grid of half-width, third-height cells,
                                // filled left to right and top to bottom. Rows use margins 0, h /
                                // 3 and h / 3 * 2, with START or END picking the column.
                                getLayoutParams2()?.width = getTargetSize().width /2
                                getLayoutParams2()?.height = getTargetSize().height / 3
                                findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                                if (getRotationDegrees2() == 0) {
                                    setRotationDegrees(1)
                                    getLayoutParams2()?.gravity = Gravity.TOP or Gravity.END
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(getOverlayView()?.findViewById<View>(R.id.home_camera_mark_6_1) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                } else if (getRotationDegrees2() == 1) {
                                    setRotationDegrees(2)
                                    getLayoutParams2()?.topMargin = getTargetSize().height / 3
                                    getLayoutParams2()?.gravity = Gravity.START
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(getOverlayView()?.findViewById<View>(R.id.home_camera_mark_6_2) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                } else if (getRotationDegrees2() == 2) {
                                    setRotationDegrees(3)
                                    getLayoutParams2()?.topMargin = getTargetSize().height / 3
                                    getLayoutParams2()?.gravity = Gravity.END
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(getOverlayView()?.findViewById<View>(R.id.home_camera_mark_6_3) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                } else if (getRotationDegrees2() == 3) {
                                    setRotationDegrees(4)
                                    // This uses the same truncation as layout 4. With height 1600,
                                    // the bottom row starts at 533 * 2 = 1066.
                                    getLayoutParams2()?.topMargin = getTargetSize().height / 3 * 2
                                    getLayoutParams2()?.gravity = Gravity.START
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(getOverlayView()?.findViewById<View>(R.id.home_camera_mark_6_4) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                } else if (getRotationDegrees2() == 4) {
                                    setRotationDegrees(5)
                                    getLayoutParams2()?.topMargin = getTargetSize().height / 3 * 2
                                    getLayoutParams2()?.gravity = Gravity.END
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(getOverlayView()?.findViewById<View>(R.id.home_camera_mark_6_5) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                } else if (getRotationDegrees2() == 5) {
                                    // The sixth shot ends the round, and START or TOP with no
                                    // margin puts the preview back on the first cell.
                                    setRotationDegrees(0)
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(getOverlayView()?.findViewById<View>(R.id.home_camera_mark_6_6) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                                    findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                                    findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                                    getLayoutParams2()?.gravity = Gravity.START or Gravity.TOP
                                    getLayoutParams2()?.topMargin = 0
                                }
                            }
                        }
                    }
                }
            })
    }

}
