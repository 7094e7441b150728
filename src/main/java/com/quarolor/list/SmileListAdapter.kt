/*
 * Binds each SmileBean to a row that shows its 1-based adapter position followed by 、 and then its
 * content text, so position 2 shows 3、.
 */
package com.quarolor.list

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.entity.SmileBean

class SmileListAdapter protected constructor() : BaseQuickAdapter<SmileBean, BaseViewHolder>(R.layout.item_smile, null) {
    override fun convert(holder: BaseViewHolder, item: SmileBean) {
        holder.setText(R.id.tv_smile_index, (holder.getAdapterPosition() + 1).toString() + "、")
        holder.setText(R.id.tv_smile, item.content)

    }
}
