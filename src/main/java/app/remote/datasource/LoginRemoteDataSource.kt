package app.remote.datasource

import appcore.network.api.ApiClient
import com.shared.model.LoginData
import com.shared.model.network.NetworkResult

class LoginRemoteDataSource {

    /** Asks the API server to send a code to the phone number in [data]. */
    suspend fun getSms(data: Map<String, Any>, g: String, h: String): NetworkResult<Any> = call {
        ApiClient(1).getService().getSms(data, g, h).apiData() ?: Unit
    }

    /** Logs in with the phone number and the code it was sent. */
    suspend fun login(data: Map<String, Any>, g: String, h: String): NetworkResult<LoginData> = call {
        ApiClient(1).getService().login(data, g, h).apiData()!!
    }

    private inline fun <T> call(request: () -> T): NetworkResult<T> = try {
        NetworkResult.Success(request())
    } catch (e: Exception) {
        NetworkResult.Error(e)
    }
}
