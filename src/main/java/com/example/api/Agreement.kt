package com.example.api

/** One agreement's address, as the API server lists it. */
data class Agreement(val protocolType: Int, val protocolUrl: String)
