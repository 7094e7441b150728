/*
 * Converts dp to whole pixels by screen density, adding 0.5 to round.
 */
package common.ui.util

import android.content.Context

object DensityUtils {
    fun dp2px(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
