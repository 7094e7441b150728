/*
 * Fetches feedback through the repository on the IO dispatcher inside launchUI, then publishes the
 * returned string to the feedback LiveData.
 */
package com.example.feedback

import androidx.lifecycle.MutableLiveData
import com.example.feedback.viewmodel.BlockViewModel
import com.common.entity.FeedbackRequest
import com.data.bean.result.NetworkResult
import core.repository.net.FeedbackRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FeedbackViewModel(private val feedbackRepository: FeedbackRepository) : BlockViewModel() {
    val feedback = MutableLiveData<String>()

    fun getFeedback(request: FeedbackRequest) = launchUI {
        val feedbackResult = withContext(Dispatchers.IO) {
            feedbackRepository.fetchFeedback(request)
        }

        // Only a Success result updates feedback; any other result leaves the previous value in
        // place, so observers are not notified.
        if (feedbackResult is NetworkResult.Success) {
            feedback.value = feedbackResult.data
        }
    }

}
