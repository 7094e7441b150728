/*
 * Binds views' clicks through RxBinding so only the first click of each time window reaches a
 * ClickListener.
 */
package app.feature.common

import android.view.View

import com.jakewharton.rxbinding.view.RxView

import java.util.concurrent.TimeUnit

object ViewClickUtils {
    fun bindClickWithDelay(
        view: View,
        delay: Long,
        onEvent: ClickListener
    ) {
        // With delay 500, clicks at 0, 200 and 600 ms fire at 0 and 600.
        RxView.clicks(view).throttleFirst(delay, TimeUnit.MILLISECONDS)
            .subscribe { _ ->
                ViewClickUtils.fireClickWithDelay(
                    onEvent
                )
            }
    }

    fun bindClick(view: View, onEvent: ClickListener) {
        // This uses a fixed 2-second window.
        RxView.clicks(view).throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { _ -> ViewClickUtils.fireClick(onEvent) }
    }

    private fun fireClick(onEvent: ClickListener) {
        onEvent.onClick()
    }

    private fun fireClickWithDelay(onEvent: ClickListener) {
        onEvent.onClick()
    }

    interface ClickListener {
        fun onClick()
    }
}
