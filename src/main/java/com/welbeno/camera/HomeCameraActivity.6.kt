package com.welbeno.camera

import android.net.Uri
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.view.PreviewView
import com.jj.camera.aesthetics.R
import com.common.entity.CameraCallback
import com.welbeno.camera.base.BaseActivity
import app.feature.common.CommonUtils

open class HomeCameraActivity : BaseActivity() {
    @JvmField
    var callback: CameraCallback? = null
    @JvmField
    var imageCapture: ImageCapture? = null

    @JvmField
    var imageUri: Uri? = null
    /**
     * Compared against 1 in showCameraControls. Values above 1 show the continuous-shooting tip. 1
     * or less shows the watermark and location views.
     */
    @JvmField
    var lensFacing = 1
    @JvmField
    var cameraSelector: CameraSelector? = null

    //显示拍摄按钮内容
    fun showCameraControls() {
        // 设置控件可见
        findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.VISIBLE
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
        // The watermark, location and mark views are only made visible in the else branch. The
        // first branch leaves them as they were.
        if (lensFacing > 1) {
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
        val dm = DisplayMetrics()
        // Fills dm for the current orientation, so the width changes after rotation.
        windowManager.defaultDisplay.getMetrics(dm)
        return dm.widthPixels
    }

    //角标添加地址信息
    fun createLocationView(): View {
        // Read once before branching. This may be null or empty, and both cases use the fallback
        // text.
        val areaName = CommonUtils.getStringValue("location_city_aoiname")
        //添加角标
        when (callback?.type) {
            1 -> {
                // With a null root, the layout's own layout_* attributes are not applied until the
                // caller adds the view to a parent.
                val inflate = LayoutInflater
                    .from(this)
                    .inflate(R.layout.jj_corner_item_name, null)
                val cornerName = inflate.findViewById<TextView>(R.id.corner_item_name)
                // Only types 1, 3, 7, 8, 13 and the default fill corner_item_name. The other
                // layouts are returned without any text set here.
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
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val screenHeight = dm.heightPixels
        // Passing 0 means UNSPECIFIED with size 0. bottom still comes from the last layout pass,
        // not from this measure.
        findViewById<RelativeLayout>(R.id.home_camera_top_all).measure(0, 0)
        // Before the first layout, bottom is 0 and the whole screen height is returned. For
        // example, a 2340 px screen with a top bar ending at 300 gives 2040.
        return screenHeight - findViewById<RelativeLayout>(R.id.home_camera_top_all).bottom
    }

    fun switchCamera() {
        // 切换相机的代码
       cameraSelector = if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
            CameraSelector.DEFAULT_FRONT_CAMERA
        } else {
            CameraSelector.DEFAULT_BACK_CAMERA
        }
         // Runs after the assignment, so the new selector is already stored when the camera
         // restarts.
         startCamera()
    }
}
