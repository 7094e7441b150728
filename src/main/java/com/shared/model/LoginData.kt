package com.shared.model

/** A login's answer: the session token of the phone number logged in. */
data class LoginData(val token: String, val phone: String)
