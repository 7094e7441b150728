/*
 * Fetches account keys for an app source from a remote endpoint on a new background thread and
 * hands them to AccountCallBack. The POST body carries only appSource. A 200 reply's "data" field
 * is decoded with DataDecoder into a JSON array, and each entry goes to one callback method chosen
 * by its "atype". Any exception ends the run and reports error().
 */
package com.ny.key

import android.util.Log

import org.json.JSONArray
import org.json.JSONObject

import lib.crypto.util.DataDecoder

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

object KeyInfro {
    /**
     * Requests the service keys for [appSource] and hands each one to [callBack] by its account type.
     */
    @JvmStatic
    fun getAcccount(
        appSource: String,
        isTest: Boolean,
        domain: String? = "keyhost",
        callBack: AccountCallBack? = null
    ) {
        // The blocking execute call runs on this new thread, so every callback, error() included,
        // is invoked off the main thread.
        Thread {
            try {
                // isTest selects the t-api host instead of api, and domain fills the middle label
                // of either host.
                val url = if (isTest) "https://t-api.${domain}.example/account/acc/as" else "https://api.${domain}.example/account/acc/as"
                val param = JSONObject()
                param.put("appSource", appSource)
                val client = OkHttpClient()
                val request = Request.Builder()
                request.addHeader("Content-Type", "application/json")
                request.url(url)
                request.post(
                    RequestBody.create(
                        "application/json; charset=utf-8".toMediaTypeOrNull(),
                        param.toString()
                    )
                )
                val response: Response = client.newCall(request.build()).execute()
                // Any other status code ends the thread without calling callBack, not even
                // error().
                if (response.code == 200) {
                    val body: String = response.body!!.string()
                    val json = JSONObject(body)
                    // The decoded data must be JSON array text. A missing field or a malformed
                    // array throws and lands in the catch.
                    val decoded: String = DataDecoder.decode(json.getString("data"))
                    val accounts = JSONArray(decoded)
                    val length = accounts.length()
                    for (i in 0 until length) {
                        val account = accounts.getJSONObject(i)

                        val atype = account.getString("atype")
                        if (null != atype) {
                            // Types 1 and 2 pass an ak/sk pair, and 3 and 4 pass a single appKey.
                            // Any other atype is skipped.
                            when (atype) {
                                "1" -> {
                                    callBack?.zijieInfro(
                                        account.getString("ak"),
                                        account.getString("sk")
                                    )
                                }
                                "2" -> {
                                    callBack?.baiduInfro(
                                        account.getString("ak"),
                                        account.getString("sk")
                                    )
                                }
                                "3" -> {
                                    callBack?.callshowInfro(
                                        account.getString("appKey"),
                                    )
                                }
                                "4" -> {
                                    callBack?.jishuInfro(
                                        account.getString("appKey")
                                    )
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Entries handled before a failure have already been delivered, so callBack can
                // receive some keys and then error().
                Log.e("dst:", "request error " + e.message)
                callBack?.error()
            }
        }.start()

    }
}
