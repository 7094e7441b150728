package com.welbeno.camera.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.common.entity.CameraCallback
import com.jj.camera.aesthetics.R

/**
 * A dialog used two ways: as a prompt (setText, setCancelText, setConfirmText, setConfirmListener)
 * and, once setModeSelectCallback gives it a listener, as the watermark picker: the fifteen corner
 * layouts, one per CameraCallback type, and a control that clears the mark. A type chosen again
 * gets back its CameraCallback, with the place it was left at.
 */
class CameraModeDialog(context: Context) : AppCompatDialog(context) {

    interface ModeListener {
        fun onModeSelected(mode: CameraCallback)

        fun clearMarkViews()
    }

    private val marks = mutableMapOf<Int, CameraCallback>()
    private var confirmListener: (() -> Unit)? = null

    init {
        setContentView(R.layout.dialog_camera_mode)
        findViewById<View>(R.id.tv_mode_cancel)!!.setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_mode_confirm)!!.setOnClickListener {
            dismiss()
            confirmListener?.invoke()
        }
    }

    fun setText(text: String) {
        findViewById<TextView>(R.id.tv_mode_text)!!.text = text
    }

    fun setCancelText(text: String) {
        findViewById<TextView>(R.id.tv_mode_cancel)!!.text = text
    }

    fun setConfirmText(text: String) {
        findViewById<TextView>(R.id.tv_mode_confirm)!!.text = text
    }

    fun setConfirmListener(listener: () -> Unit) {
        confirmListener = listener
    }

    fun setModeSelectCallback(listener: ModeListener) {
        findViewById<View>(R.id.ll_mode_prompt)!!.visibility = View.GONE
        findViewById<View>(R.id.ll_mode_picker)!!.visibility = View.VISIBLE
        val corners = findViewById<ViewGroup>(R.id.ll_mode_marks)!!
        corners.removeAllViews()
        CORNERS.forEachIndexed { index, layout ->
            val type = index + 1
            val corner = LayoutInflater.from(context).inflate(layout, corners, false)
            corner.setOnClickListener { listener.onModeSelected(marks.getOrPut(type) { CameraCallback(type) }) }
            corners.addView(corner)
        }
        findViewById<View>(R.id.tv_mode_clear)!!.setOnClickListener {
            listener.clearMarkViews()
            dismiss()
        }
    }

    companion object {
        /** The corner layout of each watermark type, 1 to 15, as HomeCameraActivity.createLocationView inflates them. */
        val CORNERS = listOf(
            R.layout.jj_corner_item_name, R.layout.jj_corner_logo_name, R.layout.jj_corner_logo_name_time,
            R.layout.jj_corner_logo_time_name, R.layout.jj_corner_name_logo, R.layout.jj_corner_name_time_logo,
            R.layout.jj_corner_time_location, R.layout.jj_corner_time_name, R.layout.jj_corner_time_second,
            R.layout.jj_corner_location, R.layout.jj_corner_location_item_name, R.layout.jj_corner_location_logo_second,
            R.layout.jj_corner_location_name_logo, R.layout.jj_corner_location_time, R.layout.jj_corner_logo_location_item
        )
    }
}
