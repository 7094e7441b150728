package common.widget.core.dialog.popup

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import com.jj.camera.aesthetics.R

/**
 * Tells the user that the place goes into the watermark: the location control works once a
 * watermark is chosen and shown over the preview.
 */
class LocationDialog(activity: Activity) : AppCompatDialog(activity) {
    init {
        setContentView(R.layout.dialog_location)
        findViewById<View>(R.id.tv_location_ok)!!.setOnClickListener { dismiss() }
    }
}
