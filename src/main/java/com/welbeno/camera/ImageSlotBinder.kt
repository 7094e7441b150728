/*
 * Routes a screenshot request to the container for the current layout mode, handing the activity's
 * imageUri and that view to saveScreenshot.
 */
package com.welbeno.camera

import android.view.View
import android.widget.LinearLayout
import com.jj.camera.aesthetics.R

/**
 * Picks the container that matches layoutMode and passes it, along with imageUri, to
 * saveScreenshot. Values outside 0..6 do nothing.
 */
class ImageSlotBinder(private val activity: HomeCameraActivity) : () -> Unit {
    override fun invoke() {
        // when matches by equality, so the branch order has no effect; modes 1 through 6 look in
        // overlayView, and mode 0 looks in the activity.
        when (activity.layoutMode) {
            // If overlayView is null or lacks the id, casting null to LinearLayout throws instead
            // of skipping the save.
            2 -> activity.saveScreenshot(
                activity.imageUri,
                activity.overlayView?.findViewById<View>(R.id.mode_phone_book) as LinearLayout
            )

            3 -> activity.saveScreenshot(
                activity.imageUri,
                activity.overlayView?.findViewById<View>(R.id.mode_log) as LinearLayout
            )

            4 -> activity.saveScreenshot(
                activity.imageUri,
                activity.overlayView?.findViewById<View>(R.id.mode_finance) as LinearLayout
            )

            5 -> activity.saveScreenshot(
                activity.imageUri,
                activity.overlayView?.findViewById<View>(R.id.mode_memo) as LinearLayout
            )

            1 -> activity.saveScreenshot(
                activity.imageUri,
                activity.overlayView?.findViewById<View>(R.id.mode_handwriting) as LinearLayout
            )

            6 -> activity.saveScreenshot(
                activity.imageUri,
                activity.overlayView?.findViewById<View>(R.id.mode_work) as LinearLayout
            )

            // Mode 0 passes the view found in the activity directly, with no cast.
            0 -> activity.saveScreenshot(
                activity.imageUri,
                activity.findViewById<View>(R.id.mode_inner_Text)
            )
        }
    }
}
