package com.common.entity

/** A watermark: its corner layout type (1 to 15) and its place over the preview; -1 is not set yet. */
class CameraCallback(val type: Int) {
    var left = -1
    var top = -1
}
