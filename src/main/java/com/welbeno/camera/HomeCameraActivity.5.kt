package com.welbeno.camera

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.view.PreviewView
import com.jj.camera.aesthetics.R
import com.common.entity.CameraCallback
import com.bramerel.app.base.BaseActivity
import com.bramerel.app.camera.dialog.CameraModeDialog
import common.helper.core.PermissionRequester
import common.permission.core.PermissionHelper
import common.util.core.StatusBarHelper
import app.feature.common.ViewClickUtils
import common.widget.core.dialog.popup.CameraSettings
import common.widget.core.dialog.popup.LocationDialog
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Home camera screen: preview, capture controls, jigsaw mode, watermark and location panels.
class HomeCameraActivity : BaseActivity() {

    var imageUri: Uri? = null
    var cameraCallback: CameraCallback? = null
    var cameraDisplayId = 0
    var palacesSettings: CameraSettings? = null
    var isPreviewReady = false
    var preview: Preview? = null
    lateinit var previewLayoutParams: FrameLayout.LayoutParams
    var previewWidth = 0
    var overlayView: View? = null
    var imageCapture: ImageCapture? = null
    var captureMode = 0
    var isCapturing = false
    lateinit var cameraExecutor: ExecutorService
    var cameraSelector: CameraSelector? = null
    var jigsawMode = 0
    val handler = Handler(Looper.getMainLooper())
    var continuousCount = 0
    lateinit var previewSize: Size
    var aspectRatio = 0.0
    /**
     * Lazy because getSystemService needs the activity's context, which is not attached yet when
     * fields are initialised.
     */
    val displayManager by lazy { getSystemService(Context.DISPLAY_SERVICE) as DisplayManager }
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = Unit

        override fun onDisplayRemoved(displayId: Int) = Unit

        // Preview display can be null while the view is detached, so the rotation update is
        // skipped until a display exists again.
        override fun onDisplayChanged(displayId: Int) {
            val display = findViewById<PreviewView>(R.id.home_camera_previewView).display ?: return
            // Keeps captured images oriented to the current screen rotation after the device
            // turns.
            imageCapture?.targetRotation = display.rotation
        }
    }

    /**
     * Suppresses the lint warning for the Resources.getDrawable(id, theme) calls below.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initView(savedInstanceState: Bundle?) {

        StatusBarHelper.fitStatusBar(this, findViewById<RelativeLayout>(R.id.home_camera_ll_bg))
        val isTake = getIntent().getBooleanExtra("isTake", false)
        val type = getIntent().getIntExtra("type", 1)



        // Height is aspectRatio times the screen width, truncated; e.g. 1.5 × 1080 gives 1620.
        previewSize = Size(getScreenWidth(), (aspectRatio * getScreenWidth()).toInt())
        // Single thread, so camera work submitted here runs one task at a time, in order.
        cameraExecutor = Executors.newSingleThreadExecutor()

        // A null handler means callbacks arrive on this thread's looper, here the main thread.
        displayManager.registerDisplayListener(displayListener, null)
        // Posted so captureDisplayId runs after the preview view is attached and laid out.
        findViewById<PreviewView>(R.id.home_camera_previewView).post { captureDisplayId() }
        setupCameraPreview()
        // Read after setupCameraPreview; the cast requires the preview view's parent to be a
        // FrameLayout.
        previewLayoutParams =
            findViewById<PreviewView>(R.id.home_camera_previewView).getLayoutParams() as FrameLayout.LayoutParams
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
                // Without camera permission, updateRotation(0, true) runs instead of changing the
                // ratio.
                if (PermissionHelper(this@HomeCameraActivity).hasPermission("android.permission.CAMERA")) {
                    // 按当前高度循环切换：3:4 → 1:1 → 9:16 → full → 3:4
                    val height: Int = getTargetSize().height
                    // Matching uses exact equality with the same truncated expressions used to set
                    // the height. Any other height, including the starting one, falls to the 3:4
                    // branch. E.g. with getPreviewId() 1080 and a ratio of 4/3, the 3:4 height is
                    // 1440.
                    if (height == (getPortraitRatio() * getPreviewId()).toInt()) {
                        setTargetSize(Size(getPreviewId(), getPreviewId()))
                        (findViewById<View>(R.id.home_camera_image_proportion) as TextView).text = "1:1"
                    } else if (height == getPreviewId()) {
                        setTargetSize(Size(getPreviewId(), (getOrientation() * getPreviewId()).toInt()))
                        (findViewById<View>(R.id.home_camera_image_proportion) as TextView).text = "9:16"
                    } else if (height == (getOrientation() * getPreviewId()).toInt()) {
                        setTargetSize(Size(getPreviewId(), getPreviewRotation()))
                        (findViewById<View>(R.id.home_camera_image_proportion) as TextView).text = "full"
                    } else {
                        setTargetSize(Size(getPreviewId(), (getPortraitRatio() * getPreviewId()).toInt()))
                        (findViewById<View>(R.id.home_camera_image_proportion) as TextView).text = "3:4"
                    }
                    // The layout is resized first, then the camera is restarted with the new
                    // target size.
                    updateCameraLayout()
                    restartCamera()
                } else {
                    updateRotation(0, true)
                }
            }
        })
        // 切换相机
        ViewClickUtils.bindClick(findViewById(R.id.home_camera_image_switch), object : ViewClickUtils.ClickListener {
            override fun onClick() {
                if (PermissionHelper(this@HomeCameraActivity).hasPermission("android.permission.CAMERA")) {
                    switchCamera()
                } else {
                    updateRotation(0, true)
                }
            }
        })
        // 拼图
        ViewClickUtils.bindClickWithDelay(findViewById(R.id.home_camera_image_jigsaw), 500, object : ViewClickUtils.ClickListener {
            override fun onClick() {
                if (PermissionHelper(this@HomeCameraActivity).hasPermission("android.permission.CAMERA")) {

                    // Toggles jigsaw mode. The jigsaw-return handler flips the same flag.
                    setCameraReady(!isCameraReady())
                    // Resetting to the back lens also leaves continuous mode. The take-picture
                    // handler treats any other value as the timed continuous capture.
                    setLensFacing(CameraSelector.LENS_FACING_BACK)
                    var drawable: Drawable? = resources.getDrawable(2131558433, null)
                    // getDrawable throws on an unknown id rather than returning null. Bounds must
                    // be set because setCompoundDrawables does not apply intrinsic size.
                    drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    (findViewById<View>(R.id.home_camera_image_continuous) as TextView).setCompoundDrawables(null, drawable, null, null)
                    (findViewById<View>(R.id.home_camera_tip_continuous) as LinearLayout).visibility = View.GONE
                    (findViewById<View>(R.id.home_camera_tip_continuous_model) as TextView).text = ""
                    // Branches on the value after the toggle. Entering jigsaw hides watermark,
                    // location and mark panels and shows the grid-template and return buttons.
                    if (isCameraReady()) {
                        setOrientation(1)

                        drawable = resources.getDrawable(2131558436, null)
                        drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        (findViewById<View>(R.id.home_camera_image_jigsaw) as TextView).setCompoundDrawables(null, drawable, null, null)


                        (findViewById<View>(R.id.home_camera_image_continuous) as TextView).visibility = View.GONE
                        drawable = resources.getDrawable(2131558442, null)
                        drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        (findViewById<View>(R.id.home_camera_image_palaces) as TextView).setCompoundDrawables(null, drawable, null, null)
                        (findViewById<View>(R.id.home_camera_image_palaces) as TextView).visibility = View.VISIBLE
                        (findViewById<View>(R.id.home_camera_jigsaw_return) as AppCompatTextView).visibility = View.VISIBLE
                        (findViewById<View>(R.id.ll_shuiyin) as LinearLayout).visibility = View.GONE
                        (findViewById<View>(R.id.ll_weizhi) as LinearLayout).visibility = View.GONE
                        (findViewById<View>(R.id.home_camera_mark) as FrameLayout).visibility = View.GONE
                    } else {
                        setOrientation(0)

                        drawable = resources.getDrawable(2131558442, null)
                        drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        (findViewById<View>(R.id.home_camera_image_jigsaw) as TextView).setCompoundDrawables(null, drawable, null, null)
                        (findViewById<View>(R.id.home_camera_image_continuous) as TextView).visibility = View.VISIBLE

                        (findViewById<View>(R.id.home_camera_image_palaces) as TextView).visibility = View.GONE
                        (findViewById<View>(R.id.home_camera_jigsaw_return) as AppCompatTextView).visibility = View.GONE
                        (findViewById<View>(R.id.ll_shuiyin) as LinearLayout).visibility = View.VISIBLE
                        (findViewById<View>(R.id.ll_weizhi) as LinearLayout).visibility = View.VISIBLE
                        (findViewById<View>(R.id.home_camera_mark) as FrameLayout).visibility = View.VISIBLE
                    }
                    restartCamera()
                } else {
                    updateRotation(0, true)
                }
            }
        })
        // 拼图返回
        ViewClickUtils.bindClick(findViewById(R.id.home_camera_jigsaw_return), object : ViewClickUtils.ClickListener {
            override fun onClick() {
                // Toggle rather than plain reset: the return button is only visible in jigsaw
                // mode, so this always switches jigsaw off.
                setCameraReady(!isCameraReady())
                setLensFacing(CameraSelector.LENS_FACING_BACK)

                var drawable: Drawable? = resources.getDrawable(2131558433, null)
                drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                (findViewById<View>(R.id.home_camera_image_continuous) as TextView).setCompoundDrawables(null, drawable, null, null)
                (findViewById<View>(R.id.home_camera_tip_continuous) as LinearLayout).visibility = View.GONE
                (findViewById<View>(R.id.home_camera_tip_continuous_model) as TextView).text = ""

                // Mirrors the non-jigsaw branch of the jigsaw handler; keep the two in step.
                setOrientation(0)
                drawable = resources.getDrawable(2131558442, null)
                drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                (findViewById<View>(R.id.home_camera_image_jigsaw) as TextView).setCompoundDrawables(null, drawable, null, null)
                (findViewById<View>(R.id.home_camera_image_continuous) as TextView).visibility = View.VISIBLE

                (findViewById<View>(R.id.home_camera_image_palaces) as TextView).visibility = View.GONE
                (findViewById<View>(R.id.home_camera_jigsaw_return) as AppCompatTextView).visibility = View.GONE
                (findViewById<View>(R.id.ll_shuiyin) as LinearLayout).visibility = View.VISIBLE
                (findViewById<View>(R.id.ll_weizhi) as LinearLayout).visibility = View.VISIBLE
                (findViewById<View>(R.id.home_camera_mark) as FrameLayout).visibility = View.VISIBLE
                restartCamera()
            }
        })
        // 宫格模版
        ViewClickUtils.bindClick(findViewById(R.id.home_camera_image_palaces), object : ViewClickUtils.ClickListener {
            override fun onClick() {
                // The view state is re-fetched on each call; the null check keeps the grid button
                // inert when none is set.
                if (getViewState() != null) {
                    getViewState()?.bindView(findViewById<TextView>(R.id.home_camera_image_palaces))
                    getViewState()?.setOverlay(getPreviewOrientation())
                }
            }
        })
        // 拍照事件
        ViewClickUtils.bindClickWithDelay(findViewById(R.id.home_camera_image_take_picture), 1000, object : ViewClickUtils.ClickListener {
            override fun onClick() {
                if (PermissionHelper(this@HomeCameraActivity).hasPermission("android.permission.CAMERA")) {
                    // Back lens means a single immediate capture. Any other value hides every
                    // control except cancel, sets capture state 2 and starts the countdown.
                    if (getLensFacing() == CameraSelector.LENS_FACING_BACK) {
                        callStartCamera()
                    } else {
                        setCaptureState(2)

                        (findViewById<View>(R.id.home_camera_image_back) as ImageView).visibility = View.GONE
                        (findViewById<View>(R.id.home_camera_image_proportion) as TextView).visibility = View.GONE
                        (findViewById<View>(R.id.home_camera_image_switch) as ImageView).visibility = View.GONE
                        (findViewById<View>(R.id.home_camera_left_all) as LinearLayout).visibility = View.GONE
                        (findViewById<View>(R.id.home_camera_image_take_picture) as ImageView).visibility = View.GONE
                        (findViewById<View>(R.id.ll_shuiyin) as LinearLayout).visibility = View.GONE
                        (findViewById<View>(R.id.ll_weizhi) as LinearLayout).visibility = View.GONE
                        (findViewById<View>(R.id.home_camera_mark) as FrameLayout).visibility = View.GONE
                        (findViewById<View>(R.id.home_camera_complete_all) as RelativeLayout).visibility = View.GONE
                        (findViewById<View>(R.id.home_camera_tip_continuous) as LinearLayout).visibility = View.GONE
                        (findViewById<View>(R.id.home_camera_image_cancel) as ImageView).visibility = View.VISIBLE

                        this@HomeCameraActivity.getCountDownTimer().start()
                    }
                } else {
                    updateRotation(0, true)
                }
            }
        })
        // 拍摄取消
        ViewClickUtils.bindClick(findViewById(R.id.home_camera_image_cancel), object : ViewClickUtils.ClickListener {
            override fun onClick() {

                // The timer and any running capture job are stopped before saving, so no new frame
                // is taken during the save.
                this@HomeCameraActivity.getCountDownTimer().cancel()
                if (getCaptureJob() != null) {
                    getCaptureJob()?.cancel()
                }

                // The save runs on the IO dispatcher so it does not block the main thread.
                CoroutineScope(Dispatchers.IO).launch {
                    saveToAlbum()
                }
            }
        })
        // 连拍
        ViewClickUtils.bindClickWithDelay(findViewById(R.id.home_camera_image_continuous), 500, object : ViewClickUtils.ClickListener {
            override fun onClick() {
                // Continuous mode is entered only through ContinuousModeUpdater, after the
                // storage-permission request.
                PermissionRequester.request(
                    this@HomeCameraActivity,
                    PermissionRequester.getStoragePermissions(),
                    2,
                    ContinuousModeUpdater(this@HomeCameraActivity)
                )
            }
        })

        // 连拍弹窗关闭
        ViewClickUtils.bindClick(findViewById(R.id.home_camera_tip_close), object : ViewClickUtils.ClickListener {
            override fun onClick() {
                // Closing the tip ends continuous mode and restores the panels, but leaves jigsaw
                // state untouched.
                setLensFacing(CameraSelector.LENS_FACING_BACK)
                var drawable: Drawable? = resources.getDrawable(2131558433, null)
                drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                (findViewById<View>(R.id.home_camera_image_continuous) as TextView).setCompoundDrawables(null, drawable, null, null)
                (findViewById<View>(R.id.home_camera_tip_continuous) as LinearLayout).visibility = View.GONE
                (findViewById<View>(R.id.home_camera_tip_continuous_model) as TextView).text = ""

                (findViewById<View>(R.id.ll_shuiyin) as LinearLayout).visibility = View.VISIBLE
                (findViewById<View>(R.id.ll_weizhi) as LinearLayout).visibility = View.VISIBLE
                (findViewById<View>(R.id.home_camera_mark) as FrameLayout).visibility = View.VISIBLE
            }
        })

        // 返回
        ViewClickUtils.bindClick(findViewById(R.id.home_camera_image_return), object : ViewClickUtils.ClickListener {
            override fun onClick() {

                // The camera is unbound before its resources are released.
                callUnbindCamera()
                callReleaseResources()
            }
        })
        // 上传图片
        ViewClickUtils.bindClick(findViewById(R.id.home_camera_image_upload), object : ViewClickUtils.ClickListener {
            override fun onClick() {
                PermissionRequester.request(
                    this@HomeCameraActivity,
                    PermissionRequester.getStoragePermissions(),
                    2,
                    ImageSlotBinder(this@HomeCameraActivity)
                )
            }
        })

        // 添加水印
        ViewClickUtils.bindClick(findViewById(R.id.ll_shuiyin), object : ViewClickUtils.ClickListener {
            override fun onClick() {
                // The dialog is created once and reused. Its mode callback is attached only at
                // creation.
                if (getPresenter() == null) {
                    setPresenter(CameraModeDialog(this@HomeCameraActivity))
                    getPresenter()?.setModeSelectCallback(ModeSelectCallback(this@HomeCameraActivity))
                }

                getPresenter()?.show()
            }
        })
        // 添加位置
        ViewClickUtils.bindClick(findViewById(R.id.ll_weizhi_nom), object : ViewClickUtils.ClickListener {
            override fun onClick() {
                // With location info and the mark panel visible, location permission is requested
                // and the dialog is skipped. In every other case, including a hidden mark, the
                // location dialog opens.
                if (getLocationInfo() != null) {
                    if ((findViewById<View>(R.id.home_camera_mark) as FrameLayout).visibility == View.VISIBLE) {
                        PermissionRequester.request(
                            this@HomeCameraActivity,
                            PermissionRequester.getLocationPermissions(),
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

}
