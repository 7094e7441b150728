// Stand-in for the location SDK's listener (the SDK needs a device and a map server, which these
// machines lack).
package app.sdk.location.client

import com.amap.api.location.AMapLocation

fun interface LocationListener {
    fun onLocationChanged(location: AMapLocation?)
}
