/*
 * Runs a CameraX viewfinder that takes one photo, may rewrite it, and returns its file path to the
 * caller. Once the preview view is laid out, the camera provider is fetched asynchronously, and
 * the preview, capture and analysis use cases are bound to the activity lifecycle; switching
 * cameras repeats that binding. A capture writes a timestamped PNG under the app's photo folder
 * from a single background executor. The UI thread then shows the shot, and saveImage may mirror
 * and overwrite the file, optionally registers it with MediaStore, sets the path as the result and
 * finishes. Orientation and display listeners keep the capture rotation current, and the flash
 * property delegate keeps the button icon in step.
 */
package com.welbeno.camera

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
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
import app.feature.common.SpUtils
import app.feature.common.ExifRotation
import app.feature.common.MediaPathUtils
import app.feature.common.ViewClickUtils
import com.bumptech.glide.Glide
import com.google.common.util.concurrent.ListenableFuture
import com.jj.camera.aesthetics.R
import com.welbeno.camera.base.BaseActivity2
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * State is filled in stages: cameraExecutor in initView, the use cases once the camera provider is
 * ready, and savedUri after a capture.
 */
class ComicCameraActivity : BaseActivity2() {
    /**
     * Single thread shared by frame analysis and capture callbacks; it must be created in initView
     * before onDestroy shuts it down.
     */
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Internal so CameraOrientationListener can set its target rotation; null until the first
     * bind, and replaced on every rebind.
     */
    internal var imageCapture: ImageCapture? = null
    private var preview: Preview? = null
    private var savedUri: Uri? = null
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Read from the isTake extra; decides whether saveImage also publishes the photo to MediaStore
     * and the media scanner.
     */
    private var isTakeMode: Boolean = false
    /**
     * Starts on the front lens; switchCamera toggles it, and takePhoto and saveImage branch by
     * comparing it with the two DEFAULT constants.
     */
    private var cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
    /**
     * Stays -1 until onPreviewLaidOut records the preview's display, so display callbacks that
     * arrive earlier match no id and are ignored.
     */
    private var displayId: Int = -1
    private val displayManager by lazy {
        getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }
    /**
     * Reused by loadImagePaths, which clears and refills this same list and returns it.
     */
    private val imagePaths = java.util.ArrayList<String>()
    private val orientationListener by lazy {
        CameraOrientationListener(
            this
        )
    }
    /**
     * Delegated so every assignment redraws the flash icon; the initial value alone does not touch
     * the view, which is why initView assigns it once.
     */
    var flashMode by LightStateDelegate(ImageCapture.FLASH_MODE_OFF, this)
    /**
     * The path from MediaPathUtils.getPhotoRoot with the app name appended as a subfolder,
     * resolved on first use.
     */
    private val photoDir by lazy {
        MediaPathUtils.getPhotoRoot().path + "/" + this.resources.getString(R.string.app_name)
    }
    /**
     * Undoes what initView and onStart set up, so the display listener and event bus registration
     * do not outlive the activity.
     */
    override fun onDestroy() {
        super.onDestroy()

        // Shut down our background executor
        cameraExecutor.shutdown()


        // Unregister the listeners
        displayManager.unregisterDisplayListener(displayListener)
        // Disabled here rather than in onStop, so the listener stays active from the first onStart
        // until destruction.
        orientationListener.disable()
        EventBus.getDefault().unregister(this)
    }


    /**
     * Closes the screen when the string "111" is posted on the default event bus; any other String
     * is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onEvent(fromMsg: String) {
        if (fromMsg == "111") {
            // Skips finish when the activity is already closing, so a repeated event does nothing.
            if(!isFinishing){
                finish()
            }
        }
    }
    override fun onStart() {
        super.onStart()
        orientationListener.enable()
    }


    override fun initData() {

    }

    // An instance for display manager to get display change callbacks
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = Unit
        override fun onDisplayRemoved(displayId: Int) = Unit
        // Only rotation changes on the preview's own display count; the orientation listener also
        // writes targetRotation, so whichever callback runs last decides it.
        override fun onDisplayChanged(displayId: Int) {
            val previewView = findViewById<PreviewView>(R.id.previewView)
            if (previewView != null) {
                if (displayId == this@ComicCameraActivity.displayId) {
                    Log.d(TAG, "Rotation changed: ${previewView.display.rotation}")
                    imageCapture?.targetRotation = previewView.display.rotation
                }
            }
        }
    }
    /**
     * Called through previewView.post in initView, after the view has been attached, so its
     * display can be read here.
     */
    private fun onPreviewLaidOut() {
        val previewView = findViewById<PreviewView>(R.id.previewView)
        displayId = previewView.display.displayId


        // bind the lifecycle of cameras to the lifecycle owner
        startCamera()
    }
    @SuppressLint("UnsafeOptInUsageError")
    fun startCamera() {
        // The provider comes as a future; the listener runs on the main thread once it completes,
        // so binding always happens there and after startCamera returns.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({ onCameraProviderReady(cameraProviderFuture) }, ContextCompat.getMainExecutor(this))
    }
    private fun onCameraProviderReady(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
        // If the provider cannot be obtained, a toast is shown and nothing is bound; on the first
        // start imageCapture then stays null, so capture taps do nothing.
        cameraProvider = try {
            cameraProviderFuture.get()
        } catch (e: InterruptedException) {
            Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show()
            return
        } catch (e: ExecutionException) {
            Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show()
            return
        }
        val metrics = DisplayMetrics().also { findViewById<PreviewView>(R.id.previewView).display.getRealMetrics(it) }
        val screenAspectRatio = calculateAspectRatio(metrics.widthPixels, metrics.heightPixels)
        // Display rotation at bind time seeds all three use cases; afterwards the listeners update
        // only imageCapture.
        val rotation = findViewById<PreviewView>(R.id.previewView).display.rotation
        // Preview
        val provider = cameraProvider ?: throw IllegalStateException("Camera initialization failed.")
        // Each use case asks for 1080x1920, a portrait size; CameraX treats it as a target and
        // picks the closest size the camera supports.
        preview = Preview.Builder()
                .setTargetRotation(rotation)
                .setTargetResolution(Size(1080,1920))
                .build()
        // Built fresh on each bind, so the current flashMode is copied in here; later toggles
        // reach it through onFlashClick.
        imageCapture = ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .setFlashMode(flashMode)
                .setTargetRotation(rotation)
                .setTargetResolution(Size(1080,1920))
                .build()

        val imageAnalyzer = ImageAnalysis.Builder()
                .setTargetResolution(Size(1080,1920))
                // Set initial target rotation, we will have to call this again if rotation changes
                // during the lifecycle of this use case
                .setTargetRotation(rotation)
                .build()
            .also {
                // Every frame has to be closed or CameraX stops delivering new ones; the analyzer
                // runs on cameraExecutor, the same thread that gets capture callbacks.
                it.setAnalyzer(cameraExecutor) { image ->
                    logImageRotation(image)
                    image.close()
                }
            }



        // Clears the use cases from any earlier bind, which lets switchCamera bind the other lens
        // without the old ones still attached.
        provider.unbindAll()

        try {
            // A variable number of use-cases can be passed here -
            // camera provides access to CameraControl & CameraInfo

            provider.bindToLifecycle(
                    this, cameraSelector, preview, imageCapture,imageAnalyzer)


            // Attach the viewfinder's surface provider to preview use case

            preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.previewView).surfaceProvider)
        } catch (exc: Exception) {
            // A failed bind, such as a selector that matches no camera, is only logged and the
            // preview stays blank.
            Log.e(TAG, "Failed to bind use cases", exc)
        }
    }
    private fun logImageRotation(image: ImageProxy) {

        val rotationDegrees = image.getImageInfo().rotationDegrees

    }

    /**
     * Finishes without calling setResult, so the caller receives RESULT_CANCELED.
     */
    private fun onCloseClick(view: View) {
        finish()
    }

    /**
     * Toggles only between off and on, and any other mode goes to off; the delegate updates the
     * icon and the live use case uses the new mode on the next capture.
     */
    private fun onFlashClick(view: View) {
        flashMode = when (flashMode) {
            ImageCapture.FLASH_MODE_OFF -> {
                ImageCapture.FLASH_MODE_ON
            }
            else -> {
                ImageCapture.FLASH_MODE_OFF
            }
        }
        imageCapture?.flashMode = flashMode
    }

    /**
     * Runs on the UI thread after a capture: it resolves the file path, may overwrite the image
     * with a mirrored copy, sets the path as the activity result and finishes.
     */
    private fun saveImage(uri: Uri) {
        // 保存照片
        var filePath = MediaPathUtils.getRealPath(this, uri)
        // Manufacturer checks compare the upper-cased Build.MANUFACTURER and apply only from
        // Android 10 (API 29) on; in the first two branches the file is left as captured.
        if (Build.MANUFACTURER.uppercase() == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // the captured file is kept as it is

        }else if (Build.MANUFACTURER.uppercase() == "VIVO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // the captured file is kept as it is

        }else if (Build.MANUFACTURER.uppercase() == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // In this branch only back-camera shots are rewritten. The EXIF angle is applied to
            // the pixels first, because Bitmap.compress writes no EXIF and the rotation would
            // otherwise be lost.
            val orginBitmap = BitmapFactory.decodeFile(filePath)
            if(cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA){
                var degree = ExifRotation.readDegree(filePath!!)
                var rotateBitmap = orginBitmap
                if (degree != 0) {
                    rotateBitmap = ExifRotation.rotate(orginBitmap, degree)
                }
                val matrix = Matrix()
                // postScale(-1, 1) flips left to right, so createBitmap with this matrix yields a
                // mirrored copy of the same size.
                matrix.postScale(-1f, 1f)
                val saveRotateBitmap= Bitmap.createBitmap(rotateBitmap, 0, 0, rotateBitmap.width,
                    rotateBitmap.height, matrix, true)
                if (!File(filePath!!).exists()) {
                    File(filePath!!).mkdirs()
                }
                val file = File(filePath)
                try {
                    // Overwrites the captured file in place; PNG is lossless, so the quality value
                    // 90 is ignored, and exceptions are swallowed, so the result is set either
                    // way.
                    FileOutputStream(file).use { fout ->

                        val isCompress = saveRotateBitmap.compress(Bitmap.CompressFormat.PNG, 90, fout)
                        if (isCompress) {
                            fout.flush()


                        }
                    }

                } catch (e: Exception) {

                }
            }
        }else{
            // On every other device only front-camera shots are mirrored, and no EXIF rotation is
            // applied.
            if(cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA){
                var orginBitmap = BitmapFactory.decodeFile(filePath)
                val matrix = Matrix()
                matrix.postScale(-1f, 1f)
                val saveRotateBitmap= Bitmap.createBitmap(orginBitmap, 0, 0, orginBitmap.width,
                    orginBitmap.height, matrix, true)
                if (!File(filePath!!).exists()) {
                    File(filePath!!).mkdirs()
                }
                val file = File(filePath)
                try {
                    FileOutputStream(file).use { fout ->

                        val isCompress = saveRotateBitmap.compress(Bitmap.CompressFormat.PNG, 90, fout)
                        if (isCompress) {
                            fout.flush()


                        }
                    }

                } catch (e: Exception) {

                }
            }
        }

        // Both branches put the file path, not a Uri, under imageUri; take mode also publishes the
        // photo before returning it.
        if (isTakeMode) {
            var uri: Uri?=null
            if (Build.MANUFACTURER.uppercase() == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // no MediaStore entry on these devices
            }else if (Build.MANUFACTURER.uppercase() == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // no MediaStore entry on these devices
            }else{
                // Registers the file by its absolute path in the DATA column with a PNG MIME type.
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, filePath)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")


                uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
            }

            // 通知图库更新
            sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + filePath)
                )
            )
            // The scan broadcast above goes out on every device in take mode, including those that
            // skip the MediaStore insert.
            val data = Intent().putExtra("imageUri", filePath)
            setResult(Activity.RESULT_OK, data)
        } else {
            val data = Intent().putExtra("imageUri", filePath)
            setResult(Activity.RESULT_OK, data)
        }
        // The activity closes as soon as one photo is handled, and there is no retake step.
        finish()
    }

    /**
     * Captures one still into a new file, and once it is written saveImage runs on the UI thread.
     */
    private fun takePhoto() {
        // Get a stable reference of the modifiable image capture use case
        // Before the camera is bound there is no use case, and the tap does nothing.
        val imageCapture = imageCapture ?: return
        val  metadata =  ImageCapture.Metadata()
        // The camera_mirror preference defaults to true for the back lens and false for the front,
        // and the flag is its inverse; with nothing stored, back shots are saved unflipped and
        // front shots flipped.
        if(cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA){
            metadata.isReversedHorizontal = !SpUtils.getInstance().getBoolean("camera_mirror",true)
        }else{
            metadata.isReversedHorizontal = !SpUtils.getInstance().getBoolean("camera_mirror",false)
        }

        // Creates the app folder, and any missing parent folders, before the first capture writes
        // into it.
        if (!File(photoDir).exists()) {
            File(photoDir).mkdirs()
        }
        // Named by the current time in epoch milliseconds followed by ".png".
        val photoFile = File(
            photoDir,
            System.currentTimeMillis().toString() + ".png"
        )


        // Create output options object which contains file + metadata
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile)
            .setMetadata(metadata)
            .build()

        // Set up image capture listener, which is triggered after photo has
        // been taken

        imageCapture.takePicture(
            outputOptions,
            cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                // A failure is only logged; the viewfinder stays visible, so the user can tap
                // again.
                override fun onError(exception: ImageCaptureException) {
                    Log.e(TAG, "Photo capture failed: ${exception.message}")
                    exception.printStackTrace()


                }

                // Runs on cameraExecutor, so the view changes and saveImage are moved to the UI
                // thread.
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // OutputFileResults.savedUri may be null when saving to a File, so the Uri of
                    // photoFile is used instead.
                    savedUri = output.savedUri ?: Uri.fromFile(photoFile)
                    runOnUiThread {
                        // Hides the viewfinder and controls and shows the saved image in their
                        // place.
                        findViewById<PreviewView>(R.id.previewView).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rl_take_picture).visibility = View.GONE
                        findViewById<ImageView>(R.id.iv_take_image_show).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.rl_setting_take_camera).visibility = View.GONE
                        Glide.with(this@ComicCameraActivity).load(savedUri)
                            .into(findViewById<ImageView>(R.id.iv_take_image_show))
                        saveImage(savedUri!!)
                    }


                }
            }
        )


    }
    /**
     * Flips the lens and rebinds through startCamera; the new imageCapture exists only after the
     * provider future completes on the main thread.
     */
    fun switchCamera() {
        cameraSelector = if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
            CameraSelector.DEFAULT_FRONT_CAMERA

        } else {
            CameraSelector.DEFAULT_BACK_CAMERA
        }
        startCamera()
    }

    // Picks 4:3 or 16:9, whichever is closer to the ratio of the given dimensions
    fun calculateAspectRatio(width: Int, height: Int): Int {
        // Sides are ordered first, so orientation does not matter: 1080x2340 gives 2.17, nearer to
        // 16:9 (1.78) than to 4:3 (1.33), so RATIO_16_9. Ties go to 4:3, and a zero side gives two
        // infinite differences that tie, so also 4:3.
        val previewRatio = max(width, height).toDouble() / min(width, height)
        if (abs(previewRatio - RATIO_4_3_VALUE) <= abs(previewRatio - RATIO_16_9_VALUE)) {
            return AspectRatio.RATIO_4_3
        }
        return AspectRatio.RATIO_16_9
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_comic_camera
    }
    /**
     * Queries every row of the shared external image table and keeps files that still exist on
     * disk with a jpg, png, jpeg or bmp extension, in reverse query order. Returns null when the
     * cursor is null or has no rows, otherwise the shared imagePaths list.
     */
    private fun loadImagePaths(context: Context): MutableList<String>? {
        imagePaths.clear()
        val imageFilePaths: MutableList<String> = ArrayList()
        val mImageUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val cr: ContentResolver = context.contentResolver

        val cursor = cr.query(mImageUri, null, null, null, null)
        cursor?.use { cursor2->
            val count = cursor2.count
            if (count > 0) {
                while (cursor2.moveToNext()) {
                    val columnIndex = cursor2.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                    val imagePath = cursor2.getString(columnIndex)
                    // The extension is everything after the last dot of the whole path, for
                    // example "/p.q/a.b.png" gives "png". A path with no dot yields the whole path,
                    // which never matches.
                    val separator = imagePath.lastIndexOf(".") + 1
                    val end = imagePath.length
                    val extension = imagePath.substring(separator, end)
                    // The comparison ignores case, so "A.JPG" passes; rows whose file is gone from
                    // disk are dropped by the exists check.
                    if(extension.lowercase() == "jpg" || extension.lowercase() == "png"||extension.lowercase() == "jpeg"||extension.lowercase() == "bmp"){
                        val file = File(imagePath)
                        if(file.exists()){
                                imageFilePaths.add(imagePath)
                        }
                    }

                }
                // Reversed so that the last row the query returned comes first.
                for (i in imageFilePaths.reversed()) {
                    imagePaths.add(i)
                }

                // Returns the shared field rather than a copy, so a later call clears the list an
                // earlier caller holds.
                return imagePaths
            }
        } ?: return null

        return null
    }





    /**
     * The two ratio constants are the long-to-short side ratios that calculateAspectRatio compares
     * against, 1.333 and 1.778.
     */
    companion object {
        const val TAG = "ComicCameraActivity"
        private const val RATIO_4_3_VALUE = 4.0 / 3.0
        private const val RATIO_16_9_VALUE = 16.0 / 9.0
    }

    /**
     * Order matters here: the executor and display listener exist before the posted callback
     * starts the camera, and flashMode is assigned so the delegate draws the first icon.
     */
    override fun initView(savedInstanceState: Bundle?) {

        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        var imagePaths = loadImagePaths(this)
        // Defaults to false when the caller passes no isTake extra.
        isTakeMode = intent.getBooleanExtra("isTake",false)
        val displayType: Int = intent.getIntExtra("homeDisplayType", 1)
        // Counts screen openings in preferences but stops at 10: a stored 9 becomes 10, and a
        // stored 10 stays 10.
        var count =SpUtils.getInstance().getInt("comera_dialog_count",0)
        if(count < 10){
            SpUtils.getInstance().putInt("comera_dialog_count",count+1)
        }
        cameraExecutor = Executors.newSingleThreadExecutor()
        // A null handler makes the callbacks run on the calling thread's looper, here the main
        // thread.
        displayManager.registerDisplayListener(displayListener, null)
        flashMode = ImageCapture.FLASH_MODE_OFF

        // Wait for the views to be properly laid out
        findViewById<PreviewView>(R.id.previewView).post {
            onPreviewLaidOut()

        }
        findViewById<ImageView>(R.id.iv_light).setOnClickListener {
            onFlashClick(it)
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            onCloseClick(it)
        }
        ViewClickUtils.bindClick(
            findViewById<ImageView>(R.id.tv_switch_camera),
            object : ViewClickUtils.ClickListener {
               override fun onClick() {
                   switchCamera()
               }
            }
        )
        ViewClickUtils.bindClick(
            findViewById<ImageView>(R.id.iv_take_picture),
            object : ViewClickUtils.ClickListener {
               override fun onClick() {
                   takePhoto()
               }
            }
        )
    }

}
