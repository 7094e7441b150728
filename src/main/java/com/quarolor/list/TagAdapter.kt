/*
 * Shows each tag string in item_tag and reports that tag to listener when its remove icon is
 * tapped; with no listener set, taps do nothing.
 */
package com.quarolor.list

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jj.camera.aesthetics.R

class TagAdapter: BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_tag) {

    var listener: OnTagSelectListener? = null

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_id_tag_name,item)
        holder.getView<ImageView>(R.id.iv_id_tag_remove).setOnClickListener {
            listener?.onTagSelected(item)
        }
    }
    interface OnTagSelectListener {
        fun onTagSelected(data: String)
    }
}
