// Stand-in for the location SDK's client (the SDK needs a device and a map server, which these
// machines lack): startLocation reports the device's last known location from Android's
// LocationManager, named through Android's Geocoder, once, on the main thread; errorCode is 0
// with a fix and non-zero without one.
package com.amap.api.location

import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import java.util.Locale

class AMapLocationClient(private val context: Context) {
    val geocoder = Geocoder(context, Locale.CHINA)
    val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var listener: AMapLocationListener? = null
    private val main = Handler(Looper.getMainLooper())

    /** Counts the starts and stops, so a stopped request reports nothing. */
    @Volatile
    private var generation = 0

    fun setLocationListener(listener: AMapLocationListener) {
        this.listener = listener
    }

    /** The stand-in locates one way only, so the options change nothing. */
    fun setLocationOption(option: AMapLocationClientOption) {}

    fun startLocation() {
        val started = ++generation
        Thread {
            val fix = locate()
            main.post { if (started == generation) listener?.onLocationChanged(fix) }
        }.start()
    }

    fun stopLocation() {
        generation++
    }

    private fun locate(): AMapLocation {
        val last = lastKnownLocation() ?: return AMapLocation(errorCode = NO_FIX)
        val address = try {
            geocoder.getFromLocation(last.latitude, last.longitude, 1)?.firstOrNull()
        } catch (e: Exception) {
            null
        }
        return AMapLocation(
            errorCode = 0,
            province = address?.adminArea ?: "",
            city = address?.locality ?: "",
            district = address?.subLocality ?: "",
            poiName = address?.featureName ?: "",
            aoiName = address?.thoroughfare ?: "",
            adCode = address?.postalCode ?: address?.countryCode ?: "",
            latitude = last.latitude,
            longitude = last.longitude
        )
    }

    /** The newest of the enabled providers' last known locations. */
    private fun lastKnownLocation(): Location? = try {
        locationManager.getProviders(true).mapNotNull { locationManager.getLastKnownLocation(it) }.maxByOrNull { it.time }
    } catch (e: SecurityException) {
        null
    }

    companion object {
        const val NO_FIX = 12
    }
}
