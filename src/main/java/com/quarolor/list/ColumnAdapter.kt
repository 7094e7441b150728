/*
 * Binds TagList columns to item_col rows, showing each name and repeating it in the bottom view
 * only for the selected column.
 */
package com.quarolor.list

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.entity.TagList
import com.jj.camera.aesthetics.R

class ColumnAdapter: BaseQuickAdapter<TagList.Data.Col, BaseViewHolder>(R.layout.item_col) {
    override fun convert(holder: BaseViewHolder, item: TagList.Data.Col) {
        // Rows whose name is empty are left as they were last bound.
        if(!TextUtils.isEmpty(item.name)){
            holder.setText(R.id.tv_id_col_name,item?.name)
            if (item.isSelected){
                holder.setText(R.id.view_id_col_bottom,item?.name)
            }else{
                holder.setText(R.id.view_id_col_bottom,"")
            }
        }
    }
}
