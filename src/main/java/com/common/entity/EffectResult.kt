package com.common.entity

/** The AI effects server's answer: the picture as Base64, with the request's log id. */
data class EffectResult(val log_id: Long?, val image: String?)
