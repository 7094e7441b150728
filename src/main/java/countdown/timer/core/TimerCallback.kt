/*
 * Receives a countdown's ticks with the milliseconds left, its end, or its cancellation.
 */
package countdown.timer.core

interface TimerCallback {
    fun onTick(millisUntilFinished: Long)

    fun onFinish()

    fun onCancel()
}
