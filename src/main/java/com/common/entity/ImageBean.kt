package com.common.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

/** A picture of the device's gallery (type 1), or the picker's take-photo cell (type 2). */
class ImageBean(val url: String, val type: Int) : MultiItemEntity {
    var isChecked = false

    override val itemType: Int
        get() = type
}
