package com.welbeno.camera

import android.content.Context
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.FrameLayout
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import appkit.camera.util.settings.model.CameraSettings
import appkit.storage.util.CacheStorage
import com.common.entity.CameraCallback
import com.welbeno.camera.base.BaseActivity
import com.welbeno.camera.home.dialog.CameraModeDialog
import com.google.common.util.concurrent.ListenableFuture
import com.jj.camera.aesthetics.R
import devicekit.core.CameraHandle
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import timerkit.core.timer.CaptureTimer

open class HomeCameraActivity : BaseActivity() {

    private var imageUri : Uri? = null
    private var callback : CameraCallback? = null
    private var layoutMode = 0
    private var cameraSettings : CameraSettings? = null
    private var locationHelper : CameraModeDialog? = null
    private var cameraReady = false
    private var preview: Preview? = null
    private var previewLayoutParams: FrameLayout.LayoutParams? = null
    private var pendingAction = 0
    private var overlayView: View? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var imageCapture: ImageCapture? = null
    private var captureState: Int = 0
    private var cameraUnbound: Boolean = false
    /**
     * Must be assigned before onCameraProviderReady runs, or setting the analyzer throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var cameraExecutor: ExecutorService
    private var camera: CameraHandle? = null
    private var cameraSelector: CameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
    private var displayId = -1
    private val mainHandler = Handler()
    private var lensFacing = 1
    private var captureTimer: CaptureTimer = CaptureTimer(5000, 1000)
    /**
     * Portrait 3:4 size, 1440 / 1080 = 1.333. Preview, capture and analysis all request this one
     * resolution.
     */
    private var previewSize: Size = Size(1080, 1440)

    /**
     * 4:3 and 16:9 as width-over-height ratios, e.g. 4 / 3 = 1.333 and 16 / 9 = 1.777.
     */
    private var aspectRatio2: Double = 1.3333333333
    private var aspectRatio: Double = 1.7777777777

    private val displayHelper by lazy {
        getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }

    private val cacheDirectory by lazy {
        "${CacheStorage.cacheRoot().path}/${resources.getString(com.umeng.umzid.R.string.app_name)}"
    }

    private val displayListener = object : DisplayManager.DisplayListener {

        override fun onDisplayAdded(displayId: Int) {
        }

        override fun onDisplayRemoved(displayId: Int) {
        }

        override fun onDisplayChanged(displayId: Int) {
            val camera = findViewById<PreviewView>(R.id.home_camera_previewView) ?: return
            // Fires for every display in the system; only the one recorded in captureDisplayId
            // matters. It stays -1 until then, so nothing matches.
            if(displayId == this@HomeCameraActivity.displayId) {
                Log.d("ComicCameraActivity", ("Rotation changed: ${camera.display.rotation}"))
                // Only capture follows later rotations; preview and analysis keep the rotation
                // they were built with.
                imageCapture?.setTargetRotation(camera.display.rotation)
            }
        }
    }

    private fun onCameraProviderReady(future: ListenableFuture<ProcessCameraProvider>) {
        // On interruption or failure this returns with nothing bound and no error shown.
        try {
            cameraProvider = future.get()
        } catch (e: InterruptedException) {
            return
        } catch (e: ExecutionException) {
            return
        }

        // Real metrics cover the full physical display, system bars included.
        val metrics = DisplayMetrics().also {
            findViewById<PreviewView>(R.id.home_camera_previewView).display.getRealMetrics(it)
        }
        val windowWidth = metrics.widthPixels
        val windowHeight = metrics.heightPixels
        calculateAspectRatio(windowWidth, windowHeight)

        val rotation = findViewById<PreviewView>(R.id.home_camera_previewView).display.rotation

        // Just assigned above, so this throw only narrows the nullable type.
        val provider = cameraProvider
            ?: throw IllegalStateException("Camera initialization failed.")
        preview = Preview.Builder()
            .setTargetRotation(rotation)
            .setTargetResolution(previewSize)
            .build()

        this.imageCapture = ImageCapture.Builder()
            .setCaptureMode(0)
            .setFlashMode(2)
            .setTargetRotation(rotation)
            .setTargetResolution(previewSize)
            .build()

        val imageAnalysis = ImageAnalysis.Builder()
            .setTargetResolution(previewSize)
            .setTargetRotation(rotation)
            .build()

        imageAnalysis.setAnalyzer(cameraExecutor, { image: ImageProxy ->
            image.imageInfo.rotationDegrees
        })

        // Releases use cases from any earlier bind before binding the new set to this lifecycle.
        provider.unbindAll()

        try {
            provider.bindToLifecycle(
                this,
                cameraSelector,
                preview,
                this.imageCapture,
                imageAnalysis
            )
            // The surface is attached only after a successful bind. If binding throws, the failure
            // is only logged and the preview stays blank.
            preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.home_camera_previewView).surfaceProvider)
        } catch (exc: Exception) {
            Log.e("ComicCameraActivity", "Failed to bind use cases", exc)
        }
    }

    private fun captureDisplayId() {
        // The preview view must already be attached to a window, since its display is read here.
        displayId = findViewById<PreviewView>(R.id.home_camera_previewView).display.displayId
        startCamera()
    }

}
