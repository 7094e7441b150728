package com.welbeno.camera

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.location.LocationManager
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import com.bumptech.glide.Glide
import com.welbeno.app.base.BaseActivity
import com.welbeno.app.camera.dialog.CameraModeDialog
import com.common.entity.CityInfo
import app.feature.common.AppConfig
import app.feature.common.ImageScanner
import app.feature.common.LocationHelper
import app.feature.common.SpUtils
import app.feature.common.ToastHelper
import app.feature.common.UriUtils
import app.module.common.camera.settings.CameraSettings
import app.common.storage.PermissionChecker
import kotlinx.android.synthetic.main.activity_home_camera.*
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ExecutorService
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

open class HomeCameraActivity : BaseActivity() {
    private var cameraSettings: CameraSettings? = null

    private val photoPath: String by lazy {
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + "Camera"
    }

    private lateinit var locationHelper: CameraModeDialog
    private lateinit var cameraProvider: ProcessCameraProvider
    private var imageCapture: ImageCapture? = null
    private var cameraSelector: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
    private var captureState = 1
    private lateinit var cameraExecutor: ExecutorService

    private val isGpsEnabled: Boolean
        get() = (getSystemService(LOCATION_SERVICE) as LocationManager).isProviderEnabled(LocationManager.GPS_PROVIDER)

    // 将图片保存到 DCIM 下的指定目录并通知相册
    fun saveBitmapToDcim(dirName: String, bitmap: Bitmap) {
        val dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + dirName
        val dir = File(dirPath)
        // Saving goes ahead if the directory already exists or can be created. Otherwise nothing
        // is saved and nothing is reported.
        if (dir.exists() && dir.isDirectory || dir.mkdirs()) {
            try {
                // createTempFile picks a unique IMG_*.png name, so existing pictures are not
                // overwritten.
                val imageFile = File.createTempFile("IMG_", ".png", dir)
                val stream = FileOutputStream(imageFile)
                // PNG is lossless, so the quality value of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                stream.flush()
                stream.close()
                ImageScanner.scanFile(applicationContext, imageFile)
            } catch (e: IOException) {
                // 保存失败时忽略
            }
        }
    }

    private fun calculateAspectRatio(width: Int, height: Int): Int {
        // Ties go to 4:3. For example, 1080x1920 gives 1.78, which maps to 16:9, and 3000x4000
        // gives 1.33, which maps to 4:3. A zero side gives Infinity and picks 4:3. Two zero sides
        // give NaN, every comparison fails, and 16:9 is picked.
        val previewRatio = max(width, height).toDouble() / min(width, height)
        return if (abs(previewRatio - 4 / 3.0) <= abs(previewRatio - 16 / 9.0)) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
    }

    private lateinit var preview: Preview

    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    private val displayHelper by lazy {
        CameraModeDialog(this).apply {
            setText("该功能\n\n需要开启“位置服务”")
            setCancelText("取消")
            setConfirmText("去开启")
            // The dialog cannot be dismissed by back or outside taps, so the user must pick one of
            // the two buttons.
            setCancelable(false)
            setConfirmListener {
                // This is guarded because the device may have no activity for the location
                // settings action.
                try {
                    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    fun startCamera(captureTime: Int, showCamera: Boolean) {
        // 申请相机权限后启动相机
        PermissionChecker.request(this, PermissionChecker.cameraPermissions(), 1) {
            callStartCamera()
        }
    }

    private var cameraUnbound: Boolean = false

    private fun takePhoto(capturePosition: Int) {
        val imageCapture = this.imageCapture
                ?: throw IllegalStateException("Camera initialization failed.")

        val metadata = ImageCapture.Metadata().apply {
            // The back camera defaults camera_mirror to true, so by default it is not flipped. The
            // front camera defaults to false, so by default it is flipped.
            isReversedHorizontal =
                    if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
                        !AppConfig.getInstance().getBoolean("camera_mirror", true)
                    } else {
                        !AppConfig.getInstance().getBoolean("camera_mirror", false)
                    }
        }
        if (!File(photoPath).exists()) {
            File(photoPath).mkdirs()
        }
        // The name is the current time in milliseconds. Two captures in the same millisecond would
        // map to the same file.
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

                    // This callback runs on cameraExecutor, not the main thread, so view changes
                    // and the unbind are posted with runOnUiThread.
                    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                        // savedUri can be null when saving to a File, so the file's own Uri is the
                        // fallback.
                        imageUri = output.savedUri ?: Uri.fromFile(photoFile)
                        runOnUiThread {
                            home_camera_previewView.visibility = View.INVISIBLE
                            Glide.with(this@HomeCameraActivity).load(imageUri).into(home_camera_image_show)
                        }

                        val realPath = UriUtils.getPath(this@HomeCameraActivity, imageUri)
                        sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$realPath")))

                        // Only the capture whose index is captureState - 1 (the last one) unbinds
                        // the camera and shows the toast. With captureState 1, that is position 0.
                        if (capturePosition == captureState - 1) {
                            runOnUiThread {
                                callUnbindCamera()
                                ToastHelper.showSuccess("已保存到相册")
                                refreshRotation()
                            }
                        }
                    }
                }
        )
    }

    private fun refreshLocation() {
        ll_weizhi_nom.visibility = View.GONE
        pb_weizhi_progress.visibility = View.VISIBLE
        LocationHelper.getInstance().startLocation(object : LocationHelper.LocationCallback() {
            override fun onLocation(cityInfo: CityInfo) {
                ll_weizhi_nom.visibility = View.VISIBLE
                pb_weizhi_progress.visibility = View.GONE
                // Any state other than 1 counts as a failed fix. The hint checks the network
                // first, then the GPS switch.
                if (cityInfo.state != 1) {
                    if (isNetworkAvailable) {
                        if (isGpsEnabled) {
                            ToastHelper.show("定位失败")
                        } else {
                            ToastHelper.show("请打开系统定位开关")
                        }
                    } else {
                        ToastHelper.show("请连接网络")
                    }
                    return
                }

                var currentCityFormat = ""

                // This prefers the AOI name and falls back to the district, giving "city·aoiName"
                // or "city·district".
                if (!TextUtils.isEmpty(cityInfo.aoiName))
                    currentCityFormat = cityInfo.city + "·" + cityInfo.aoiName
                else
                    currentCityFormat = cityInfo.city + "·" + cityInfo.district

                SpUtils.put("location_city_aoiname", currentCityFormat)
                // Coordinates are stored as strings.
                SpUtils.put("location_city_latitude", cityInfo.latitude.toString())
                SpUtils.put("location_city_longitude", cityInfo.longitude.toString())
                releaseCamera()
                if (displayHelper == null) return
                displayHelper!!.show()
            }
        })
    }
}
