package appcore.network.api

import com.example.api.Agreement
import com.example.api.ApiResult
import retrofit2.http.GET

/**
 * The endpoints of the app's API server and the AI effects server.
 */
interface ApiService {

    /** The addresses of the agreements (privacy 1, user 2, SDK list 7, detailed list 8). */
    @GET("api/agreements")
    suspend fun getAgreements(): ApiResult<List<Agreement?>>
}
