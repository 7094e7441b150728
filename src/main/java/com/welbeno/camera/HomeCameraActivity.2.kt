package com.welbeno.camera

import android.annotation.SuppressLint
import android.hardware.display.DisplayManager
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.lifecycle.ProcessCameraProvider
import com.jj.camera.aesthetics.R
import com.common.entity.CameraCallback
import com.welbeno.camera.home.dialog.CameraModeDialog
import com.welbeno.camera.base.BaseActivity
import java.util.concurrent.ExecutorService
import photo.widget.popup.grid.settings.CameraSettings
import timer.capture.countdown.CaptureTimer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HomeCameraActivity:BaseActivity() {
    /**
     * onBackPressed treats 1, 2 and 3 as active states and resets this to 0 before finishing; any
     * other value just finishes.
     */
    var captureState:Int = 0
    var cameraSelector:CameraSelector? = null
    var captureJob:Job? = null
    val displayManager: DisplayManager by lazy { getSystemService(DisplayManager::class.java) as DisplayManager }
    lateinit var captureTimer: CaptureTimer

    var cameraProvider:ProcessCameraProvider? = null
    var cameraPaused:Boolean = false
    var displayId: Int = 0
    lateinit var cameraExecutor: ExecutorService
    lateinit var displayListener:DisplayManager.DisplayListener
    var imageCapture: ImageCapture? = null
    lateinit var locationHelper: CameraModeDialog
    var cameraSettings: CameraSettings? = null
    val mainHandler: Handler = Handler(Looper.getMainLooper())
    var callback: CameraCallback? = null

    /**
     * Every branch ends in finish(); states 1 and 3 run the same steps, and state 2 also stops the
     * countdown.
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
                // The timer and the capture job are cancelled first, so neither one fires after
                // the activity has finished.
                captureTimer.cancel()
                captureJob?.let {
                    it.cancel()
                }
                // This scope is not tied to the activity's lifecycle, so finish() does not cancel
                // it and refreshRotation still runs 500 ms later.
                CoroutineScope(Dispatchers.Main).launch {
                    applyLayoutState()
                    delay(500)
                    refreshRotation(this@HomeCameraActivity)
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
     * cameraExecutor, displayListener and captureTimer are lateinit; if any is unassigned when the
     * activity is destroyed, this throws UninitializedPropertyAccessException.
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

    override fun onPause() {
        super.onPause()
        // The flag is set only when a provider exists, so onResume restarts only a camera that was
        // bound before the pause.
        cameraProvider?.let {
            cameraPaused = true
            it.unbindAll()
        }
    }

    override fun onResume() {
        super.onResume()
        // On the first resume cameraPaused is still false, so the camera is not started here.
        if (cameraPaused) {
            startCamera()
        }
    }

    /**
     * 创建宫格选择控件并监听选择
     */
    fun setupCameraPreview() {

        // Each call builds a new CameraSettings and listener, replacing the previous ones.
        cameraSettings = CameraSettings(this)
        cameraSettings?.setOnSelectListener(object : CameraSettings.OnSelectListener {
            @SuppressLint("UseCompatLoadingForDrawables")
            override fun onSelect(position: Int) {
                setOrientation(this@HomeCameraActivity,position)
                restartCamera(this@HomeCameraActivity)

                // 按所选宫格数切换按钮图标
                when (position) {
                    // A position outside 1–6 leaves the icon unchanged, but the orientation is
                    // still set and the camera restarted.
                    1 ->{
                        val drawable = resources.getDrawable(2131558442, null)
                        // setCompoundDrawables draws with the drawable's own bounds, so they must
                        // be set first or the icon has zero size.
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(null,drawable,null,null)
                    }
                    2 ->{
                        val drawable = resources.getDrawable(2131558443, null)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(null,drawable,null,null)
                    }
                    3 ->{
                        val drawable = resources.getDrawable(2131558444, null)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(null,drawable,null,null)
                    }
                    4 ->{
                        val drawable = resources.getDrawable(2131558445, null)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(null,drawable,null,null)
                    }
                    5 ->{
                        val drawable = resources.getDrawable(2131558446, null)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(null,drawable,null,null)
                    }
                    6 ->{
                        val drawable = resources.getDrawable(2131558447, null)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        findViewById<TextView>(R.id.home_camera_image_palaces).setCompoundDrawables(null,drawable,null,null)
                    }
                }
            }

        })
    }
}
