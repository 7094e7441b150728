/*
 * Lets the user pick one image from the device's MediaStore images, shown in a 4-column grid, and
 * forwards its path to a crop or effect screen. onBindData reads the launch extras, builds the
 * grid and starts the storage-permission request whose callback fills imageBeans via queryImages.
 * Cell taps keep one selection in step across selectedPositions, selectedPaths and the adapter,
 * and the confirm button reads that path. The take-photo button opens the camera for a result, and
 * onActivityResult rescans the new file, reloads the list after a delay and preselects adapter
 * position 1.
 */
package com.welbeno.camera

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.storage.PermissionUtils
import app.feature.common.StatusBarHelper
import app.feature.common.ToastUtils
import app.feature.common.ViewClickUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.welbeno.camera.gallery.adapter.PhotoAdapter
import com.jj.camera.aesthetics.R
import com.common.entity.ImageBean
import com.welbeno.camera.base.BaseActivity2
import com.welbeno.camera.crop.CropActivity
import java.io.File
import java.util.Locale
import org.greenrobot.eventbus.EventBus

class ImagePickerActivity : BaseActivity2() {
    var photoAdapter: PhotoAdapter? = null
    var cameraToGallery = false
    /**
     * Used both to launch the camera and to recognise its reply in onActivityResult.
     */
    private val requestCode = 1
    /**
     * Chosen from the "type" extra (default 1): 11 and 12 send the pick to CropActivity, any other
     * value to ImageEffectActivity.
     */
    var type = 1
    private val imageBeans = mutableListOf<ImageBean>()
    /**
     * Keys are adapter positions. Both selection paths clear it before adding, so it never holds
     * more than one entry.
     */
    val selectedPositions = mutableMapOf<Int, Boolean>()
    val allImagePaths = mutableListOf<String>()
    /**
     * Each place that adds a path clears the list first, so it holds at most one path, and confirm
     * reads only index 0.
     */
    val selectedPaths = mutableListOf<String>() // 按顺序存储选中的图片路径

    override fun onBindViews() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { 
            finish() 
        }

        val sureView = findViewById<TextView>(R.id.tv_sure)
        ViewClickUtils.bindClick(sureView,object :ViewClickUtils.ClickListener{
            override fun onClick() {
                if(selectedPaths.size>0){
                    when(type){
                        11,12 -> {
                            val intent = Intent(this@ImagePickerActivity, CropActivity::class.java)
                            // Maps type to the crop mode: 11 gives crop_type 1 and 12 gives
                            // crop_type 9.
                            intent.putExtra("crop_type", if(type == 11) 1 else 9)
                            intent.putExtra("imageUri", selectedPaths[0])
                            startActivity(intent)
                            finish()
                        }
                        else -> {
                            val intent = Intent(this@ImagePickerActivity, ImageEffectActivity::class.java)
                            intent.putExtra("type", type)
                            intent.putExtra("imageUri", selectedPaths[0])
                            startActivity(intent)
                            finish()
                            // The event is posted only when the screen was opened with
                            // isCameraToGallery set to true.
                            if(cameraToGallery){
                                EventBus.getDefault().post("111")
                            }
                        }
                    }
                }else{
                    ToastUtils.show("未选择照片")
                }

            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_image_picker
    }

    override fun onBindData(savedInstanceState: Bundle?) {
        // 调整布局以适应状态栏
        val rl = findViewById<LinearLayout>(R.id.rl)
        StatusBarHelper.adjustLayout(this,rl)
        // 全面屏手机设置
        StatusBarHelper.setTransparentStatusBar(this)

        // The extras must be read before the adapter is built, because PhotoAdapter receives type.
        type = intent.getIntExtra("type",1)
        val again = intent.getStringExtra("again")
        cameraToGallery = intent.getBooleanExtra("isCameraToGallery",false)
        val layoutManager = GridLayoutManager(this, 4)
        layoutManager.orientation = GridLayoutManager.VERTICAL
        val rv = findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = layoutManager
        // With no item animator, selection redraws from notifyItemChanged and notifyDataSetChanged
        // appear at once.
        rv.itemAnimator = null
        photoAdapter = PhotoAdapter(this,imageBeans,type)
        rv.adapter = photoAdapter

        // This only starts the permission request. Any rows reach the adapter later, through
        // notifyDataSetChanged in queryImages.
        loadImages()

        photoAdapter!!.setGridSpanSizeLookup(object : GridSpanSizeLookup{
            override fun getSpanSize(gridLayoutManager: GridLayoutManager, viewType: Int, position: Int): Int {
                // On the 4-column grid, the take-photo cell spans the whole row (4 cells); every other
                // type takes one cell.
                return if (viewType != PhotoAdapter.TYPE_PICTURE) {
                    when (viewType) {
                        PhotoAdapter.TYPE_TAKE_PHOTO -> 4
                        else -> 1
                    }
                } else 1
            }
        })

        photoAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            onItemChildClick(adapter, view, position)
        }

    }

    /**
     * Grid cells and the take-photo button both report through this handler. The view id decides
     * whether to toggle a selection or open the camera.
     */
    private fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.data[position] as ImageBean
        when (view.id) {
            R.id.iv_image -> {
                // 单选模式：如果已经选中，则取消选中；否则设置为选中
                if (selectedPositions.containsKey(position)) {
                    // 取消选中
                    selectedPositions.clear()
                    photoAdapter!!.clearSelection()
                    selectedPaths.clear()
                    // The tapped cell was the only one selected, so redrawing just that position
                    // is enough after clearing.
                    adapter.notifyItemChanged(position)
                } else {
                    // 清除其他选中项
                    selectedPositions.clear()
                    photoAdapter!!.clearSelection()
                    selectedPaths.clear()
                    // 选中当前项
                    selectedPositions[position] = true
                    // 直接存储新选择的图片路径
                    selectedPaths.add(item.url)
                    photoAdapter!!.setItemSelected(position, true)
                    // The earlier selected position was cleared without being kept, so the whole
                    // list is redrawn to remove its old highlight.
                    adapter.notifyDataSetChanged()
                }
            }
            R.id.tv_more -> {
                if(cameraToGallery){
                    EventBus.getDefault().post("111")
                }
                // The callback passed to this request is the only place the camera is opened.
                checkCameraPermission()}
        }
    }

    private fun startCamera() {
        val intent = Intent(this, ComicCameraActivity::class.java)
            intent.putExtra("isTake",true)
        // A result from ComicCameraActivity comes back to onActivityResult under requestCode 1.
        startActivityForResult(intent,requestCode)
    }


    @SuppressLint("CheckResult")
    private fun checkCameraPermission() {
        PermissionUtils.request(this,PermissionUtils.cameraPermissions(), 1){
            startCamera()
        }
    }

    @SuppressLint("CheckResult")
    private fun loadImages(){
        // The same callback is used again after each photo is taken, so every reload clears and
        // refills imageBeans.
        PermissionUtils.request(this,PermissionUtils.storagePermissions(), 2){
            queryImages(this)
        }
    }



    /**
     * 查询图片
     */
    private fun queryImages(context: Context): MutableList<String>? {
        // If the cursor is null or empty, the list is cleared but the adapter is not notified.
        imageBeans.clear()
        var images:MutableList<String>? = null
        val mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver = context.contentResolver
        val cursor = contentResolver.query(mImageUri, null, null, null, null)
        if (cursor != null) {
            if (cursor.count > 0) {
                //获取所有图片的路径
                images = mutableListOf()
                while (cursor.moveToNext()) {
                    //path就代表照片的路径
                    val path =
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA))

                    //查找到的后缀不一定是图片，所以要获取后缀，然后判断是否是图片类型
                    val extension = path.substring(path.lastIndexOf(".") + 1, path.length)
                    // The text after the last dot is the extension. For example, "/DCIM/a.JPG"
                    // gives "jpg" and is kept if the file exists. A path with no dot gives the
                    // whole path, which matches no extension, so it is skipped.
                    when (extension.lowercase(Locale.getDefault())) {
                        "jpg", "png", "jpeg", "bmp" -> if (File(path).exists()) {
                            images.add(path)
                        }
                    }
                }
                // Rows are added in reverse cursor order, so the row the cursor returns last comes
                // first in the grid.
                for (imagePath in images.reversed()){
                    imageBeans.add(ImageBean(imagePath, PhotoAdapter.TYPE_PICTURE))
                }
                photoAdapter?.notifyDataSetChanged()
            }
            cursor.close()
        }
        // Null when the cursor is null or has no rows. Otherwise it holds the kept paths in cursor
        // order, not reversed.
        return images
    }


    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The new file is added only when the camera returns RESULT_OK with an "imageUri" extra.
        // Otherwise the current list and selection stay as they are.
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                data?.let {data ->
                    val imagePath = data.getStringExtra("imageUri")
                    imagePath?.let {
                        // 重新扫描图片到媒体库
                        sendBroadcast(
                            Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse("file://$it")
                            )
                        )
                        
                        // The reload waits 1000 ms after the scan broadcast before querying again.
                        // The no-argument Handler posts to the current thread's Looper.
                        Handler().postDelayed({
                            loadImages()
                        }, 1000)

                        // 清除之前的选择
                        photoAdapter!!.clearSelection()
                        selectedPositions.clear()
                        allImagePaths.clear()
                        selectedPaths.clear()
                        
                        // 将新拍摄的照片设置为选中状态
                        val newPosition = 1
                        // Position 1 is selected straight away, before the delayed reload runs.
                        // The path itself goes into selectedPaths, so confirm can use it even
                        // before the grid refreshes.
                        selectedPositions[newPosition] = true
                        // 直接存储新拍摄的照片路径
                        selectedPaths.add(it)
                        photoAdapter!!.setItemSelected(newPosition, true)
                        photoAdapter?.notifyItemChanged(newPosition)
                    }
                    
                }
            }
        }
        // Handles the return from the permission settings screen. The image query runs again
        // through PermissionUtils.runAfterSettings.
        if (requestCode == PermissionUtils.settingsRequestCode()) {
            PermissionUtils.runAfterSettings {
                queryImages(this)
            }
        }
    }

}
