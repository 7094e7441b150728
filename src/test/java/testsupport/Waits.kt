package testsupport

import org.robolectric.shadows.ShadowLooper

/** Runs the main looper's due work until [condition] holds, for at most [timeoutMs] of real time. */
fun waitUntil(timeoutMs: Long = 30_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        ShadowLooper.idleMainLooper()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(20)
    }
}
