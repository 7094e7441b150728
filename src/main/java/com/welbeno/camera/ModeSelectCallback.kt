/*
 * Handles the mode dialog's choices. A selection stores the mode, lays out the mark and closes the
 * dialog, while clearing drops the mode and empties the mark container.
 */
package com.welbeno.camera

import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatDialog
import com.welbeno.camera.dialog.CameraModeDialog
import com.common.entity.CameraCallback
import com.jj.camera.aesthetics.R

class ModeSelectCallback(private val activity: HomeCameraActivity) : CameraModeDialog.ModeListener {
    override fun onModeSelected(mode: CameraCallback) {
        activity.callback = mode
        activity.layoutMark()
        val dialog: AppCompatDialog? = activity.modeDialog
        // With no modeDialog, the mode is still stored and only the dismiss is skipped.
        dialog?.dismiss()
    }

    override fun clearMarkViews() {
        // DragTouchListener uses callback with !!, so drags after this clear throw.
        activity.callback = null
        activity.findViewById<FrameLayout>(R.id.home_camera_mark).removeAllViews()
    }
}
