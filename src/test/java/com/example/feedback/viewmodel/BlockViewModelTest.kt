/*
 * Verifies that launchUI on BlockViewModel runs its block once the main looper idles, and that its
 * job is bound to the ViewModel's life, so clearing the owning store cancels it.
 */
package com.example.feedback.viewmodel

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BlockViewModelTest {

    @Test
    fun launchUiRunsItsBlockAndIsCancelledOnClear() {
        val store = ViewModelStore()
        val viewModel = ViewModelProvider(store, ViewModelProvider.NewInstanceFactory())
            .get(BlockViewModel::class.java)
        var started = false
        val job = viewModel.launchUI {
            started = true
            // Awaiting a deferred that is never completed keeps the job suspended, so only the
            // clear can end it.
            CompletableDeferred<Unit>().await()
        }
        ShadowLooper.idleMainLooper()
        assertTrue(started)
        store.clear()
        assertTrue(job.isCancelled)
    }
}
