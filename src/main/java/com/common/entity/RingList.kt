/*
 * Data is one entry; only isPlaying can change after construction.
 */
package com.common.entity

class RingList {
    data class Data(val id: String, val title: String?, val aword: String?, var isPlaying: Boolean = false)
}
