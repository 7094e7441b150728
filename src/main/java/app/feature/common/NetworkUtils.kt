/*
 * Provides package-level helpers for checking whether the active network uses Wi-Fi, cellular or
 * ethernet, and for turning exceptions from a request block into ApiResult.Error.
 */
package app.feature.common

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

import com.base.data.result.ApiResult
import com.core.app.AppContextHolder

/**
 * 网络状态检测工具方法（包级函数）
 */
fun isNetworkAvailable(): Boolean {
    val connectivityManager = AppContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val networkCapabilities = connectivityManager?.getNetworkCapabilities(connectivityManager.activeNetwork)
        return networkCapabilities?.let {
            it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        } ?: false
    } else {
        val networkInfo = connectivityManager?.activeNetworkInfo
        return networkInfo?.let {
            it.type == ConnectivityManager.TYPE_WIFI || it.type == ConnectivityManager.TYPE_MOBILE
        } ?: false
    }
}

/**
 * 封装网络请求异常的处理，捕获异常并转换为接口统一返回值包装
 */
suspend fun <T : Any> safeApiCall(block: suspend () -> ApiResult<T>): ApiResult<T> {
    // Catches Exception, coroutine CancellationException included.
    return try {
        block()
    } catch (e: Exception) {
        ApiResult.Error(e)
    }
}
