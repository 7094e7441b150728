/*
 * Checks the debounce that ViewClickUtils wraps around a ClickListener on a plain Robolectric
 * View: two performClick calls in a row count once, and with bindClickWithDelay a click after the
 * delay counts again.
 */
package app.feature.common

import android.view.View
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewClickUtilsTest {

    @Test
    fun clicksWithinTheIntervalFireOnce() {
        val view = View(RuntimeEnvironment.getApplication())
        var fired = 0
        ViewClickUtils.bindClick(view, object : ViewClickUtils.ClickListener {
            override fun onClick() { fired++ }
        })
        view.performClick()
        // The second click comes at once, inside the interval, so it is dropped and fired stays at
        // 1.
        view.performClick()
        assertEquals(1, fired)
    }

    @Test
    fun bindClickWithDelayFiresAgainAfterItsDelay() {
        val view = View(RuntimeEnvironment.getApplication())
        var fired = 0
        ViewClickUtils.bindClickWithDelay(view, 200, object : ViewClickUtils.ClickListener {
            override fun onClick() { fired++ }
        })
        view.performClick()
        view.performClick()
        assertEquals(1, fired)
        // 300 ms is longer than the 200 ms delay, so the third click counts.
        Thread.sleep(300)
        view.performClick()
        assertEquals(2, fired)
    }
}
