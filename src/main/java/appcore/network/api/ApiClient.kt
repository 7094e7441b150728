package appcore.network.api

import app.common.storage.CookieJarProvider
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The Retrofit service of host [host]: 1 is the app's API, 3 the AI effects. Requests keep their
 * cookies through CookieJarProvider. The system property aesthetics.api.url, when set, points every
 * host at that address (the stand-in server of this machine).
 */
class ApiClient(private val host: Int) {

    fun getService(): ApiService = create()

    fun create(): ApiService = Retrofit.Builder()
        .baseUrl(System.getProperty(URL_SETTING) ?: HOSTS.getValue(host))
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)

    companion object {
        const val URL_SETTING = "aesthetics.api.url"

        private val HOSTS = mapOf(
            1 to "https://api.lxjjkj.example/",
            3 to "https://ai.lxjjkj.example/"
        )

        private val client: OkHttpClient by lazy {
            OkHttpClient.Builder().cookieJar(CookieJarProvider.getCookieJar()).build()
        }
    }
}
