package com.welbeno.camera

/** Run once the location permission is granted: refreshes the location shown in the watermark. */
class MarkSlotCallback(private val activity: HomeCameraActivity) : () -> Unit {
    override fun invoke() = activity.refreshLocation()
}
