// Stand-in for the location SDK's listener (the SDK needs a device and a map server, which these
// machines lack).
package com.amap.api.location

fun interface AMapLocationListener {
    fun onLocationChanged(location: AMapLocation?)
}
