/*
 * A data class holding a single nullable content string.
 */
package com.common.entity

data class SmileBean(val content: String?)
