/*
 * One banner entry: its view type and a nullable imageRes.
 */
package com.common.entity

data class BannerItem(val viewType: Int, val imageRes: Int?)
