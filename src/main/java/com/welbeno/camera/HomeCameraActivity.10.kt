package com.welbeno.camera

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.camera.core.ImageCapture
import androidx.camera.lifecycle.ProcessCameraProvider
import com.welbeno.camera.base.BaseActivity
import com.jj.camera.aesthetics.R
import countdown.timer.core.CaptureTimer
import countdown.timer.core.TimerCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import toast.ext.core.ToastSuc

open class HomeCameraActivity : BaseActivity() {
    lateinit var captureTimer: CaptureTimer
    lateinit var viewCache: MutableMap<Int, View>

    fun startCountdown() {
        captureTimer.start(object : TimerCallback {
            override fun onTick(millisUntilFinished: Long) {
                (findCachedView(R.id.home_camera_chronometer) as TextView).visibility = View.VISIBLE
                (findCachedView(R.id.home_camera_chronometer) as TextView).text =
                    (millisUntilFinished / 1000).toString()
            }

            override fun onFinish() {
                (findCachedView(R.id.home_camera_chronometer) as TextView).visibility = View.GONE
                setCamera(CoroutineScope(Dispatchers.IO).launch { ScreenshotTask(this@HomeCameraActivity) })
            }

            override fun onCancel() {

            }
        })
    }

    fun saveScreenshot(uri: Uri?, view: View?) {
        try {
            val bitmap =
                Bitmap.createBitmap(view?.width ?: 0, view?.height ?: 0, Bitmap.Config.ARGB_8888)
            val cs = Canvas(bitmap)
            view?.draw(cs)
            // Overlay the watermark layer on top of the captured view
            if ((findCachedView(R.id.home_camera_mark) as FrameLayout).visibility == View.VISIBLE) {
                // The watermark gets its own bitmap of the same size, drawn at 0,0 so it lines up
                // over the captured view.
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
                    val applicationName =
                        packageManager.getApplicationLabel(applicationInfo) as String

                    // Storage path splits at API 29: older versions go to DCIM, newer ones to the
                    // gallery helper.
                    if (Build.VERSION.SDK_INT < 29) {
                        saveBitmapToDcim(applicationName,bitmap)
                    } else {
                        saveImageToGallery(this, applicationName, bitmap)
                    }


                    // The bitmap is recycled only after it has been written, as it cannot be drawn
                    // from afterwards.
                    if (!bitmap.isRecycled) {
                        bitmap.recycle()
                    }
                    System.gc()
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }

            }
            ToastSuc("已保存到相册")

            applyLayoutState()
            initHomeCameraView()
        } catch (e: Exception) {
        }
    }

    override fun initData() {}

    override fun getLayoutId(): Int {
        return 2131493050
    }

    lateinit var imageCapture: ImageCapture
    lateinit var imageUri: Uri
    lateinit var cameraProvider: ProcessCameraProvider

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
}
