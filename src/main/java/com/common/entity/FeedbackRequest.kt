package com.common.entity

/** One feedback as FeedbackActivity fills it in and the API server receives it. */
class FeedbackRequest {
    var appSource: String? = null
    var appVersion: String? = null
    var deviceId: String? = null
    var content: String? = null
    var contactInformation: String? = null
    var feedbackType = 1
}
