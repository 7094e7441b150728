/*
 * Runs a camera screen that binds CameraX preview, still-capture and analysis use cases to the
 * activity. It either takes single full-screen shots or fills one of six grid overlays cell by
 * cell, moving the live preview onto the next empty cell after each capture. initView wires every
 * button, sizes the preview through updateCameraLayout and posts captureDisplayId, so the first
 * startCamera runs once the preview is attached; startCamera resolves the provider asynchronously
 * and onCameraProviderReady rebinds everything. Shared mutable state ties the flow together:
 * layoutMode picks the layout, jigsawStep the next cell, captureState what Back does and
 * continuousShots whether the shutter shoots at once or starts a countdown, while
 * previewLayoutParams is the preview's own params object changed in place. layoutMark places a
 * watermark view built from callback over the preview, and saveScreenshot renders a view plus that
 * mark layer into a gallery image before restoring the live view.
 */
package com.welbeno.camera

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.hardware.display.DisplayManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatTextView
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import app.common.storage.PermissionUtils
import app.feature.common.ImageScanner
import app.feature.common.LocationHelper
import app.feature.common.SpUtils
import app.feature.common.StatusBarHelper
import app.feature.common.ToastUtils
import app.feature.common.UriUtils
import app.feature.common.ViewClickUtils
import appkit.storage.util.CacheStorage
import com.bumptech.glide.Glide
import com.common.entity.CameraCallback
import com.common.entity.CityInfo
import com.core.app.AppContextHolder
import com.google.common.util.concurrent.ListenableFuture
import com.jj.camera.aesthetics.R
import com.welbeno.camera.base.BaseActivity
import com.welbeno.camera.dialog.CameraModeDialog
import common.permission.core.PermissionHelper
import common.ui.util.DensityUtils
import common.util.view.applyVisibility
import common.widget.core.dialog.popup.LocationDialog
import countdown.timer.core.CaptureTimer
import countdown.timer.core.TimerCallback
import devicekit.core.CameraHandle
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.android.synthetic.main.activity_home_camera.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import photo.widget.popup.grid.settings.CameraSettings
import util.view.view.ViewUtils

// Home camera screen: preview, capture controls, jigsaw mode, watermark and location panels.
open class HomeCameraActivity : BaseActivity() {
    /**
     * Created on the first tap of the watermark button together with its ModeSelectCallback, then
     * reused and shown again on later taps; null until that first tap.
     */
    var modeDialog : CameraModeDialog? = null
    /**
     * Flipped by both the jigsaw button and the jigsaw return button; the jigsaw button sets
     * layoutMode to 1 when it becomes true and to 0 when it becomes false.
     */
    private var jigsawOn = false
    /**
     * Rebuilt on every onCameraProviderReady call; its surface provider is attached only after
     * bindToLifecycle returns without throwing.
     */
    private var preview: Preview? = null
    /**
     * Index of the grid cell the next capture fills, counted from 0 in capture order. takePhoto's
     * saved callback advances it by one per shot and sets it back to 0 after the last cell of the
     * active layout; a failed capture leaves it unchanged, and neither updateCameraLayout nor
     * applyLayoutState touches it.
     */
    private var jigsawStep = 0
    private var cameraUnbound: Boolean = false
    /**
     * Single background thread created in initView. It runs the analyzer and both capture
     * callbacks, which is why onImageSaved code that touches views hops to the UI thread.
     * onDestroy shuts it down, after which new tasks are rejected.
     */
    private lateinit var cameraExecutor: ExecutorService
    private var camera: CameraHandle? = null
    /**
     * Stays -1 until captureDisplayId stores the preview's display id; displayListener ignores
     * changes on any other display.
     */
    private var displayId = -1
    /**
     * One instance reused for every countdown: startCountdown starts it, and Back in state 2, the
     * cancel button and onDestroy cancel it.
     */
    private var captureTimer: CaptureTimer = CaptureTimer(5000, 1000)
    /**
     * Target resolution for all three use cases and the pixel size every preview and grid cell
     * size is derived from. initView replaces this default with the screen width and a 9:16-based
     * height, and the ratio button replaces it again on each tap.
     */
    var previewSize: Size = Size(1080, 1440)

    /**
     * Height-to-width multipliers applied to the screen width and then truncated, which loses a
     * pixel: with a 1080 px width, 1.3333333333 × 1080 = 1439.99… gives 1439, and 1.7777777777 ×
     * 1080 = 1919.99… gives 1919. The ratio button matches heights against these same expressions,
     * so both sides must keep being computed the same way.
     */
    private var ratio3To4: Double = 1.3333333333
    private var ratio9To16: Double = 1.7777777777

    private val cacheDirectory by lazy {
        "${CacheStorage.cacheRoot().path}/${resources.getString(R.string.app_name)}"
    }

    /**
     * Keeps the still-capture rotation in step with the screen. Only onDisplayChanged acts, and
     * only for the display recorded by captureDisplayId; initView registers the listener and
     * onDestroy unregisters it.
     */
    private val displayListener = object : DisplayManager.DisplayListener {

        override fun onDisplayAdded(displayId: Int) {
        }

        override fun onDisplayRemoved(displayId: Int) {
        }

        override fun onDisplayChanged(displayId: Int) {
            // Returns without changes when the preview view isn't in the current layout.
            val camera = findViewById<PreviewView>(R.id.home_camera_previewView) ?: return
            if(displayId == this@HomeCameraActivity.displayId) {
                Log.d("ComicCameraActivity", ("Rotation changed: ${camera.display.rotation}"))
                // Only imageCapture gets the new rotation; preview and analysis keep the rotation
                // they were built with until the next onCameraProviderReady. The ?. skips this
                // while no capture use case has been built yet.
                imageCapture?.setTargetRotation(camera.display.rotation)
            }
        }
    }

    /**
     * Runs on the main executor once the provider future from startCamera completes. It stores the
     * provider, rebuilds preview, capture and analysis use cases at previewSize with the display's
     * current rotation, unbinds what was bound and binds the new set to this activity's lifecycle.
     * Every camera start, switch, ratio change, return and resume ends here, so imageCapture
     * always refers to the use case built most recently.
     */
    private fun onCameraProviderReady(future: ListenableFuture<ProcessCameraProvider>) {
        try {
            cameraProvider = future.get()
        } catch (e: InterruptedException) {
            return
        } catch (e: ExecutionException) {
            return
        }

        val metrics = DisplayMetrics().also {
            findViewById<PreviewView>(R.id.home_camera_previewView).display.getRealMetrics(it)
        }
        val windowWidth = metrics.widthPixels
        val windowHeight = metrics.heightPixels
        calculateAspectRatio(windowWidth, windowHeight)

        // Reads the rotation from the preview's display, so the preview must be attached to a
        // window when this runs; the first call comes through a post on that view, which runs only
        // after attachment.
        val rotation = findViewById<PreviewView>(R.id.home_camera_previewView).display.rotation

        // cameraProvider was assigned from the future just above, so this exception fires only if
        // that future produced null.
        val provider = cameraProvider
            ?: throw IllegalStateException("Camera initialization failed.")
        // All three use cases ask for previewSize as target resolution, e.g. 1080×1919 after
        // initView on a 1080 px wide screen; CameraX then picks the closest size the camera
        // supports.
        preview = Preview.Builder()
            .setTargetRotation(rotation)
            .setTargetResolution(previewSize)
            .build()

        // Replaces the field on every bind, so takePhoto and displayListener always use the latest
        // instance. Maximize-quality mode favours image quality over capture latency, and the
        // flash stays off.
        this.imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
            .setFlashMode(ImageCapture.FLASH_MODE_OFF)
            .setTargetRotation(rotation)
            .setTargetResolution(previewSize)
            .build()

        val imageAnalysis = ImageAnalysis.Builder()
            .setTargetResolution(previewSize)
            .setTargetRotation(rotation)
            .build()

        // The analyzer runs on cameraExecutor and closes every frame at once; ImageAnalysis
        // delivers no further frames until the current one is closed, so dropping the close would
        // stall the stream.
        imageAnalysis.setAnalyzer(cameraExecutor, { image: ImageProxy ->
            image.imageInfo.rotationDegrees
            image.close()
        })

        // Unbinding first makes repeated calls replace the previous use cases instead of adding a
        // second set next to them.
        provider.unbindAll()

        try {
            // The activity is the lifecycle owner, so CameraX stops and starts the camera with it.
            // If binding throws, the error is only logged and no surface provider is attached to
            // the preview.
            provider.bindToLifecycle(
                this,
                cameraSelector,
                preview,
                this.imageCapture,
                imageAnalysis
            )
            preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.home_camera_previewView).surfaceProvider)
        } catch (exc: Exception) {
            Log.e("ComicCameraActivity", "Failed to bind use cases", exc)
        }
    }

    /**
     * Runs from a post on the preview view in initView, so the view is attached and has a display.
     * It records that display for displayListener and starts the camera for the first time.
     */
    private fun captureDisplayId() {
        displayId = findViewById<PreviewView>(R.id.home_camera_previewView).display.displayId
        startCamera()
    }

    /**
     * Screen state that decides what Back does: 0 is live preview, 1 a single shot shown
     * full-screen, 2 the countdown capture, 3 a grid capture in progress. applyLayoutState sets it
     * to NONE_PIC, also 0, for the grid layouts; Back in states 1 and 3 and saveScreenshot run
     * that reset.
     */
    var captureState:Int = 0
    /**
     * Set in startCountdown's onFinish; Back in state 2 and the cancel button cancel it.
     * Cancelling stops the coroutine only at a suspension point or cancellation check inside it.
     */
    var captureJob:Job? = null
    /**
     * Resolved on first use, which is the registerDisplayListener call in initView.
     */
    val displayManager: DisplayManager by lazy { getSystemService(DisplayManager::class.java) as DisplayManager }

    /**
     * Null until the first provider future completes; while it is null, onPause neither unbinds
     * nor sets cameraPaused.
     */
    var cameraProvider:ProcessCameraProvider? = null
    /**
     * onResume doesn't clear it, so once a pause has unbound the provider, every later resume
     * calls startCamera.
     */
    var cameraPaused:Boolean = false
    /**
     * Null until onCameraProviderReady first runs; both takePhoto overloads throw
     * IllegalStateException while it is null, for example on a shutter tap before the provider
     * future completes.
     */
    var imageCapture: ImageCapture? = null
    /**
     * Grid-template picker built in setupCameraPreview; the template button binds and opens it,
     * and the chosen position comes back through the listener set there.
     */
    var cameraSettings: CameraSettings? = null
    /**
     * onDestroy removes every callback and message posted to it.
     */
    val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Every branch finishes the activity; the state only decides what is reset first. States 1 and
     * 3 restore overlay cells and preview position through applyLayoutState and schedule
     * initHomeCameraView's delayed control reset, state 2 stops the countdown and its capture job,
     * and any other state, including 0, only finishes.
     */
    override fun onBackPressed() {
        when (captureState) {
            1 -> {
                applyLayoutState()
                initHomeCameraView()
                captureState = 0
                finish()
            }
            2 -> {
                captureTimer.cancel()
                // Cancels the coroutine started in startCountdown's onFinish, if one was launched.
                captureJob?.let {
                    it.cancel()
                }
                // The coroutine runs in its own scope, not tied to the activity, and
                // Dispatchers.Main dispatches it, so finish() below is called before its body
                // runs; the body then resets the layout and calls startCamera 500 ms later while
                // the activity is finishing.
                CoroutineScope(Dispatchers.Main).launch {
                    applyLayoutState()
                    delay(500)
                    startCamera()
                }
                captureState = 0
                finish()
            }
            3 -> {
                applyLayoutState()
                initHomeCameraView()
                captureState = 0
                finish()
            }
            else -> finish()
        }
    }

    /**
     * Tears down in this order: executor, display listener, countdown, then pending main-thread
     * callbacks. Shutting the executor down lets tasks already queued finish but rejects new ones.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
        // 取消注册监听器
        displayManager.unregisterDisplayListener(displayListener)

        // 取消未完成的定时器
        captureTimer.cancel()

        // 清理 Handler
        mainHandler.removeCallbacksAndMessages(null) // 清理所有回调和消息
    }

    /**
     * Unbinding releases the camera while the activity is in the background; cameraPaused tells
     * onResume that it has to bind again.
     */
    override fun onPause() {
        super.onPause()
        cameraProvider?.let {
            cameraPaused = true
            it.unbindAll()
        }
    }

    /**
     * Only binds again after a pause that actually unbound a provider; the very first start comes
     * from captureDisplayId instead.
     */
    override fun onResume() {
        super.onResume()
        if (cameraPaused) {
            startCamera()
        }
    }

    /**
     * 创建宫格选择控件并监听选择
     */
    fun setupCameraPreview() {

        // Called once from initView. The listener receives the chosen template position, stores it
        // as layoutMode and calls restartCamera, which inflates the matching overlay and rebinds
        // the camera before the button icon changes. Positions 1 to 6 swap the icon; any other
        // position, such as 0, changes layoutMode but leaves the icon as it was.
        cameraSettings = CameraSettings(this)
        cameraSettings?.setOnSelectListener(object : CameraSettings.OnSelectListener {
            @SuppressLint("UseCompatLoadingForDrawables")
            override fun onSelect(position: Int) {
                // Must be set before restartCamera, because updateCameraLayout reads layoutMode to
                // choose the overlay and the preview size.
                layoutMode = position
                restartCamera()

                // 按所选宫格数切换按钮图标
                when (position) {
                    1 ->{
                        val drawable = resources.getDrawable(R.mipmap.icon_template_1, null)
                        // setCompoundDrawables draws with the bounds already on the drawable, so
                        // they are set to its minimum size first; without bounds the icon would
                        // have zero size.
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(null,drawable,null,null)
                    }
                    2 ->{
                        val drawable = resources.getDrawable(R.mipmap.icon_template_2, null)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(null,drawable,null,null)
                    }
                    3 ->{
                        val drawable = resources.getDrawable(R.mipmap.icon_template_3, null)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(null,drawable,null,null)
                    }
                    4 ->{
                        val drawable = resources.getDrawable(R.mipmap.icon_template_4, null)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(null,drawable,null,null)
                    }
                    5 ->{
                        val drawable = resources.getDrawable(R.mipmap.icon_template_5, null)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(null,drawable,null,null)
                    }
                    6 ->{
                        val drawable = resources.getDrawable(R.mipmap.icon_template_6, null)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(null,drawable,null,null)
                    }
                }
            }

        })
    }

    private var layoutView: View? = null



    private var enableGrid = false



    /**
     * Single-shot capture used by the shutter in one-shot mode and by the permission callback of
     * startCamera(Int, Boolean). It writes a timestamped JPEG into the external cache directory,
     * then shows the result by layoutMode: full-screen for layout 0, or in the next grid cell with
     * the preview moved on for layouts 1 to 6. It throws when no capture use case is bound yet and
     * returns without capturing when the cache directory or the file is missing.
     */
    fun takePhoto() {
        val imageCapture =
            imageCapture ?: throw IllegalStateException("Camera initialization failed.")

        val metadata = ImageCapture.Metadata().apply {
            // Mirroring is the negation of the camera_mirror preference, whose default differs by
            // camera. The back camera defaults to not reversed. Any other selector, including a
            // null cameraSelector, defaults to reversed.
            isReversedHorizontal = if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
                !SpUtils.getInstance().getBoolean("camera_mirror", true)
            } else {
                !SpUtils.getInstance().getBoolean("camera_mirror", false)
            }
        }

        // Create timestamped output file to hold the image
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS")
        // externalCacheDir is null when shared storage isn't available; the capture is then
        // skipped with no message.
        val cacheFile = externalCacheDir
        if (cacheFile == null || !cacheFile.exists() || !cacheFile.isDirectory) {
            return
        }
        // The file name holds date and time down to milliseconds, so two shots in the same
        // millisecond share one file and the second overwrites the first.
        val filePath: String =
            cacheFile.absolutePath +  String.format("/%s.jpg", simpleDateFormat.format(System.currentTimeMillis()))
        // 创建文件对象和文件
        val photoFile = File(filePath)
        // createNewFile's result isn't checked; the exists() test below accepts both a new file
        // and one that was already there.
        photoFile.createNewFile()
        if (!photoFile.exists()) {
            return
        }

        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).setMetadata(metadata).build()

        // Setup image capture listener which is triggered after photo has been taken
        imageCapture.takePicture(
                outputOptions, cameraExecutor, object : ImageCapture.OnImageSavedCallback {
                // A failed capture only prints the stack trace: no view changes, and captureState
                // and jigsawStep stay as they were, so the next tap targets the same cell again.
                override fun onError(exception: ImageCaptureException) {
                    exception.printStackTrace()
                }

                // Runs on cameraExecutor. savedUri may be null, in which case the photo file's own
                // Uri is stored in imageUri.
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    val savedUri = outputFileResults.savedUri ?: Uri.fromFile(photoFile)
                    imageUri = savedUri
                    // Views may only be changed on the main thread, so all layout work is posted
                    // there; layoutMode and jigsawStep are read when the posted block runs.
                    runOnUiThread {
                        findViewById<LinearLayout>(R.id.home_camera_left_all).visibility = View.GONE
                        // layoutMode picks the layout. 0 is a single full-screen
                        // shot. 1 to 6 split the target area into cells that are filled one
                        // capture at a time. Any other value hides only the left panel above and
                        // changes nothing else.
                        when (layoutMode) {
                            0 -> {
                                captureState = 1
                                // Layout 0 shows the shot full-screen and hides every capture
                                // control. It sets captureState 1, while the grid layouts
                                // set 3.
                                Glide.with(this@HomeCameraActivity).load(imageUri).into(this@HomeCameraActivity.findViewById(R.id
                                    .home_camera_image_show) as ImageView)
                                findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                                findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                                findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                                // The completion panel with its return and upload buttons replaces
                                // the capture controls; return goes back to live preview through
                                // unbindCamera, showCameraControls and startCamera.
                                findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                                findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                            }
                            1 -> {
                                // Two stacked cells, each full width and half height, e.g.
                                // 1080×959 for a 1080×1919 previewSize. The preview is resized to
                                // one cell on every shot; previewLayoutParams is the preview's own
                                // params object, so these writes act on the live preview directly.
                                captureState = 3
                                previewLayoutParams?.width = previewSize.width
                                previewLayoutParams?.height = previewSize.height /2
                                findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                                // jigsawStep selects the step. Each
                                // branch sets jigsawStep to the following step, and the
                                // branch for the last cell sets 0, so the next capture starts a
                                // new round. A value with no branch gets only the shared sizing
                                // and the return button above.
                                if (jigsawStep == 0) {
                                    jigsawStep = 1
                                    // After the first shot fills the top cell, the preview is
                                    // pushed down by half the height (959 px in the example) so it
                                    // sits over the bottom cell for the second shot.
                                    previewLayoutParams?.topMargin = previewSize.height /2
                                    // The as cast throws NullPointerException if overlayView
                                    // returns null or lacks this mark view. The overlay for the
                                    // active layout must therefore be in place before the capture
                                    // completes.
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(overlayView?.findViewById<View>(R.id.frame_show_1_image_1) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                } else if (jigsawStep == 1) {
                                    // The second shot ends the round: the bottom cell gets the
                                    // image, every capture control and the preview are hidden,
                                    // upload is shown, and the preview params go back to the top
                                    // position for the next round.
                                    jigsawStep = 0
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(overlayView?.findViewById<View>(R.id.frame_show_1_image_2) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                                    findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                                    findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                                    previewLayoutParams?.gravity = Gravity.TOP
                                    previewLayoutParams?.topMargin = 0

                                }
                            }
                            2 -> {
                                // Two-by-two grid with cells of half width and half height,
                                // 540×959 for 1080×1919. The preview visits top-left, top-right,
                                // bottom-left and bottom-right in turn; each branch puts the shot
                                // into the cell the preview was over and moves the preview to the
                                // next one.
                                captureState = 3
                                previewLayoutParams?.width = previewSize.width /2
                                previewLayoutParams?.height = previewSize.height /2
                                findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                                if (jigsawStep == 0) {
                                    jigsawStep = 1
                                    // From top-left to top-right: END gravity with no top margin.
                                    previewLayoutParams?.gravity = Gravity.TOP or Gravity.END
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(overlayView?.findViewById<View>(R.id.frame_show_1_4_image_left_top) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                } else if (jigsawStep == 1) {
                                    jigsawStep = 2
                                    // To bottom-left: START gravity with a top margin of one cell
                                    // height.
                                    previewLayoutParams?.topMargin = previewSize.height /2
                                    previewLayoutParams?.gravity = Gravity.START
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(overlayView?.findViewById<View>(R.id.frame_show_1_4_image_right_top) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                } else if (jigsawStep == 2) {
                                    jigsawStep = 3
                                    // To bottom-right: END gravity, keeping the one-cell top
                                    // margin.
                                    previewLayoutParams?.topMargin = previewSize.height /2
                                    previewLayoutParams?.gravity = Gravity.END
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(overlayView?.findViewById<View>(R.id.frame_show_1_4_image_left_bottom) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                } else if (jigsawStep == 3) {
                                    jigsawStep = 0
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(overlayView?.findViewById<View>(R.id.frame_show_1_4_image_right_bottom) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                                    findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                                    findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                                    // Back to top-left for the next round, the same position
                                    // applyLayoutState restores for this layout.
                                    previewLayoutParams?.gravity = Gravity.START or Gravity.TOP
                                    previewLayoutParams?.topMargin = 0

                                }
                            }
                            3 -> {
                                // Side by side: each cell is half width and full height. The first
                                // shot fills the left cell and moves the preview to the right half
                                // with END gravity; the second fills the right cell and ends the
                                // round.
                                captureState = 3
                                previewLayoutParams?.width = previewSize.width /2
                                previewLayoutParams?.height = previewSize.height
                                findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                                if (jigsawStep == 0) {
                                    jigsawStep = 1
                                    previewLayoutParams?.gravity = Gravity.END
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(overlayView?.findViewById<View>(R.id.frame_show_2_image_left) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                } else if (jigsawStep == 1) {
                                    jigsawStep = 0
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(overlayView?.findViewById<View>(R.id.frame_show_2_image_right) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                                    findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                                    findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                                    previewLayoutParams?.gravity = Gravity.START
                                    previewLayoutParams?.topMargin = 0
                                }
                            }
                            4 -> {
                                // Three stacked rows of full width and one third of the height.
                                // topMargin moves down one row per shot; with a 1919 px height the
                                // first step is 1919 / 3 = 639.
                                captureState = 3
                                previewLayoutParams?.width = previewSize.width
                                previewLayoutParams?.height = previewSize.height / 3
                                findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                                if (jigsawStep == 0) {
                                    jigsawStep = 1
                                    previewLayoutParams?.topMargin = previewSize.height / 3
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(overlayView?.findViewById<View>(R.id.frame_show_3_image_top) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                } else if (jigsawStep == 1) {
                                    jigsawStep = 2
                                    // The division runs before the multiplication, so with 1919 px
                                    // this gives 639 * 2 = 1278, one pixel less than 2 * 1919 / 3
                                    // = 1279.
                                    previewLayoutParams?.topMargin = previewSize.height / 3 * 2
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(overlayView?.findViewById<View>(R.id.frame_show_3_image_center) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                    previewLayoutParams?.gravity = Gravity.START
                                } else if (jigsawStep == 2) {
                                    jigsawStep = 0
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(overlayView?.findViewById<View>(R.id.frame_show_3_image_bottom) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                                    findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                                    findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                                    // Back to the top row for the next round.
                                    previewLayoutParams?.gravity = Gravity.TOP
                                    previewLayoutParams?.topMargin = 0
                                }
                            }
                            5 -> {
                                // One full-width top cell above two half-width cells. Here the
                                // preview changes size during a round: it starts at the top-cell
                                // size, shrinks to a half-width cell after the first shot and
                                // grows back at the end, so each size change is also applied to
                                // the view.
                                captureState = 3
                                findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                                if (jigsawStep == 0) {
                                    // After the top shot the preview becomes 540×959 (for
                                    // 1080×1919) and moves to the bottom-left with a top margin of
                                    // half the height.
                                    previewLayoutParams?.width = previewSize.width /2
                                    previewLayoutParams?.height = previewSize.height /2
                                    // View.setLayoutParams throws on null, so previewLayoutParams
                                    // must return non-null whenever layout 5 is active.
                                    findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = previewLayoutParams
                                    jigsawStep = 1
                                    previewLayoutParams?.gravity = Gravity.START
                                    previewLayoutParams?.topMargin = previewSize.height /2
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(overlayView?.findViewById<View>(R.id.frame_show_3_3_image_top) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                } else if (jigsawStep == 1) {
                                    // Size and reassignment repeat the values set at the first
                                    // step; the preview then moves to the bottom-right, keeping
                                    // the half-height top margin.
                                    previewLayoutParams?.width = previewSize.width /2
                                    previewLayoutParams?.height = previewSize.height /2
                                    findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = previewLayoutParams
                                    jigsawStep = 2
                                    previewLayoutParams?.gravity = Gravity.END
                                    previewLayoutParams?.topMargin = previewSize.height /2
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(overlayView?.findViewById<View>(R.id.frame_show_3_3_image_left) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                } else if (jigsawStep == 2) {
                                    jigsawStep = 0
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(overlayView?.findViewById<View>(R.id.frame_show_3_3_image_right) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                                    findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                                    findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                                    previewLayoutParams?.gravity = Gravity.TOP
                                    previewLayoutParams?.topMargin = 0
                                    // Restores the full-width top-cell size for the next round and
                                    // applies it to the view.
                                    previewLayoutParams?.width = previewSize.width
                                    previewLayoutParams?.height = previewSize.height /2
                                    findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = previewLayoutParams
                                }
                            }
                            6 -> {
                                // Two columns by three rows, each cell half width and one third of
                                // the height (540×639 for 1080×1919). The preview visits left then
                                // right in each row, from top to bottom; each shot fills the cell
                                // the preview was over.
                                captureState = 3
                                previewLayoutParams?.width = previewSize.width /2
                                previewLayoutParams?.height = previewSize.height / 3
                                findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                                if (jigsawStep == 0) {
                                    jigsawStep = 1
                                    // From top-left to top-right.
                                    previewLayoutParams?.gravity = Gravity.TOP or Gravity.END
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(overlayView?.findViewById<View>(R.id.frame_show_2_3_image_left_top) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                } else if (jigsawStep == 1) {
                                    jigsawStep = 2
                                    // To middle-left: one row down with START gravity.
                                    previewLayoutParams?.topMargin = previewSize.height / 3
                                    previewLayoutParams?.gravity = Gravity.START
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(overlayView?.findViewById<View>(R.id.frame_show_2_3_image_right_top) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                } else if (jigsawStep == 2) {
                                    jigsawStep = 3
                                    // To middle-right.
                                    previewLayoutParams?.topMargin = previewSize.height / 3
                                    previewLayoutParams?.gravity = Gravity.END
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(overlayView?.findViewById<View>(R.id.frame_show_2_3_image_left_center) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                } else if (jigsawStep == 3) {
                                    jigsawStep = 4
                                    // To bottom-left, two rows down (1278 px for a 1919 px
                                    // height).
                                    previewLayoutParams?.topMargin = previewSize.height / 3 * 2
                                    previewLayoutParams?.gravity = Gravity.START
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(overlayView?.findViewById<View>(R.id.frame_show_2_3_image_right_center) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                } else if (jigsawStep == 4) {
                                    jigsawStep = 5
                                    // To bottom-right.
                                    previewLayoutParams?.topMargin = previewSize.height / 3 * 2
                                    previewLayoutParams?.gravity = Gravity.END
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(overlayView?.findViewById<View>(R.id.frame_show_2_3_image_left_bottom) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                                } else if (jigsawStep == 5) {
                                    jigsawStep = 0
                                    Glide.with(this@HomeCameraActivity).load(imageUri).into(overlayView?.findViewById<View>(R.id.frame_show_2_3_image_right_bottom) as ImageView)
                                    findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                                    findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                                    findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                                    findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                                    findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                                    // Back to top-left for the next round.
                                    previewLayoutParams?.gravity = Gravity.START or Gravity.TOP
                                    previewLayoutParams?.topMargin = 0
                                }
                            }
                        }
                    }
                }
            })
    }

    /**
     * DCIM/Camera on shared storage, used by takePhoto(Int); built once on first use.
     */
    private val photoPath: String by lazy {
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + "Camera"
    }

    /**
     * Back camera at start; switchCamera flips it and both takePhoto overloads choose the mirror
     * default from it. It is read at bind time, so a change applies only after the next
     * startCamera.
     */
    private var cameraSelector: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

    /**
     * Asked again on every read; refreshLocation uses it only to pick its error toast.
     */
    private val isGpsEnabled: Boolean
        get() = (getSystemService(LOCATION_SERVICE) as LocationManager).isProviderEnabled(LocationManager.GPS_PROVIDER)

    // 将图片保存到 DCIM 下的指定目录并通知相册
    fun saveBitmapToDcim(dirName: String, bitmap: Bitmap) {
        // Save path for releases before Q, used by saveScreenshot: writes the bitmap as PNG into
        // DCIM/<dirName>, creating the folder if needed, then has ImageScanner index the file. If
        // the folder can't be made nothing is written, and an IOException ends the save with no
        // message.
        val dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + dirName
        val dir = File(dirPath)
        if (dir.exists() && dir.isDirectory || dir.mkdirs()) {
            try {
                // createTempFile inserts a generated part between prefix and suffix, so each call
                // gets a new name in dir instead of overwriting an earlier image.
                val imageFile = File.createTempFile("IMG_", ".png", dir)
                val stream = FileOutputStream(imageFile)
                // PNG is lossless, so the quality value 100 doesn't change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                stream.flush()
                stream.close()
                ImageScanner.scanFile(applicationContext, imageFile)
            } catch (e: IOException) {
                // 保存失败时忽略
            }
        }
    }

    /**
     * Chooses the CameraX aspect ratio closest to the display shape by comparing the long-to-short
     * side ratio with 4:3 and 16:9; ties go to 4:3. E.g. 1080×2340 gives 2.17, which is 0.39 from
     * 16:9 and 0.83 from 4:3, so RATIO_16_9; 1080×1440 gives exactly 4:3. Using max and min makes
     * the result the same in either orientation.
     */
    private fun calculateAspectRatio(width: Int, height: Int): Int {
        val previewRatio = max(width, height).toDouble() / min(width, height)
        return if (abs(previewRatio - 4 / 3.0) <= abs(previewRatio - 16 / 9.0)) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
    }


    /**
     * Built once on first use and reused. It can't be cancelled by the user; confirm opens the
     * system location settings, and a failure to start that screen is only printed.
     * refreshLocation shows it after a successful location result.
     */
    private val locationServiceDialog by lazy {
        CameraModeDialog(this).apply {
            setText("该功能\n\n需要开启“位置服务”")
            setCancelText("取消")
            setConfirmText("去开启")
            setCancelable(false)
            setConfirmListener {
                try {
                    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Called by controls tapped without camera permission: asks for the camera permissions with
     * request code 1 and hands PermissionUtils a block that runs the single-shot takePhoto().
     * Binding still happens only through startCamera() and onCameraProviderReady.
     */
    @SuppressLint("CheckResult")
    fun startCamera(captureTime: Int, showCamera: Boolean) {
        // 申请相机权限后启动相机
        PermissionUtils.request(this, PermissionUtils.cameraPermissions(), 1) {
            takePhoto()
        }
    }


    /**
     * Capture variant that saves straight into DCIM/Camera under a millisecond timestamp name,
     * shows the result over the hidden preview and asks the media scanner to index it. When
     * capturePosition equals captureState - 1, e.g. position 2 with captureState 3, it also
     * unbinds the camera, shows the saved toast and binds again.
     */
    private fun takePhoto(capturePosition: Int) {
        val imageCapture = this.imageCapture
                ?: throw IllegalStateException("Camera initialization failed.")

        val metadata = ImageCapture.Metadata().apply {
            isReversedHorizontal =
                    if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
                        !SpUtils.getInstance().getBoolean("camera_mirror", true)
                    } else {
                        !SpUtils.getInstance().getBoolean("camera_mirror", false)
                    }
        }
        if (!File(photoPath).exists()) {
            File(photoPath).mkdirs()
        }
        val photoFile = File(photoPath, System.currentTimeMillis().toString() + ".png")
        // 创建包含文件和元数据的 output options 对象
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile)
                .setMetadata(metadata)
                .build()

        // 设置拍照监听
        imageCapture.takePicture(
                outputOptions, cameraExecutor,
                object : ImageCapture.OnImageSavedCallback {
                    override fun onError(exc: ImageCaptureException) {
                        exc.printStackTrace()
                    }

                    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                        imageUri = output.savedUri ?: Uri.fromFile(photoFile)
                        runOnUiThread {
                            // INVISIBLE keeps the preview's space in the layout while the still
                            // image is shown.
                            home_camera_previewView.visibility = View.INVISIBLE
                            Glide.with(this@HomeCameraActivity).load(imageUri).into(home_camera_image_show)
                        }

                        // These two steps run on cameraExecutor, not the main thread. The
                        // broadcast asks the media scanner to index the file path that UriUtils
                        // resolves from imageUri.
                        val realPath = UriUtils.getPath(this@HomeCameraActivity, imageUri)
                        sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$realPath")))

                        if (capturePosition == captureState - 1) {
                            runOnUiThread {
                                unbindCamera()
                                ToastUtils.show("已保存到相册")
                                startCamera()
                            }
                        }
                    }
                }
        )
    }

    /**
     * Swaps the location button for a progress bar and asks LocationHelper for a result; the
     * callback swaps them back. A state other than 1 counts as failure and shows one toast chosen
     * by network first, then GPS: no network, GPS off, or a plain failure. On success the label
     * and coordinates are stored, the watermark is rebuilt with them and locationServiceDialog is
     * shown.
     */
    fun refreshLocation() {
        ll_weizhi_nom.visibility = View.GONE
        pb_weizhi_progress.visibility = View.VISIBLE
        LocationHelper.instance.startLocation(object : LocationHelper.LocationCallback {
            override fun onLocation(cityInfo: CityInfo) {
                ll_weizhi_nom.visibility = View.VISIBLE
                pb_weizhi_progress.visibility = View.GONE
                if (cityInfo.state != 1) {
                    if (isNetworkAvailable()) {
                        if (isGpsEnabled) {
                            ToastUtils.show("定位失败")
                        } else {
                            ToastUtils.show("请打开系统定位开关")
                        }
                    } else {
                        ToastUtils.show("请连接网络")
                    }
                    return
                }

                // The label is the city plus the AOI name when one is present, otherwise the city
                // plus the district, joined by a middle dot; createLocationView reads it back from
                // the location_city_aoiname key.
                var currentCityFormat = ""

                if (!TextUtils.isEmpty(cityInfo.aoiName))
                    currentCityFormat = cityInfo.city + "·" + cityInfo.aoiName
                else
                    currentCityFormat = cityInfo.city + "·" + cityInfo.district

                // The coordinates are stored as strings next to the label.
                SpUtils.put("location_city_aoiname", currentCityFormat)
                SpUtils.put("location_city_latitude", cityInfo.latitude.toString())
                SpUtils.put("location_city_longitude", cityInfo.longitude.toString())
                // layoutMark inflates the watermark again so its text picks up the new label; it
                // does nothing while callback is null.
                layoutMark()
                locationServiceDialog.show()
            }
        })
    }

    var cameraCallback: CameraCallback? = null
    var cameraDisplayId = 0
    var palacesSettings: CameraSettings? = null
    var isPreviewReady = false
    var previewWidth = 0
    var captureMode = 0
    var isCapturing = false
    var jigsawMode = 0
    val handler = Handler(Looper.getMainLooper())
    var continuousCount = 0

    /**
     * Screen setup; it looks views up directly, so the layout from getLayoutId must already be
     * set. Order matters: previewSize first, then the executor any camera start needs, then
     * previewLayoutParams before updateCameraLayout assigns it back to the view, while the first
     * startCamera waits for a post on the preview view. The remainder binds every control's click
     * handler.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initView(savedInstanceState: Bundle?) {

        StatusBarHelper.fitStatusBar(this, findViewById<RelativeLayout>(R.id.home_camera_ll_bg))
        val isTake = getIntent().getBooleanExtra("isTake", false)
        val type = getIntent().getIntExtra("type", 1)



        // Height is ratio9To16 times the screen width, truncated; e.g. 1.5 × 1080 gives 1620.
        previewSize = Size(getScreenWidth(), (ratio9To16 * getScreenWidth()).toInt())
        // Must exist before captureDisplayId can run, because onCameraProviderReady hands it to
        // the analyzer.
        cameraExecutor = Executors.newSingleThreadExecutor()

        // A null handler delivers display events on the calling thread's looper, here the main
        // thread.
        displayManager.registerDisplayListener(displayListener, null)
        // post runs the block only once the view is attached and has a display; captureDisplayId
        // then records the display and starts the camera.
        findViewById<PreviewView>(R.id.home_camera_previewView).post { captureDisplayId() }
        setupCameraPreview()
        // The cast requires the preview's parent to be a FrameLayout. This is the same object the
        // view holds, so every later gravity, margin or size write changes the preview in place,
        // and layoutMark also hands it to the mark layer. It must be set before
        // updateCameraLayout, which assigns it back to the view and would otherwise pass null,
        // which View.setLayoutParams rejects.
        previewLayoutParams =
            findViewById<PreviewView>(R.id.home_camera_previewView).getLayoutParams() as FrameLayout.LayoutParams
        // layoutMode is still 0 here, so this sizes the preview and the result image to
        // previewSize and lays out the watermark.
        updateCameraLayout()

        // 返回
        ViewClickUtils.bindClick(findViewById(R.id.home_camera_image_back), object : ViewClickUtils.ClickListener {
            override fun onClick() {
                onBackPressed()
            }
        })
        // 比例
        ViewClickUtils.bindClickWithDelay(findViewById(R.id.home_camera_image_proportion), 100, object : ViewClickUtils.ClickListener {
            override fun onClick() {
                // Without camera permission, startCamera(0, true) runs instead of changing the
                // ratio.
                if (PermissionHelper(this@HomeCameraActivity).hasPermission("android.permission.CAMERA")) {
                    // 按当前高度循环切换：3:4 → 1:1 → 9:16 → full → 3:4
                    val height: Int = previewSize.height
                    // Matching uses exact equality with the same truncated expressions used to set
                    // the height. Any other height, including the starting one, falls to the 3:4
                    // branch. E.g. with getScreenWidth() 1080 and a ratio of 4/3, the 3:4 height is
                    // 1440.
                    if (height == (ratio3To4 * getScreenWidth()).toInt()) {
                        // 1:1 uses the screen width for both sides, e.g. 1080×1080.
                        previewSize = Size(getScreenWidth(), getScreenWidth())
                        findViewById<TextView>(R.id.home_camera_image_proportion).text = "1:1"
                    } else if (height == getScreenWidth()) {
                        // The 9:16 height, 1919 for a 1080 px width.
                        previewSize = Size(getScreenWidth(), (ratio9To16 * getScreenWidth()).toInt())
                        findViewById<TextView>(R.id.home_camera_image_proportion).text = "9:16"
                    } else if (height == (ratio9To16 * getScreenWidth()).toInt()) {
                        // After initView previewSize already has this 9:16 height, so the first
                        // tap lands here and switches to full; later taps go 3:4, 1:1, 9:16, full
                        // again. Full uses the height left below the top bar, and a full height
                        // matching none of the three expressions falls to 3:4 on the next tap.
                        previewSize = Size(getScreenWidth(), getRemainingHeight())
                        findViewById<TextView>(R.id.home_camera_image_proportion).text = "full"
                    } else {
                        previewSize = Size(getScreenWidth(), (ratio3To4 * getScreenWidth()).toInt())
                        findViewById<TextView>(R.id.home_camera_image_proportion).text = "3:4"
                    }
                    // Resizes preview and overlay to the new previewSize; restartCamera then runs
                    // updateCameraLayout once more before rebinding at that target resolution.
                    updateCameraLayout()
                    restartCamera()
                } else {
                    startCamera(0, true)
                }
            }
        })
        // 切换相机
        ViewClickUtils.bindClick(findViewById(R.id.home_camera_image_switch), object : ViewClickUtils.ClickListener {
            override fun onClick() {
                if (PermissionHelper(this@HomeCameraActivity).hasPermission("android.permission.CAMERA")) {
                    // Switching only rebinds through startCamera; overlay, previewSize and
                    // layoutMode stay as they are.
                    switchCamera()
                } else {
                    startCamera(0, true)
                }
            }
        })
        // 拼图
        ViewClickUtils.bindClickWithDelay(findViewById(R.id.home_camera_image_jigsaw), 500, object : ViewClickUtils.ClickListener {
            override fun onClick() {
                if (PermissionHelper(this@HomeCameraActivity).hasPermission("android.permission.CAMERA")) {

                    // Toggles between single-shot layout 0 and grid layout 1; the template button
                    // then picks among layouts 1 to 6. Both directions first reset continuous mode
                    // to one shot, and jigsawStep keeps its value across the switch.
                    jigsawOn = !jigsawOn
                    // One shot leaves continuous mode. The take-picture
                    // handler treats any other value as the timed continuous capture.
                    continuousShots = 1
                    var drawable: Drawable? = resources.getDrawable(R.mipmap.icon_continuous_1, null)
                    drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    findViewById<TextView>(R.id.home_camera_image_continuous).setCompoundDrawables(null, drawable, null, null)
                    findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.GONE
                    findViewById<TextView>(R.id.home_camera_tip_continuous_model).text = ""
                    if (jigsawOn) {
                        // Grid mode starts on template 1 and hides the watermark, location and
                        // mark layers.
                        layoutMode = 1

                        drawable = resources.getDrawable(R.mipmap.icon_jigsaw_on, null)
                        drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        findViewById<TextView>(R.id.home_camera_image_jigsaw).setCompoundDrawables(null, drawable, null, null)


                        findViewById<TextView>(R.id.home_camera_image_continuous).visibility = View.GONE
                        drawable = resources.getDrawable(R.mipmap.icon_template_1, null)
                        drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(null, drawable, null, null)
                        findViewById<TextView>(R.id.home_camera_image_palaces).visibility = View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.home_camera_jigsaw_return).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                        findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                    } else {
                        // Leaving grid mode brings back the continuous button and the watermark,
                        // location and mark layers.
                        layoutMode = 0

                        drawable = resources.getDrawable(R.mipmap.icon_template_1, null)
                        drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        findViewById<TextView>(R.id.home_camera_image_jigsaw).setCompoundDrawables(null, drawable, null, null)
                        findViewById<TextView>(R.id.home_camera_image_continuous).visibility = View.VISIBLE

                        findViewById<TextView>(R.id.home_camera_image_palaces).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.home_camera_jigsaw_return).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.VISIBLE
                        findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.VISIBLE
                    }
                    // Builds the overlay for the new layoutMode and rebinds the camera.
                    restartCamera()
                } else {
                    startCamera(0, true)
                }
            }
        })
        // 拼图返回
        ViewClickUtils.bindClick(findViewById(R.id.home_camera_jigsaw_return), object : ViewClickUtils.ClickListener {
            override fun onClick() {
                // Toggles instead of clearing; the button is only made visible when jigsawOn
                // becomes true, so this yields false. The rest mirrors the jigsaw button's off
                // branch.
                jigsawOn = !jigsawOn
                continuousShots = 1

                var drawable: Drawable? = resources.getDrawable(R.mipmap.icon_continuous_1, null)
                drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                findViewById<TextView>(R.id.home_camera_image_continuous).setCompoundDrawables(null, drawable, null, null)
                findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.GONE
                findViewById<TextView>(R.id.home_camera_tip_continuous_model).text = ""

                layoutMode = 0
                drawable = resources.getDrawable(R.mipmap.icon_template_1, null)
                drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                findViewById<TextView>(R.id.home_camera_image_jigsaw).setCompoundDrawables(null, drawable, null, null)
                findViewById<TextView>(R.id.home_camera_image_continuous).visibility = View.VISIBLE

                findViewById<TextView>(R.id.home_camera_image_palaces).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.home_camera_jigsaw_return).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.VISIBLE
                restartCamera()
            }
        })
        // 宫格模版
        ViewClickUtils.bindClick(findViewById(R.id.home_camera_image_palaces), object : ViewClickUtils.ClickListener {
            override fun onClick() {
                // Binds the picker to the template button and passes the current layoutMode; a
                // choice comes back through the listener set in setupCameraPreview.
                if (cameraSettings != null) {
                    cameraSettings?.bindView(findViewById<TextView>(R.id.home_camera_image_palaces))
                    cameraSettings?.setOverlay(layoutMode)
                }
            }
        })
        // 拍照事件
        ViewClickUtils.bindClickWithDelay(findViewById(R.id.home_camera_image_take_picture), 1000, object : ViewClickUtils.ClickListener {
            override fun onClick() {
                if (PermissionHelper(this@HomeCameraActivity).hasPermission("android.permission.CAMERA")) {
                    // One shot means a single immediate capture. Any other value hides every
                    // control except cancel, sets capture state 2 and starts the countdown.
                    if (continuousShots == 1) {
                        takePhoto()
                    } else {
                        // Countdown path: captureState 2 makes Back cancel the timer and job, and
                        // only the cancel button stays visible.
                        captureState = 2

                        findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                        findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.home_camera_left_all).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                        findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.GONE
                        findViewById<ImageView>(R.id.home_camera_image_cancel).visibility = View.VISIBLE

                        // Starts captureTimer; its onFinish launches the capture job.
                        startCountdown()
                    }
                } else {
                    startCamera(0, true)
                }
            }
        })
        // 拍摄取消
        ViewClickUtils.bindClick(findViewById(R.id.home_camera_image_cancel), object : ViewClickUtils.ClickListener {
            override fun onClick() {

                // Stops the countdown and any running capture job, then runs saveToAlbum in a
                // Dispatchers.IO coroutine whose scope isn't tied to the activity.
                captureTimer.cancel()
                if (captureJob != null) {
                    captureJob?.cancel()
                }

                CoroutineScope(Dispatchers.IO).launch {
                    saveToAlbum()
                }
            }
        })
        // 连拍
        ViewClickUtils.bindClickWithDelay(findViewById(R.id.home_camera_image_continuous), 500, object : ViewClickUtils.ClickListener {
            override fun onClick() {
                // Requests storage permissions with request code 2 and passes a
                // ContinuousModeUpdater for this activity to handle the result.
                PermissionUtils.request(
                    this@HomeCameraActivity,
                    PermissionUtils.storagePermissions(),
                    2,
                    ContinuousModeUpdater(this@HomeCameraActivity)
                )
            }
        })

        // 连拍弹窗关闭
        ViewClickUtils.bindClick(findViewById(R.id.home_camera_tip_close), object : ViewClickUtils.ClickListener {
            override fun onClick() {
                // Closing the tip returns to single-shot mode with its icon, and the watermark,
                // location and mark layers reappear.
                continuousShots = 1
                var drawable: Drawable? = resources.getDrawable(R.mipmap.icon_continuous_1, null)
                drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                findViewById<TextView>(R.id.home_camera_image_continuous).setCompoundDrawables(null, drawable, null, null)
                findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.GONE
                findViewById<TextView>(R.id.home_camera_tip_continuous_model).text = ""

                findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.VISIBLE
            }
        })

        // 返回
        ViewClickUtils.bindClick(findViewById(R.id.home_camera_image_return), object : ViewClickUtils.ClickListener {
            override fun onClick() {

                // Return from a shown result: unbind, restore the live-capture controls, then bind
                // again through startCamera. The grid overlay and its filled cells are left as
                // they are.
                unbindCamera()
                showCameraControls()
                startCamera()
            }
        })
        // 上传图片
        ViewClickUtils.bindClick(findViewById(R.id.home_camera_image_upload), object : ViewClickUtils.ClickListener {
            override fun onClick() {
                // Uses the same storage request code 2 as the continuous button, with an
                // ImageSlotBinder handling the result.
                PermissionUtils.request(
                    this@HomeCameraActivity,
                    PermissionUtils.storagePermissions(),
                    2,
                    ImageSlotBinder(this@HomeCameraActivity)
                )
            }
        })

        // 添加水印
        ViewClickUtils.bindClick(findViewById(R.id.ll_shuiyin), object : ViewClickUtils.ClickListener {
            override fun onClick() {
                // The dialog and its callback are built on the first tap only and reused
                // afterwards.
                if (modeDialog == null) {
                    modeDialog = CameraModeDialog(this@HomeCameraActivity)
                    modeDialog?.setModeSelectCallback(ModeSelectCallback(this@HomeCameraActivity))
                }

                modeDialog?.show()
            }
        })
        // 添加位置
        ViewClickUtils.bindClick(findViewById(R.id.ll_weizhi_nom), object : ViewClickUtils.ClickListener {
            override fun onClick() {
                // With a watermark chosen and the mark layer showing, location permissions are
                // requested with code 3 and MarkSlotCallback, and the handler returns; in every
                // other case, including a null callback, a LocationDialog is shown.
                if (callback != null) {
                    if (findViewById<FrameLayout>(R.id.home_camera_mark).visibility == View.VISIBLE) {
                        PermissionUtils.request(
                            this@HomeCameraActivity,
                            PermissionUtils.getLocationPermissions(),
                            3,
                            MarkSlotCallback(this@HomeCameraActivity)
                        )

                        return
                    }
                }

                LocationDialog(
                    this@HomeCameraActivity
                )
                    .show()
            }
        })
    }

    @JvmField
    var callback: CameraCallback? = null

    /**
     * Uri of the last saved capture, set by both takePhoto overloads and setImageUri; the
     * full-screen and grid images are loaded from it.
     */
    @JvmField
    var imageUri: Uri? = null
    /**
     * 1 means the shutter takes one shot at once; any other value sends it through the countdown.
     * showCameraControls shows the continuous tip only for values above 1.
     */
    @JvmField
    var continuousShots = 1

    //显示拍摄按钮内容
    fun showCameraControls() {
        // 设置控件可见
        findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.VISIBLE
        // Restores the live-capture screen: controls and preview shown, completion panel,
        // chronometer and cancel hidden. Above one shot only the continuous tip is shown and the
        // watermark layers keep their visibility; otherwise the tip is hidden and the watermark,
        // location and mark layers are shown.
        findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.VISIBLE
        findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.home_camera_left_all).visibility = View.VISIBLE
        findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.home_camera_chronometer).visibility = View.GONE
        findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.GONE
        if (continuousShots > 1) {
            findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.GONE
            //水印
            findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.VISIBLE
            //定位
            findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.VISIBLE
            //水印
            findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.home_camera_image_cancel).visibility = View.GONE
    }

    //获取屏幕宽
    fun getScreenWidth(): Int {
        // Width in pixels from the default display's metrics, read again on each call; every
        // previewSize uses it as its width.
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        return dm.widthPixels
    }

    //角标添加地址信息
    fun createLocationView(): View {
        // Inflates the watermark layout for callback.type 1 to 15; a null callback or any other
        // type falls to the else branch with the plain name layout. Types 1, 3, 7, 8, 13 and the
        // else branch put the stored location label into corner_item_name, or a fixed placeholder
        // when none is stored; the others return the layout as inflated. Inflating without a
        // parent drops the root's layout params, and layoutMark assigns new ones.
        val areaName = SpUtils.getString("location_city_aoiname")
        //添加角标
        when (callback?.type) {
            1 -> {
                val inflate = LayoutInflater
                    .from(this)
                    .inflate(R.layout.jj_corner_item_name, null)
                // The layout must contain corner_item_name; otherwise findViewById returns null
                // and setting the text throws.
                val cornerName = inflate.findViewById<TextView>(R.id.corner_item_name)
                if (TextUtils.isEmpty(areaName)) {
                    cornerName.text = "我在这里"
                } else {
                    cornerName.text = areaName
                }
                return inflate
            }
            2 -> {
                val inflate = LayoutInflater
                    .from(this)
                    .inflate(R.layout.jj_corner_logo_name, null)
                return inflate
            }
            3 -> {
                val inflate = LayoutInflater
                    .from(this)
                    .inflate(R.layout.jj_corner_logo_name_time, null)
                val cornerName = inflate.findViewById<TextView>(R.id.corner_item_name)
                if (TextUtils.isEmpty(areaName)) {
                    cornerName.text = "我在这里"
                } else {
                    cornerName.text = areaName
                }
                return inflate
            }
            4 -> {
                val inflate = LayoutInflater
                    .from(this)
                    .inflate(R.layout.jj_corner_logo_time_name, null)
                return inflate
            }
            5 -> {
                val inflate = LayoutInflater
                    .from(this)
                    .inflate(R.layout.jj_corner_name_logo, null)
                return inflate
            }
            6 -> {
                val inflate = LayoutInflater
                    .from(this)
                    .inflate(R.layout.jj_corner_name_time_logo, null)
                return inflate
            }
            7 -> {
                val inflate = LayoutInflater
                    .from(this)
                    .inflate(R.layout.jj_corner_time_location, null)
                val cornerName = inflate.findViewById<TextView>(R.id.corner_item_name)
                if (TextUtils.isEmpty(areaName)) {
                    cornerName.text = "我在这里"
                } else {
                    cornerName.text = areaName
                }
                return inflate
            }
            8 -> {
                val inflate = LayoutInflater
                    .from(this)
                    .inflate(R.layout.jj_corner_time_name, null)
                val cornerName = inflate.findViewById<TextView>(R.id.corner_item_name)
                if (TextUtils.isEmpty(areaName)) {
                    cornerName.text = "我在这里"
                } else {
                    cornerName.text = areaName
                }
                return inflate
            }
            9 -> {
                val inflate = LayoutInflater
                    .from(this)
                    .inflate(R.layout.jj_corner_time_second, null)
                return inflate
            }
            10 -> {
                val inflate = LayoutInflater
                    .from(this)
                    .inflate(R.layout.jj_corner_location, null)
                return inflate
            }
            11 -> {
                val inflate = LayoutInflater
                    .from(this)
                    .inflate(R.layout.jj_corner_location_item_name, null)
                return inflate
            }
            12 -> {
                val inflate = LayoutInflater
                    .from(this)
                    .inflate(R.layout.jj_corner_location_logo_second, null)
                return inflate
            }
            13 -> {
                // 添加角标
                val inflate = LayoutInflater
                    .from(this)
                    .inflate(R.layout.jj_corner_location_name_logo, null)
                val cornerName = inflate.findViewById<TextView>(R.id.corner_item_name)
                if (TextUtils.isEmpty(areaName)) {
                    cornerName.text = "我在这里"
                } else {
                    cornerName.text = areaName
                }
                return inflate
            }
            14 -> {
                // 添加角标
                val inflate = LayoutInflater
                    .from(this)
                    .inflate(R.layout.jj_corner_location_time, null)
                return inflate
            }
            15 -> {
                //添加角标
                val inflate = LayoutInflater
                    .from(this)
                    .inflate(R.layout.jj_corner_logo_location_item, null)
                return inflate
            }
            else -> {
                // 添加角标
                val inflate = LayoutInflater
                    .from(this)
                    .inflate(R.layout.jj_corner_item_name, null)
                val cornerName = inflate.findViewById<TextView>(R.id.corner_item_name)

                if (TextUtils.isEmpty(areaName)) {
                    cornerName.text = "我在这里"
                } else {
                    cornerName.text = areaName

                }
                return inflate
            }

        }

    }

    // 设置最终保存的图片的uri
    fun setImageUri(uri: Uri?) {
        imageUri = uri
    }

    //获取布局剩于的高度
    fun getRemainingHeight(): Int {
        // Screen height minus the bottom edge of the top bar, used as the full preview height;
        // e.g. 2340 − 200 = 2140. bottom comes from the last layout pass, not from the measure
        // call, so before the first layout it is 0 and the whole screen height is returned.
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val screenHeight = dm.heightPixels
        findViewById<RelativeLayout>(R.id.home_camera_top_all).measure(0, 0)
        return screenHeight - findViewById<RelativeLayout>(R.id.home_camera_top_all).bottom
    }

    /**
     * Any selector other than the default back camera switches to the back camera. startCamera
     * rebinds with the new selector while overlay and previewSize stay the same.
     */
    fun switchCamera() {
        // 切换相机的代码
       cameraSelector = if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
            CameraSelector.DEFAULT_FRONT_CAMERA
        } else {
            CameraSelector.DEFAULT_BACK_CAMERA
        }
         startCamera()
    }

    /**
     * Asynchronous: returns at once, and binding happens in onCameraProviderReady on the main
     * executor when the provider is ready. Each call adds one listener, and each resulting bind
     * first unbinds what was bound before.
     */
    @SuppressLint("UnsafeOptInUsageError")
    fun startCamera() {

        Log.e("startCamera", "....")
        val cameraProviderFuture: ListenableFuture<ProcessCameraProvider> = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({ onCameraProviderReady(cameraProviderFuture) }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Places the watermark over the preview. The mark container receives the preview's own params
     * object, so it shares the preview's size, gravity and margins and follows later in-place
     * changes. The watermark view is measured at its natural size, its top kept inside the preview
     * height and its left defaulted; both values go back into callback before DragTouchListener is
     * attached with the preview's width and height.
     */
    fun layoutMark() {
        if (callback == null) return
        val frameLayout = findViewById<FrameLayout>(R.id.home_camera_mark)
        // Only one watermark view exists at a time: the old one is removed before the new one is
        // added.
        frameLayout.removeAllViews()
        val p_width = findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams.width

        val p_max_h = findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams.height

        val preview_params_layout = findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams as FrameLayout.LayoutParams

        frameLayout.layoutParams = preview_params_layout
        val view = createLocationView()
        // measure(0, 0) passes UNSPECIFIED for both sides, giving the view's natural size, which
        // the top limit below needs before any layout has run.
        view.measure(0, 0)
        val default_margin = DensityUtils.dp2px(this@HomeCameraActivity, 20)
        var default_params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Types 9 and 13 span the full width, so their default left is 0 instead of the 20 dp
        // margin.
        if (callback!!.type == 9 || callback!!.type == 13) {
            default_params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        }
        val params = default_params
        val marginParams = ViewGroup.MarginLayoutParams(params)
        // A top of -1 means not yet placed and puts the view at the bottom edge; any top that
        // would push it past the bottom is moved there too. E.g. with preview height 1919 and view
        // height 120, -1 or 1900 both give 1799 while 500 stays 500; other negative values are
        // kept.
        val top = if (callback!!.top == -1 || callback!!.top > p_max_h - view.measuredHeight) (p_max_h - view.measuredHeight) else (callback!!.top)
        // A left of -1 becomes 0 for types 9 and 13 and 20 dp for the rest; any other left is kept
        // as it is.
        val left = if (callback!!.left == -1) (if (callback!!.type == 9 || callback!!.type == 13) 0 else default_margin) else callback!!.left
        marginParams.topMargin = top
        marginParams.leftMargin = left
        // Writing the final values back means a later call keeps the placed position instead of
        // the -1 default.
        callback!!.left = left
        callback!!.top = top
        val l_params = FrameLayout.LayoutParams(marginParams)
        view.layoutParams = l_params
        view.setOnTouchListener(DragTouchListener(p_width, p_max_h, this@HomeCameraActivity))
        frameLayout.addView(view)


    }

    /**
     * Save path for Q and later, used by saveScreenshot: inserts a MediaStore row named with a
     * millisecond timestamp under DCIM/<dir>, then writes the bitmap as JPEG at quality 100 into
     * the returned Uri. When the insert returns null nothing is written; an IOException is only
     * printed.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun saveImageToGallery(activity: Activity, dir: String, bitmap: Bitmap) {
        val fileName = "IMG_" + System.currentTimeMillis() + ".jpg"
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/" + dir)

        val resolver: ContentResolver = activity.contentResolver
        val collection: Uri
        // EXTERNAL_CONTENT_URI is used when shared storage is mounted, INTERNAL_CONTENT_URI
        // otherwise.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        } else {
            collection = MediaStore.Images.Media.INTERNAL_CONTENT_URI
        }

        val uri = resolver.insert(collection, values)

        if (uri == null) return
        var outputStream: OutputStream? = null
        try {
            outputStream = resolver.openOutputStream(uri)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            if (outputStream != null) {
                outputStream.flush()
                outputStream.close()
            }

        } catch (e: IOException) {
            e.printStackTrace()

        }
    }

    /**
     * True when the active network uses a Wi-Fi, cellular or Ethernet transport on API 23 and up,
     * or is of Wi-Fi or mobile type below 23. A missing ConnectivityManager, no active network or
     * any other transport gives false.
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = AppContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (connectivityManager == null) return false
            val network = connectivityManager.activeNetwork
            val capabilities = connectivityManager.getNetworkCapabilities(network)
            return capabilities != null && (
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    )
        } else {
            if (connectivityManager == null) return false
            val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
            return networkInfo != null && (networkInfo.type == ConnectivityManager.TYPE_WIFI || networkInfo.type == ConnectivityManager.TYPE_MOBILE)
        }
    }

    /**
     * Restores the live-capture controls 200 ms after the call, in a coroutine on its own
     * main-thread scope that isn't tied to the activity. Unlike showCameraControls it leaves the
     * cancel button, chronometer and continuous tip untouched.
     */
    fun initHomeCameraView() {
        CoroutineScope(Dispatchers.Main).launch {
            delay(200L)

            findViewById<ImageView>(R.id.home_camera_image_back).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.home_camera_image_proportion).setVisibility(View.VISIBLE)
            findViewById<ImageView>(R.id.home_camera_image_switch).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.home_camera_left_all).setVisibility(View.VISIBLE)
            findViewById<PreviewView>(R.id.home_camera_previewView).setVisibility(View.VISIBLE)
            findViewById<RelativeLayout>(R.id.home_camera_complete_all).setVisibility(View.GONE)
            findViewById<ImageView>(R.id.home_camera_image_take_picture).setVisibility(View.VISIBLE)
            // The watermark, location and mark layers are shown only when layoutMode is 0.
            if (layoutMode == 0) {
                findViewById<LinearLayout>(R.id.ll_shuiyin).setVisibility(View.VISIBLE)

                findViewById<LinearLayout>(R.id.ll_weizhi).setVisibility(View.VISIBLE)


                findViewById<FrameLayout>(R.id.home_camera_mark).setVisibility(View.VISIBLE)


            }
        }
    }

    /**
     * 0 is single full-screen capture and 1 to 6 the grid layouts; the jigsaw buttons and the
     * template picker set it, and updateCameraLayout, applyLayoutState, initHomeCameraView and
     * takePhoto's saved callback read it.
     */
    var layoutMode: Int = 0
    /**
     * The preview view's own FrameLayout.LayoutParams, captured in initView; null until then.
     */
    var previewLayoutParams: FrameLayout.LayoutParams? = null

    /**
     * 更新布局参数
     */
    fun updateCameraLayout() {
        // Sizes the preview to the first cell of the current layout and rebuilds the overlay.
        // Layout 0 clears any overlay and sizes preview and result image to previewSize; layouts 1
        // to 6 inflate a fresh overlay, dropping images placed in the old one, and give each cell
        // LinearLayout params, so each cell's parent must be a LinearLayout. Gravity and margins
        // are left alone, and any other layoutMode only shows the result image.
        findViewById<ImageView>(R.id.home_camera_image_show).applyVisibility(View.VISIBLE)
        when (layoutMode) {
            0 -> { //无边框
                findViewById<FrameLayout>(R.id.home_camera_frame_show).removeAllViews()
                previewLayoutParams?.width = previewSize.width
                previewLayoutParams?.height = previewSize.height
                findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = previewLayoutParams
                // Layout 0 is the only case that lays out the watermark again here.
                layoutMark()
                val layoutParams: ViewGroup.LayoutParams = findViewById<ImageView>(R.id.home_camera_image_show).layoutParams
                layoutParams.width = previewSize.width
                layoutParams.height = previewSize.height
                findViewById<ImageView>(R.id.home_camera_image_show).layoutParams = layoutParams
            }
            // Worked sizes for a 1080×1919 previewSize: two cells of 1080×959.
            1-> { //上下1
                findViewById<FrameLayout>(R.id.home_camera_frame_show).removeAllViews()
                overlayView = LayoutInflater.from(this).inflate(R.layout.content_camera_frame_show1, null)
                findViewById<FrameLayout>(R.id.home_camera_frame_show).addView(overlayView)
                previewLayoutParams?.width = previewSize.width
                previewLayoutParams?.height = previewSize.height / 2
                findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = previewLayoutParams
                overlayView?.findViewById<ImageView>(R.id.frame_show_1_image_1)?.layoutParams = LinearLayout.LayoutParams(
                    previewSize.width,
                    previewSize.height / 2
                )
                overlayView?.findViewById<ImageView>(R.id.frame_show_1_image_2)?.layoutParams = LinearLayout.LayoutParams(
                    previewSize.width,
                    previewSize.height / 2
                )
            }
            // Four cells of 540×959 for a 1080×1919 previewSize.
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
            // Two cells of 540×1919 for a 1080×1919 previewSize.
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
            // Three cells of 1080×639 for a 1080×1919 previewSize.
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
            // A 1080×959 top cell and two 540×959 cells for a 1080×1919 previewSize; the preview
            // starts at the top-cell size.
            5-> { //上左右3
                findViewById<FrameLayout>(R.id.home_camera_frame_show).removeAllViews()
                overlayView = LayoutInflater.from(this).inflate(R.layout.content_camera_frame_show3_3, null)
                findViewById<FrameLayout>(R.id.home_camera_frame_show).addView(overlayView)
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
            // Six cells of 540×639 for a 1080×1919 previewSize.
            6-> { //田字6
                findViewById<FrameLayout>(R.id.home_camera_frame_show).removeAllViews()
                overlayView = LayoutInflater.from(this).inflate(R.layout.content_camera_frame_show2_3, null)
                findViewById<FrameLayout>(R.id.home_camera_frame_show).addView(overlayView)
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

    /**
     * Current grid overlay inflated by updateCameraLayout; capture and reset code look cells up in
     * it. Switching to layout 0 removes it from the screen but keeps this reference.
     */
    @JvmField
    var overlayView: View? = null



    /**
     * Puts a grid layout back to its start: captureState to NONE_PIC, every cell visible, and the
     * preview params back to the first cell's gravity with no top margin, layout 5 also restoring
     * its top-cell size. Layout 0 only shows the result image and leaves captureState as it is.
     * jigsawStep isn't changed here, and the casts need overlayView to hold the cells of the
     * current layoutMode.
     */
    fun applyLayoutState() {
        when (layoutMode) {
            0 -> {
                ViewUtils.setVisibility(findCachedView(R.id.home_camera_image_show) as ImageView, View.VISIBLE)
            }
            1 -> {
                captureState = NONE_PIC
                
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.frame_show_1_image_1) as ImageView,
                    View.VISIBLE
                )
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.frame_show_1_image_2) as ImageView,
                    View.VISIBLE
                )
                previewLayoutParams?.gravity = Gravity.TOP
                previewLayoutParams?.topMargin = 0
            }
            2 -> {
                captureState = NONE_PIC
                
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.frame_show_1_4_image_left_top) as ImageView,
                    View.VISIBLE
                )
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.frame_show_1_4_image_right_top) as ImageView,
                    View.VISIBLE
                )
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.frame_show_1_4_image_left_bottom) as ImageView,
                    View.VISIBLE
                )
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.frame_show_1_4_image_right_bottom) as ImageView,
                    View.VISIBLE
                )
                previewLayoutParams?.gravity = Gravity.START or Gravity.TOP
                previewLayoutParams?.topMargin = 0
            }
            3 -> {
                captureState = NONE_PIC
                
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.frame_show_2_image_left) as ImageView,
                    View.VISIBLE
                )
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.frame_show_2_image_right) as ImageView,
                    View.VISIBLE
                )
                previewLayoutParams?.gravity = Gravity.START
                previewLayoutParams?.topMargin = 0
            }
            4 -> {
                captureState = NONE_PIC
                
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.frame_show_3_image_top) as ImageView,
                    View.VISIBLE
                )
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.frame_show_3_image_center) as ImageView,
                    View.VISIBLE
                )
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.frame_show_3_image_bottom) as ImageView,
                    View.VISIBLE
                )
                previewLayoutParams?.gravity = Gravity.TOP
                previewLayoutParams?.topMargin = 0
            }
            5 -> {
                captureState = NONE_PIC
                
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.frame_show_3_3_image_top) as ImageView,
                    View.VISIBLE
                )
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.frame_show_3_3_image_left) as ImageView,
                    View.VISIBLE
                )
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.frame_show_3_3_image_right) as ImageView,
                    View.VISIBLE
                )
                previewLayoutParams?.gravity = Gravity.TOP
                previewLayoutParams?.topMargin = 0
                previewLayoutParams?.width = previewSize?.width!!
                previewLayoutParams?.height = previewSize?.height!! / 2
                (findCachedView(R.id.home_camera_previewView) as PreviewView).layoutParams =
                    previewLayoutParams
            }
            6 -> {
                captureState = NONE_PIC
                
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.frame_show_2_3_image_left_top) as ImageView,
                    View.VISIBLE
                )
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.frame_show_2_3_image_right_top) as ImageView,
                    View.VISIBLE
                )
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.frame_show_2_3_image_left_center) as ImageView,
                    View.VISIBLE
                )
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.frame_show_2_3_image_right_center) as ImageView,
                    View.VISIBLE
                )
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.frame_show_2_3_image_left_bottom) as ImageView,
                    View.VISIBLE
                )
                ViewUtils.setVisibility(
                    overlayView?.findViewById<ImageView>(R.id.frame_show_2_3_image_right_bottom) as ImageView,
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
         * Same value as captureState 0, the live-preview state in which Back just finishes.
         */
        private const val NONE_PIC = 0
    }

    /**
     * Backing map for findCachedView; entries are never removed, so found views stay cached for
     * the activity's lifetime.
     */
    var viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Shows the remaining whole seconds on each tick, truncated: 4999 ms shows 4. When the timer
     * finishes the chronometer is hidden and a Dispatchers.IO coroutine constructs a
     * ScreenshotTask for this activity; its Job goes into captureJob so Back and the cancel button
     * can cancel it. onCancel adds nothing.
     */
    fun startCountdown() {
        captureTimer.start(object : TimerCallback {
            override fun onTick(millisUntilFinished: Long) {
                (findCachedView(R.id.home_camera_chronometer) as TextView).visibility = View.VISIBLE
                (findCachedView(R.id.home_camera_chronometer) as TextView).text =
                    (millisUntilFinished / 1000).toString()
            }

            override fun onFinish() {
                (findCachedView(R.id.home_camera_chronometer) as TextView).visibility = View.GONE
                captureJob = CoroutineScope(Dispatchers.IO).launch { ScreenshotTask(this@HomeCameraActivity) }
            }

            override fun onCancel() {

            }
        })
    }

    /**
     * Renders view into a new ARGB bitmap of its current size, draws the visible mark layer over
     * it, saves it through the pre-Q file path or MediaStore, recycles it, shows the saved toast
     * and resets the screen. An exception anywhere in that sequence is swallowed, which also skips
     * the toast and the reset.
     */
    fun saveScreenshot(uri: Uri?, view: View?) {
        try {
            // A null or not-yet-laid-out view gives 0×0, createBitmap throws, and the outer catch
            // ends the method with nothing saved.
            val bitmap =
                Bitmap.createBitmap(view?.width ?: 0, view?.height ?: 0, Bitmap.Config.ARGB_8888)
            val cs = Canvas(bitmap)
            view?.draw(cs)
            // Overlay the watermark layer on top of the captured view
            if ((findCachedView(R.id.home_camera_mark) as FrameLayout).visibility == View.VISIBLE) {
                // The mark layer is drawn into its own bitmap of the view's size and pasted at the
                // top-left corner; any part beyond that size is cut off.
                val markBitmap = Bitmap.createBitmap(
                    view?.width ?: 0,
                    view?.height ?: 0,
                    Bitmap.Config.ARGB_8888
                )
                val markCanvas = Canvas(markBitmap)
                (findCachedView(R.id.home_camera_mark) as FrameLayout?)?.draw(markCanvas)
                cs.drawBitmap(markBitmap, 0f, 0f, null)
            }
            if (bitmap != null) {
                try {
                    val packageManager = packageManager
                    val applicationInfo = packageManager.getApplicationInfo(packageName, 0)
                    // The application label names the gallery folder, DCIM/<label> on both save
                    // paths.
                    val applicationName =
                        packageManager.getApplicationLabel(applicationInfo) as String

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        saveBitmapToDcim(applicationName,bitmap)
                    } else {
                        saveImageToGallery(this, applicationName, bitmap)
                    }


                    // The bitmap is recycled right after saving, so it must not be used past this
                    // point.
                    if (!bitmap.isRecycled) {
                        bitmap.recycle()
                    }
                    System.gc()
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }

            }
            ToastUtils.show("已保存到相册")

            // The same reset pair Back uses for states 1 and 3: grid start first, then the delayed
            // control reset.
            applyLayoutState()
            initHomeCameraView()
        } catch (e: Exception) {
        }
    }

    override fun initData() {}

    override fun getLayoutId(): Int {
        return R.layout.activity_home_camera
    }


    /**
     * Looks a view up once and caches it by id. A missing view returns null and isn't cached, so
     * later calls repeat the lookup; subclasses may override the lookup.
     */
    @Suppress("SameParameterValue")
    open fun findCachedView(viewId: Int): View? {
        // 按 ID 存入缓存 map
        var view = viewCache[viewId]
        if (view == null) {
            view = findViewById(viewId)
            if (view == null) {
                return null
            }
            viewCache[viewId] = view
        }
        return view
    }

    /**
     * runOnUiThread runs the block at once on the main thread and posts it from any other thread;
     * the ?. makes this do nothing before the first provider is stored.
     */
    fun unbindCamera() = runOnUiThread { cameraProvider?.unbindAll() }
    /**
     * Layout comes first so the preview already has its new size when startCamera rebinds
     * asynchronously.
     */
    fun restartCamera() { updateCameraLayout(); startCamera() }
}
