package com.welbeno.camera

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.camera.core.ImageCapture
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.google.common.util.concurrent.ListenableFuture
import com.jj.camera.aesthetics.R
import com.common.entity.CameraCallback
import com.app.main.base.BaseActivity
import com.common.context.AppContextHolder
import java.io.IOException
import java.io.OutputStream
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import common.ui.util.DensityUtils

open class HomeCameraActivity : BaseActivity() {
    private var callback: CameraCallback? = null
    private var imageCapture: ImageCapture? = null
    private var overlayView: View? = null
    var imageUri: Uri? = null

    @SuppressLint("UnsafeOptInUsageError")
    fun startCamera() {

        Log.e("startCamera", "....")
        val cameraProviderFuture: ListenableFuture<ProcessCameraProvider> = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor, so the ready handler may touch views.
        cameraProviderFuture.addListener({ onCameraProviderReady(this, cameraProviderFuture) }, ContextCompat.getMainExecutor(this))
    }

    fun layoutMark() {
        // This does nothing until a callback is set, since every position below comes from it.
        if (callback == null) return
        val frameLayout = findViewById<FrameLayout>(R.id.home_camera_mark)
        frameLayout.removeAllViews()
        // These are mutable boxes, so DragTouchListener holds the same objects rather than copies
        // of the ints.
        val p_width = Ref.IntRef()
        p_width.element = findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams.width

        val p_max_h = Ref.IntRef()
        p_max_h.element = findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams.height

        val preview_params_layout = findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams as FrameLayout.LayoutParams

        // The mark layer uses the preview's own layout params object, so both occupy the same
        // area.
        frameLayout.layoutParams = preview_params_layout
        val view = createLocationView()
        // measure(0, 0) asks for the unconstrained size, so measuredHeight is ready before the top
        // clamp uses it.
        view.measure(0, 0)
        val default_margin = DensityUtils.dp2px(this@HomeCameraActivity, 20)
        var default_params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        if (callback!!.type == 9 || callback!!.type == 13) {
            default_params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        }
        val params = default_params
        val marginParams = ViewGroup.MarginLayoutParams(params)
        // A top of -1 means unset and, like any value that would push the mark past the preview's
        // bottom, is clamped to previewHeight - measuredHeight. Example: height 1000, mark 120
        // gives top 880, and a stored top of 950 also becomes 880.
        val top = if (callback!!.top == -1 || callback!!.top > p_max_h.element - view.measuredHeight) (p_max_h.element - view.measuredHeight) else (callback!!.top)
        // An unset left defaults to 0 for types 9 and 13, which span the full width, and to a 20dp
        // margin otherwise.
        val left = if (callback!!.left == -1) (if (callback!!.type == 9 || callback!!.type == 13) 0 else default_margin) else callback!!.left
        marginParams.topMargin = top
        marginParams.leftMargin = left
        // The resolved position is written back to the callback so later layouts start from it
        // instead of -1.
        callback!!.left = left
        callback!!.top = top
        val l_params = FrameLayout.LayoutParams(marginParams)
        view.layoutParams = l_params
        view.setOnTouchListener(DragTouchListener(p_width, p_max_h, this@HomeCameraActivity))
        frameLayout.addView(view)


    }

    /**
     * RELATIVE_PATH needs API 29, which is why this method is limited to 29 and above.
     */
    @RequiresApi(29)
    fun saveImageToGallery(activity: Activity, dir: String, bitmap: Bitmap) {
        val fileName = "IMG_" + System.currentTimeMillis() + ".jpg"
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/" + dir)

        val resolver: ContentResolver = activity.contentResolver
        val collection: Uri
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        } else {
            collection = MediaStore.Images.Media.INTERNAL_CONTENT_URI
        }

        val uri = resolver.insert(collection, values)

        // If the insert fails, this returns without writing and without any report.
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
     * From M onward this counts Wi-Fi, cellular or Ethernet transports. Before M only Wi-Fi and
     * mobile count, so Ethernet alone reports false.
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

    fun initHomeCameraView() {
        CoroutineScope(Dispatchers.Main).launch {
            // The controls are shown on the main thread after a 200 ms delay.
            delay(200L)

            findViewById<ImageView>(R.id.home_camera_image_back).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.home_camera_image_proportion).setVisibility(View.VISIBLE)
            findViewById<ImageView>(R.id.home_camera_image_switch).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.home_camera_left_all).setVisibility(View.VISIBLE)
            findViewById<PreviewView>(R.id.home_camera_previewView).setVisibility(View.VISIBLE)
            findViewById<RelativeLayout>(R.id.home_camera_complete_all).setVisibility(View.GONE)
            findViewById<ImageView>(R.id.home_camera_image_take_picture).setVisibility(View.VISIBLE)
            // The watermark, location and mark layers are shown only when previewOrientation is 0.
            if (previewOrientation == 0) {
                findViewById<LinearLayout>(R.id.ll_shuiyin).setVisibility(View.VISIBLE)

                findViewById<LinearLayout>(R.id.ll_weizhi).setVisibility(View.VISIBLE)


                findViewById<FrameLayout>(R.id.home_camera_mark).setVisibility(View.VISIBLE)


            }
        }
    }
}
