/*
 * Builds the joined bitmap once in initView and keeps it in a field. The save click reads that
 * field, so it saves exactly what is shown, and it closes the screen with RESULT_OK only after the
 * album accepts it.
 */
package com.welbeno.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import app.feature.common.AlbumSaver
import app.feature.common.ToastUtils
import com.jj.camera.aesthetics.R
import com.welbeno.camera.base.BaseActivity

/**
 * Shows the pictures of "imageUriList" joined into one, top to bottom at one width; its save
 * control puts that picture in the album and returns RESULT_OK.
 */
class PuzzleActivity : BaseActivity() {
    private var joined: Bitmap? = null

    override fun getLayoutId(): Int = R.layout.activity_puzzle

    override fun initView(savedInstanceState: Bundle?) {
        // Paths that fail to decode are dropped, so only readable pictures are stacked. A missing
        // extra gives an empty list.
        val pictures = intent.getStringArrayListExtra("imageUriList").orEmpty().mapNotNull { BitmapFactory.decodeFile(it) }
        joined = join(pictures)
        findViewById<ImageView>(R.id.iv_puzzle).setImageBitmap(joined)
        findViewById<View>(R.id.tv_puzzle_close).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_puzzle_save).setOnClickListener {
            // With no readable picture, joined is null and the save control does nothing.
            val picture = joined ?: return@setOnClickListener
            // The screen stays open with no message when the album save gives null.
            if (AlbumSaver.save(this, getString(R.string.app_name), picture) != null) {
                ToastUtils.show("已保存到相册")
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    private fun join(pictures: List<Bitmap>): Bitmap? {
        if (pictures.isEmpty()) return null
        val width = pictures.minOf { it.width }
        // Each picture is scaled to the narrowest width and keeps its aspect. For example, widths
        // 1000 and 500 with heights 800 and 300 give width 500 and heights 400 and 300.
        // Multiplying before dividing keeps the integer result from truncating early.
        val heights = pictures.map { it.height * width / it.width }
        val result = Bitmap.createBitmap(width, heights.sum(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        var top = 0
        pictures.forEachIndexed { i, picture ->
            canvas.drawBitmap(picture, null, Rect(0, top, width, top + heights[i]), null)
            // top moves down by each scaled height, so the pictures sit edge to edge with no gap.
            top += heights[i]
        }
        return result
    }
}
