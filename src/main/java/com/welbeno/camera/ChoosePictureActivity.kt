/*
 * Lets the user pick two to six gallery pictures and passes their file paths to PuzzleActivity.
 * After the storage permission request, queryImages reads image paths from MediaStore and keeps
 * the png, jpg, jpeg and bmp files that still exist. It stores them in allImages in reverse cursor
 * order, and the grid adapter shows that list. selectedUris is the shared selection: the grid's
 * check button adds or removes a path, and the horizontal checked strip mirrors the list and can
 * delete entries from it. Each reload sets every bean's checked state from selectedUris, and a
 * RESULT_OK from the puzzle screen closes this activity as well.
 */
package com.welbeno.camera

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.storage.PermissionUtils
import app.feature.common.StatusBarHelper
import app.feature.common.ToastUtils
import app.feature.common.ViewClickUtils
import com.welbeno.camera.base.BaseActivity2
import com.welbeno.camera.ui.adapter.CheckedImageAdapter
import com.welbeno.camera.ui.adapter.ImageAdapter
import com.jj.camera.aesthetics.R
import com.common.entity.ImageBean
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File

class ChoosePictureActivity : BaseActivity2() {

    /**
     * Set in initAdapter; the load callback uses a safe call, so it also works while this is still
     * null.
     */
    var imageAdapter: ImageAdapter? = null
    val checkedAdapter = CheckedImageAdapter()
    /**
     * Request code used to launch PuzzleActivity and matched in onActivityResult.
     */
    val requestCode = 2
    /**
     * Taken from the "type" intent extra in initView (default 1) and passed to ImageAdapter.
     */
    private var type = 1
    private val allImages = mutableListOf<ImageBean>() // 全部图片数据源

    /**
     * Selected paths in tap order; this same list is sent as the imageUriList extra, so
     * PuzzleActivity receives the pictures in this order.
     */
    val selectedUris = arrayListOf<String>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // this.requestCode is required because the parameter of the same name shadows the field.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            finish()
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Reloading on restart picks up pictures added or removed elsewhere, while selectedUris
        // keeps the current selection.
        requestPermissionAndLoad()
    }

    @SuppressLint("CheckResult")
    fun requestPermissionAndLoad() {
        PermissionUtils.request(this, 
            PermissionUtils.storagePermissions(),
            2) {
            queryImages(this)
            imageAdapter?.setList(allImages) // 更新适配器数据源
        }
    }

    /**
     * Returns null and leaves allImages empty when the cursor is null or has no rows; otherwise
     * returns the kept paths in cursor order.
     */
    private fun queryImages(context: Context): List<String>? {
        // Cleared first so that repeated loads do not add duplicate beans.
        allImages.clear()
        val imagePathList: MutableList<String> = mutableListOf()
        val imageUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver: ContentResolver = context.contentResolver
        val cursor = contentResolver.query(imageUri, null, null, null, null)
        if (cursor == null || cursor.count <= 0) {
            cursor?.close()
            return null
        }
        while (cursor.moveToNext()) {
            val index: Int = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            val imagePath: String = cursor.getString(index)
            // The extension is the text after the last dot, lowercased, so "/a/IMG.JPG" gives
            // "jpg". A path without a dot yields the whole path, which matches no case and is
            // skipped.
            val type = imagePath.substring(imagePath.lastIndexOf(".") + 1, imagePath.length).lowercase()
            when (type) {
                "png", "jpg", "jpeg", "bmp" -> {
                }
                else -> continue
            }
            // Rows whose file no longer exists on disk are dropped.
            if (File(imagePath).exists()) {
                imagePathList.add(imagePath)
                
            } else continue
        }
        cursor.close()
        // Every bean is created with type 1 and starts checked only if it is still in
        // selectedUris, so a reload keeps the grid in step with the selection.
        imagePathList.reversed().forEach {
            val imageBean = ImageBean(it, 1)
            imageBean.isChecked = selectedUris.contains(it)
            allImages.add(imageBean)
        }
        return imagePathList
    }

    override fun initAdapter() {
        // The adapter gets the same list object that queryImages clears and refills.
        imageAdapter = ImageAdapter(allImages, type)
        // On the 4-column grid, view type 2 spans three cells, and types 1 and any other value
        // span one.
        imageAdapter!!.setGridSpanSizeLookup { _, viewType, _ ->
            when (viewType) {
                1 -> 1
                2 -> 3
                else -> 1
            }
        }
        imageAdapter!!.setOnItemChildClickListener { baseQuickAdapter, view, i ->
            val imageBean = baseQuickAdapter.data[i] as ImageBean
            // Every child click decodes the whole file first. Unreadable files and pictures taller
            // than 3000 pixels are refused before the toggle, so they can never be selected. A
            // height of 3000 passes, while 3001 is refused.
            val bitmap = BitmapFactory.decodeFile(imageBean.url)
            if (bitmap == null) {
                ToastUtils.show("该图片显示错误，请选择其他图片")
                return@setOnItemChildClickListener
            }
            if (bitmap.height > 3000) {
                ToastUtils.show("该图片过大，请选择其他图片")
                return@setOnItemChildClickListener
            }
            if (view.id == R.id.choose_picture_check_button) {
                imageBean.isChecked = !imageBean.isChecked
                // remove drops the first matching path, and add appends it, which keeps the strip
                // in tap order.
                if (imageBean.isChecked) selectedUris.add(imageBean.url) else selectedUris.remove(imageBean.url)
                imageAdapter!!.notifyItemChanged(i)

                checkedAdapter.setList(selectedUris) // 通知 checkedAdapter 数据更新

                if (selectedUris.isNotEmpty()) {
                    // Scrolls the strip to the newest entry, which is always the last one.
                    findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).smoothScrollToPosition(selectedUris.size - 1)
                }
                findViewById<TextView>(R.id.choose_picture_selected_quantity).text = selectedUris.size.toString()
            }
        }
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).adapter = imageAdapter
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_picture
    }

    override fun initView(savedInstanceState: Bundle?) {
        val layout = findViewById<RelativeLayout>(R.id.choose_picture_rl)
        StatusBarHelper.adjustLayout(this, layout)
        StatusBarHelper.setTransparentStatusBar(this)
        type = intent.getIntExtra("type", 1)
        intent.getStringExtra("again")
        setCameraToGallery(intent.getBooleanExtra("isCameraToGallery", false))
        
        val gridLayoutManager = GridLayoutManager(this, 4)
        gridLayoutManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).layoutManager = gridLayoutManager
        findViewById<RecyclerView>(R.id.choose_picture_recycler_list).itemAnimator = null
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = RecyclerView.HORIZONTAL
        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).itemAnimator = null
        findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).adapter = checkedAdapter

        requestPermissionAndLoad()

        val close = findViewById<ImageView>(R.id.choose_picture_close)
        ViewClickUtils.bindClick(close, object : ViewClickUtils.ClickListener {
            override fun onClick() {
                finish()
            }
        })

        val startPuzzle = findViewById<TextView>(R.id.choose_picture_start_puzzle)
        ViewClickUtils.bindClick(startPuzzle, object : ViewClickUtils.ClickListener {
            override fun onClick() {
                // The accepted range is 2 to 6 pictures inclusive; for example, 1 or 7 only shows
                // a toast.
                if (selectedUris.size < 2) ToastUtils.show("请选择至少2张图片")
                else if (selectedUris.size > 6) ToastUtils.show("图片不能超过6张")
                else {
                    showLoading(R.raw.tu)
                    // Waits 1200 ms with the loading animation before launching PuzzleActivity for
                    // a result.
                    GlobalScope.launch {
                        delay(1200)
                        hideLoading()
                        val intent = Intent(this@ChoosePictureActivity, PuzzleActivity::class.java)
                        intent.putStringArrayListExtra("imageUriList", selectedUris)
                        startActivityForResult(intent, requestCode)
                    }
                }
            }
        })

        checkedAdapter.setOnDeleteListener(object : CheckedImageAdapter.OnDeleteListener {
            override fun delete(position: Int) {
                // The url is read from selectedUris before removeAt, since the position no longer
                // points to it afterwards. A picture deleted while away has no bean left.
                val imageBean = allImages.firstOrNull { it.url == selectedUris[position] }
                imageBean?.isChecked = false
                // Refreshes the whole grid because the bean's adapter position is not known here.
                imageAdapter!!.notifyDataSetChanged()
                selectedUris.removeAt(position)

                checkedAdapter.setList(selectedUris) // 通知 checkedAdapter 数据更新
                findViewById<TextView>(R.id.choose_picture_selected_quantity).text = selectedUris.size.toString()
            }
        })
    }

    fun setCameraToGallery(cameraToGallery: Boolean) {
        
    }
}
