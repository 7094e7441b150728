/*
 * Unbinds the camera, shows a saved toast, then restarts it after a pause.
 */
package com.welbeno.camera

import app.feature.common.ToastUtils
import kotlinx.coroutines.delay

/**
 * 保存到相册后的协程处理
 */
suspend fun HomeCameraActivity.saveToAlbum() {
    unbindCamera()
    ToastUtils.show("已保存到相册")
    delay(500) // 等待 500 毫秒
    startCamera()
}
