/*
 * Col is one named entry whose isSelected flag can change.
 */
package com.common.entity

class TagList {
    class Data {
        data class Col(val name: String?, var isSelected: Boolean = false)
    }
}
