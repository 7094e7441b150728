// Stand-in for the location SDK's fix (the SDK needs a device and a map server, which these
// machines lack): what AMapLocationClient reports to its listener.
package com.amap.api.location

class AMapLocation(
    /** 0 with a fix, non-zero without one. */
    val errorCode: Int,
    val province: String = "",
    val city: String = "",
    val district: String = "",
    val poiName: String = "",
    val aoiName: String = "",
    val adCode: String = "",
    val latitude: Double = 0.0,
    val longitude: Double = 0.0
) {
    override fun toString() =
        "AMapLocation(errorCode=$errorCode, $province $city $district $aoiName, adCode=$adCode, $latitude,$longitude)"
}
