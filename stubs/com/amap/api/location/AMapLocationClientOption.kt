// Stand-in for the location SDK's client options (the SDK needs a device and a map server, which
// these machines lack): it takes the options that LocationHelper sets; the stand-in client has one
// way of locating, so none of them changes what it does.
package com.amap.api.location

class AMapLocationClientOption {
    enum class AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    fun setLocationMode(mode: AMapLocationMode) = this

    fun ЁЁㄞㄞぼ(value: Boolean) = this

    fun ЁЁЁおЁЁ(value: Boolean) = this

    fun Ёぼぼぼおぼお(value: Boolean) = this

    fun ㄞおおㄞЁㄞ(value: Long) = this
}
