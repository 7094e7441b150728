/*
 * Lets the user drag a view by turning finger movement into margin changes, and copies the
 * resulting position into the activity's callback. ACTION_DOWN records the start point. Each
 * ACTION_MOVE applies the delta since the previous event and then stores the new point, so
 * movement accumulates step by step.
 */
package com.welbeno.camera

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

/**
 * Drags a view by its margins, kept inside maxX by maxY.
 */
class DragTouchListener(
    private val maxX: Int,
    private val maxY: Int,
    private val activity: HomeCameraActivity
) : View.OnTouchListener {
    private var lastX = 0
    private var lastY = 0

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Raw screen coordinates are used so the deltas don't shift as the view itself
                // moves under the finger.
                lastX = event.rawX.toInt()
                lastY = event.rawY.toInt()
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX.toInt() - lastX
                val dy = event.rawY.toInt() - lastY
                lastX = event.rawX.toInt()
                lastY = event.rawY.toInt()
                val layoutParams = v.layoutParams
                if (layoutParams is ViewGroup.MarginLayoutParams) {
                    val topMargin = layoutParams.topMargin
                    val newLeftMargin = layoutParams.leftMargin + dx
                    // Clamp example: with maxX 1080, width 200, margin 850 and dx 100, the new
                    // margin is 950, which is above 880, so the margin becomes 880.
                    if (newLeftMargin < 0) {
                        layoutParams.leftMargin = 0
                    } else if (newLeftMargin > maxX - v.measuredWidth) {
                        layoutParams.leftMargin = maxX - v.measuredWidth
                    } else {
                        layoutParams.leftMargin = newLeftMargin
                    }
                    val newTopMargin = topMargin + dy
                    if (newTopMargin < 0) {
                        layoutParams.topMargin = 0
                    } else if (newTopMargin > maxY - v.measuredHeight) {
                        layoutParams.topMargin = maxY - v.measuredHeight
                    } else {
                        layoutParams.topMargin = newTopMargin
                    }
                    // callback is dereferenced with !!, so a move while it is null throws; it
                    // becomes null after clearMarkViews.
                    activity.callback!!.left = layoutParams.leftMargin
                    activity.callback!!.top = layoutParams.topMargin
                    v.layoutParams = layoutParams
                }
            }
        }
        // Returning true consumes ACTION_DOWN, which keeps the later ACTION_MOVE events coming to
        // this listener.
        return true
    }
}
