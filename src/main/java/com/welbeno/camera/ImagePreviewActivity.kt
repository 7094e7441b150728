/*
 * When the screen starts, decodes the file named by the savePath extra into the preview image
 * view, and its close control ends the screen.
 */
package com.welbeno.camera

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.jj.camera.aesthetics.R
import com.welbeno.camera.base.BaseActivity

/**
 * Shows the picture saved at the "savePath" extra.
 */
class ImagePreviewActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_image_preview

    override fun initView(savedInstanceState: Bundle?) {
        // When the file cannot be decoded, decodeFile gives null and the image view is left empty.
        findViewById<ImageView>(R.id.iv_preview).setImageBitmap(BitmapFactory.decodeFile(intent.getStringExtra("savePath")))
        findViewById<View>(R.id.tv_preview_close).setOnClickListener { finish() }
    }
}
