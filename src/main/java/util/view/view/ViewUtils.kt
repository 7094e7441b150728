/*
 * Sets a view's visibility; with no value given, it shows the view.
 */
package util.view.view

import android.view.View

object ViewUtils {
    fun setVisibility(view: View, visibility: Int = View.VISIBLE) {
        view.visibility = visibility
    }
}
