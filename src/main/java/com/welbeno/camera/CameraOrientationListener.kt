/*
 * Turns raw device tilt in degrees into a Surface rotation constant and sets it on the activity's
 * capture use case, so saved photos follow how the device is held.
 */
package com.welbeno.camera

import android.view.OrientationEventListener
import android.view.Surface

class CameraOrientationListener(private val activity: ComicCameraActivity) : OrientationEventListener(activity) {
    override fun onOrientationChanged(orientation: Int) {
        if (orientation == ORIENTATION_UNKNOWN) return

        // Monitors orientation values to determine the target rotation value
        val rotation = when (orientation) {
            in 45 until 135 -> Surface.ROTATION_270
            in 135 until 225 -> Surface.ROTATION_180
            in 225 until 315 -> Surface.ROTATION_90
            else -> Surface.ROTATION_0
        }
        // Example: 100 degrees gives ROTATION_270, and 340 or 20 gives ROTATION_0; nothing is set
        // while imageCapture is still null.
        activity.imageCapture?.targetRotation = rotation
    }
}
