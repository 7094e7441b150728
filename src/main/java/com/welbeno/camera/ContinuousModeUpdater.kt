/*
 * Advances the activity's continuous-shot count on each invocation and brings the camera controls
 * in line with the new count. Moving to 5 or 10 restarts the camera, puts the matching icon on the
 * continuous button and shows the tip row, while hiding the watermark rows and the mark overlay.
 * Moving back to 1 reverses those visibility changes. The class is a no-argument function, so it
 * can be passed wherever a plain callback is expected.
 */
package com.welbeno.camera

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.jj.camera.aesthetics.R

/**
 * Each call moves continuousShots one step around the cycle 1, 5, 10, 1. It also updates the continuous
 * button icon and the tip text. It shows or hides the watermark rows and the mark overlay.
 */
class ContinuousModeUpdater(private val activity: HomeCameraActivity) : () -> Unit {
    override fun invoke() {
        // Declared without a value; each branch assigns it once before reading it, which Kotlin
        // accepts because no read happens outside the branch that set it.
        val drawable: Drawable
        // Any continuousShots value other than 1, 5 or 10 matches no branch, so nothing changes.
        when (activity.continuousShots) {
            1 -> {
                activity.continuousShots = 5
                // Only the 1 and 5 branches call startCamera; the branch that goes back to 1
                // leaves the camera as it is.
                activity.startCamera()
                drawable = activity.resources.getDrawable(R.mipmap.icon_continuous_5, null)
                // setCompoundDrawables draws with the drawable's existing bounds, so they are set
                // to its minimum size first; without this the icon would have zero size and not
                // appear.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                // The second argument is the top slot, so the icon sits above the button's text.
                activity.findViewById<TextView>(R.id.home_camera_image_continuous).setCompoundDrawables(
                    null,
                    drawable,
                    null,
                    null
                )
                activity.findViewById<LinearLayout>(R.id.home_camera_tip_continuous).setVisibility(
                    View.VISIBLE
                )
                activity.findViewById<TextView>(R.id.home_camera_tip_continuous_model).text =
                    "5张连拍模式"
                // The watermark rows and the mark overlay stay hidden while a multi-shot mode is
                // active, and only the 10 branch shows them again.
                activity.findViewById<LinearLayout>(R.id.ll_shuiyin).setVisibility(View.GONE)
                activity.findViewById<LinearLayout>(R.id.ll_weizhi).setVisibility(View.GONE)
                activity.findViewById<FrameLayout>(R.id.home_camera_mark).setVisibility(View.GONE)
            }

            5 -> {
                activity.continuousShots = 10
                activity.startCamera()
                drawable = activity.resources.getDrawable(R.mipmap.icon_continuous_10, null)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                activity.findViewById<TextView>(R.id.home_camera_image_continuous).setCompoundDrawables(
                    null,
                    drawable,
                    null,
                    null
                )
                activity.findViewById<LinearLayout>(R.id.home_camera_tip_continuous).setVisibility(
                    View.VISIBLE
                )
                activity.findViewById<TextView>(R.id.home_camera_tip_continuous_model).text =
                    "10张连拍模式"
                activity.findViewById<LinearLayout>(R.id.ll_shuiyin).setVisibility(View.GONE)
                activity.findViewById<LinearLayout>(R.id.ll_weizhi).setVisibility(View.GONE)
                activity.findViewById<FrameLayout>(R.id.home_camera_mark).setVisibility(View.GONE)
            }

            10 -> {
                activity.continuousShots = 1
                drawable = activity.resources.getDrawable(R.mipmap.icon_continuous_1, null)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                activity.findViewById<TextView>(R.id.home_camera_image_continuous).setCompoundDrawables(
                    null,
                    drawable,
                    null,
                    null
                )
                activity.findViewById<LinearLayout>(R.id.home_camera_tip_continuous).setVisibility(
                    View.GONE
                )
                // Clearing the label leaves no stale count text in the hidden tip row.
                activity.findViewById<TextView>(R.id.home_camera_tip_continuous_model).text =
                    ""
                activity.findViewById<LinearLayout>(R.id.ll_shuiyin).setVisibility(View.VISIBLE)
                activity.findViewById<LinearLayout>(R.id.ll_weizhi).setVisibility(View.VISIBLE)
                activity.findViewById<FrameLayout>(R.id.home_camera_mark).setVisibility(View.VISIBLE)
            }
        }
    }
}
