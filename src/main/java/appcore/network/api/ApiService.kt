package appcore.network.api

import com.common.entity.EffectResult
import com.common.entity.FeedbackRequest
import com.example.api.Agreement
import com.example.api.ApiResult
import com.shared.model.LoginData
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The endpoints of the app's API server and the AI effects server.
 */
interface ApiService {

    /** The addresses of the agreements (privacy 1, user 2, SDK list 7, detailed list 8). */
    @GET("api/agreements")
    suspend fun getAgreements(): ApiResult<List<Agreement?>>

    /** Sends a login code to the phone number in [data]; [g] and [h] go along as headers. */
    @POST("api/sms")
    suspend fun getSms(@Body data: @JvmSuppressWildcards Map<String, Any>, @Header("g") g: String, @Header("h") h: String): ApiResult<Any>

    /** Logs in with the phone number and the code sent to it. */
    @POST("api/login")
    suspend fun login(@Body data: @JvmSuppressWildcards Map<String, Any>, @Header("g") g: String, @Header("h") h: String): ApiResult<LoginData>

    /** Sends a user's feedback; the answer's message is for the user. */
    @POST("api/feedback")
    suspend fun feedback(@Body request: FeedbackRequest): ApiResult<Any>

    /** The AI effects: each posts the picture (Base64) with its fields and answers the new picture. */
    @FormUrlEncoded
    @POST("effects/selfie_anime")
    suspend fun selfieAnime(@FieldMap map: MutableMap<String, Any>): EffectResult

    @FormUrlEncoded
    @POST("effects/colourize")
    suspend fun colourize(@FieldMap map: MutableMap<String, Any>): EffectResult

    @FormUrlEncoded
    @POST("effects/tx_effect")
    suspend fun txEffect(@FieldMap map: MutableMap<String, Any>): EffectResult

    @FormUrlEncoded
    @POST("effects/style_transfer")
    suspend fun styleTransfer(@FieldMap map: MutableMap<String, Any>): EffectResult

    @FormUrlEncoded
    @POST("effects/dehaze")
    suspend fun dehaze(@FieldMap map: MutableMap<String, Any>): EffectResult
}
