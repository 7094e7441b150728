package com.common.entity

/** A location fix: state 1 with a place, 0 without one. */
class CityInfo {
    var state = 0
    var code: String? = null
    var province: String? = null
    var city: String? = null
    var district: String? = null
    var aoiName: String? = null
    var latitude = 0.0
    var longitude = 0.0
}
