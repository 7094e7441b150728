package countdown.timer.core

import android.os.CountDownTimer

/**
 * A countdown of [millisInFuture], ticking every [countDownInterval] on the main thread.
 */
class CaptureTimer(private val millisInFuture: Long, private val countDownInterval: Long) {
    private var timer: CountDownTimer? = null
    private var callback: TimerCallback? = null

    /** Starts again from the beginning; a running countdown is cancelled first. */
    fun start(callback: TimerCallback) {
        cancel()
        this.callback = callback
        timer = object : CountDownTimer(millisInFuture, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) = callback.onTick(millisUntilFinished)

            override fun onFinish() {
                timer = null
                callback.onFinish()
            }
        }.start()
    }

    /** Stops a running countdown and tells its callback; does nothing when none runs. */
    fun cancel() {
        val running = timer ?: return
        timer = null
        running.cancel()
        callback?.onCancel()
    }
}
