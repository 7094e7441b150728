/*
 * Keeps one lazily created AMap location client that requests a fix and reports it as a CityInfo.
 * The client is built and configured when the instance is created. startLocation stores a callback
 * and restarts the client. The SDK listener fills one shared CityInfo, hands that same object to
 * the stored callback and stops the client, so a caller that keeps the object sees later fixes
 * overwrite it.
 */
package app.feature.common

import android.text.TextUtils
import android.util.Log

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.common.entity.CityInfo
import com.core.app.AppContextHolder

class LocationHelper private constructor() {

    /**
     * One mutable result is reused for every fix, and any field a branch doesn't write keeps its
     * value from the previous fix.
     */
    private val locationData = CityInfo()

    companion object {

        /**
         * 获取实例
         */
        val instance: LocationHelper by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            LocationHelper()
        }

    }

    lateinit var mLocationClient: AMapLocationClient

    lateinit var mLocationOption: AMapLocationClientOption

    /**
     * Only the callback from the latest startLocation call is kept; while it is null, results are
     * processed but not delivered.
     */
    private var locationListener: LocationCallback? = null

    interface LocationCallback {
        fun onLocation(data: CityInfo)
    }


    /**
     * 初始化定位信息
     */
    private fun initLocation() {
        //初始化client
        mLocationClient = AMapLocationClient(AppContextHolder.getContext())
        mLocationClient.setLocationListener(locationCallback)
        //初始化定位参数
        mLocationOption = AMapLocationClientOption()
        //设置定位模式为Hight_Accuracy高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        //其他定位参数
        mLocationOption.ЁЁㄞㄞぼ(true)
        mLocationOption.ЁЁЁおЁЁ(true)
        mLocationOption.Ёぼぼぼおぼお(true)
        mLocationOption.ㄞおおㄞЁㄞ(10 * 1000L)
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption)
    }

    /**
     * Replaces any earlier callback, then stops and restarts the client so a fresh request is
     * made; results arrive asynchronously through locationCallback.
     */
    fun startLocation(listener: LocationCallback) {
        if (mLocationClient != null) {
            this.locationListener = listener
            //停止定位
            mLocationClient.stopLocation()
            //启动定位
            mLocationClient.startLocation()
        }

    }

    /**
     * 自定义回调
     */
    private val locationCallback = AMapLocationListener { amapLocation ->
        if (amapLocation != null) {
            // A non-zero errorCode, or an empty adCode, sets state 0 and leaves every other field
            // as before.
            if (amapLocation.errorCode == 0) {
                Log.e(
                    "123:",
                    "province:" + amapLocation.province + "=city:" + amapLocation.city + "=district" + amapLocation.district
                )
                Log.e("123:", "poiName:" + amapLocation.poiName + "=aoiName:" + amapLocation.aoiName)
                Log.e("123:", "amapLocation:$amapLocation")
                if (TextUtils.isEmpty(amapLocation.adCode)) {
                    locationData.state = 0
                } else {
                    // City names containing 香港 or 澳门 get a fixed code instead of adCode, and
                    // province, district and aoiName are not written.
                    if (amapLocation.city.contains("香港")) {
                        locationData.city = amapLocation.city
                        locationData.state = 1
                        locationData.code = "810000"
                        locationData.latitude = amapLocation.latitude
                        locationData.longitude = amapLocation.longitude
                    } else if (amapLocation.city.contains("澳门")) {
                        locationData.city = amapLocation.city
                        locationData.state = 1
                        locationData.code = "820000"
                        locationData.latitude = amapLocation.latitude
                        locationData.longitude = amapLocation.longitude
                    } else {
                        locationData.province = amapLocation.province //省信息
                        locationData.city = amapLocation.city //城市信息
                        locationData.district = amapLocation.district //城区信息
                        locationData.aoiName = amapLocation.aoiName
                        locationData.latitude = amapLocation.latitude
                        locationData.longitude = amapLocation.longitude
                        locationData.state = 1
                        locationData.code = amapLocation.adCode
                    }
                }
            } else {
                locationData.state = 0
            }
            // This runs for successful and failed fixes alike, so the callback must check state; a
            // null result notifies nobody.
            locationListener?.onLocation(locationData)
        }
        // Stopping here makes each startLocation call deliver a single result.
        if (mLocationClient != null) {
            //停止定位
            mLocationClient.stopLocation()
        }
    }

    /**
     * Initializers and init blocks run in textual order, so this must stay below locationCallback,
     * or setLocationListener would receive null.
     */
    init {
        initLocation()
    }
}
