package photo.widget.popup.grid.settings

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.jj.camera.aesthetics.R

/**
 * The jigsaw grid-template picker: a popup with the six templates (1 to 6), shown below the view
 * that bindView gives, with the current template marked.
 */
class CameraSettings(activity: Activity) {

    interface OnSelectListener {
        fun onSelect(position: Int)
    }

    private var listener: OnSelectListener? = null
    private val content = LayoutInflater.from(activity).inflate(R.layout.popup_camera_grid, null)
    private val popup = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

    init {
        TEMPLATES.forEachIndexed { index, id ->
            content.findViewById<View>(id).setOnClickListener {
                popup.dismiss()
                listener?.onSelect(index + 1)
            }
        }
    }

    fun setOnSelectListener(listener: OnSelectListener) {
        this.listener = listener
    }

    fun bindView(anchor: View) {
        popup.showAsDropDown(anchor)
    }

    /** Marks [template] (1 to 6) as the current one. */
    fun setOverlay(template: Int) {
        TEMPLATES.forEachIndexed { index, id -> content.findViewById<View>(id).isSelected = index + 1 == template }
    }

    companion object {
        private val TEMPLATES = listOf(R.id.tv_grid_1, R.id.tv_grid_2, R.id.tv_grid_3, R.id.tv_grid_4, R.id.tv_grid_5, R.id.tv_grid_6)
    }
}
