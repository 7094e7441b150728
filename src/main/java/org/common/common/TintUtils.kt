package org.common.common

import android.content.res.ColorStateList
import android.view.View
import android.widget.CompoundButton

object TintUtils {
    /** Tints a compound button's mark, or any other view's background, with [color]. */
    fun setTint(view: View, color: Int) {
        val tint = ColorStateList.valueOf(color)
        if (view is CompoundButton) view.buttonTintList = tint else view.backgroundTintList = tint
    }
}
