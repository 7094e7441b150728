package app.feature.common

import android.app.Activity
import android.graphics.Color
import android.view.View

/**
 * Lays content out under a transparent status bar: the given view is padded below the bar.
 */
object StatusBarHelper {

    /** Pads [view] by the status bar's height. */
    fun adjustLayout(activity: Activity, view: View) {
        view.setPadding(view.paddingLeft, view.paddingTop + statusBarHeight(activity),
            view.paddingRight, view.paddingBottom)
    }

    /** Draws the content under a transparent status bar. */
    fun setTransparentStatusBar(activity: Activity) {
        val window = activity.window
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    /** Dark status bar icons (for a light page) when [dark] is true, light ones otherwise. */
    fun setStatusBarDark(activity: Activity, dark: Boolean) {
        val decorView = activity.window.decorView
        decorView.systemUiVisibility = if (dark) {
            decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    /** A transparent status bar with [view] padded below it. */
    fun fitStatusBar(activity: Activity, view: View) {
        setTransparentStatusBar(activity)
        adjustLayout(activity, view)
    }

    private fun statusBarHeight(activity: Activity): Int {
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }
}
