package com.welbeno.camera.crop

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import app.feature.common.AlbumSaver
import app.feature.common.ToastUtils
import com.jj.camera.aesthetics.R
import com.welbeno.camera.base.BaseActivity

/**
 * Shows the picture at "imageUri" cut to the shape that "crop_type" names, centred: 1 is square,
 * 9 is 9:16 (tall); its save control puts the crop in the album.
 */
class CropActivity : BaseActivity() {
    private var crop: Bitmap? = null

    override fun getLayoutId(): Int = R.layout.activity_crop

    override fun initView(savedInstanceState: Bundle?) {
        val picture = BitmapFactory.decodeFile(intent.getStringExtra("imageUri"))
        crop = picture?.let { cut(it, if (intent.getIntExtra("crop_type", 1) == 9) 9.0 / 16 else 1.0) }
        findViewById<ImageView>(R.id.iv_crop).setImageBitmap(crop)
        findViewById<View>(R.id.tv_crop_close).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_crop_save).setOnClickListener {
            val result = crop ?: return@setOnClickListener
            if (AlbumSaver.save(this, getString(R.string.app_name), result) != null) {
                ToastUtils.show("已保存到相册")
                finish()
            }
        }
    }

    /** The largest centred part of [picture] whose width over height is [ratio]. */
    private fun cut(picture: Bitmap, ratio: Double): Bitmap {
        val width = minOf(picture.width, (picture.height * ratio).toInt())
        val height = minOf(picture.height, (width / ratio).toInt())
        return Bitmap.createBitmap(picture, (picture.width - width) / 2, (picture.height - height) / 2, width, height)
    }
}
