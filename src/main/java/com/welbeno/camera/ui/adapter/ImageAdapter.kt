/*
 * Grid adapter that loads each bean's url with Glide and shows its isChecked flag as the check
 * control's selected state. Clicks on that control go to the adapter's child-click listener.
 */
package com.welbeno.camera.ui.adapter

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.entity.ImageBean
import com.jj.camera.aesthetics.R

/** The puzzle picker's grid: each picture with its check control. */
class ImageAdapter(beans: MutableList<ImageBean>, type: Int) :
    BaseQuickAdapter<ImageBean, BaseViewHolder>(R.layout.item_choose_picture, beans) {

    init {
        addChildClickViewIds(R.id.choose_picture_check_button)
    }

    override fun convert(holder: BaseViewHolder, item: ImageBean) {
        Glide.with(context).load(item.url).into(holder.getView(R.id.iv_choose_picture_image))
        // The state is set on every bind, so a recycled row never keeps another bean's check.
        holder.getView<android.view.View>(R.id.choose_picture_check_button).isSelected = item.isChecked
    }
}
