/*
 * Backs the activity's flash mode property and, after each assignment, sets the flash button icon:
 * the on icon only for FLASH_MODE_ON, the off icon for any other value.
 */
package com.welbeno.camera

import android.widget.ImageView
import androidx.camera.core.ImageCapture
import com.jj.camera.aesthetics.R
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class LightStateDelegate(initialValue: Int, private val activity: ComicCameraActivity) : ObservableProperty<Int>(initialValue) {

    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        var imgRes = R.mipmap.icon_flash_off
        if (newValue == ImageCapture.FLASH_MODE_ON) {
            imgRes = R.mipmap.icon_flash_on
        }
        // Runs even when the new value equals the old one.
        activity.findViewById<ImageView>(R.id.iv_light).setImageResource(imgRes)
    }
}
