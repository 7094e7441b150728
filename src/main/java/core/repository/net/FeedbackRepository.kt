package core.repository.net

import appcore.network.api.ApiClient
import com.common.entity.FeedbackRequest
import com.data.bean.result.NetworkResult

class FeedbackRepository {

    /** Posts the feedback to the API server: Success with the server's message, or Error. */
    suspend fun fetchFeedback(request: FeedbackRequest): NetworkResult<String> = try {
        val answer = ApiClient(1).getService().feedback(request)
        answer.apiData()
        NetworkResult.Success(answer.message)
    } catch (e: Exception) {
        NetworkResult.Error(e)
    }
}
