/*
 * Adapter over picture addresses that loads each into its thumbnail with Glide and reports taps on
 * a row's delete control to one listener, by position.
 */
package com.welbeno.camera.ui.adapter

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jj.camera.aesthetics.R

/** The strip of checked pictures, each with a control that removes it. */
class CheckedImageAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_checked_image) {

    interface OnDeleteListener {
        fun delete(position: Int)
    }

    private var deleteListener: OnDeleteListener? = null

    fun setOnDeleteListener(listener: OnDeleteListener) {
        deleteListener = listener
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item).into(holder.getView(R.id.iv_checked_image))
        holder.getView<android.view.View>(R.id.tv_checked_delete).setOnClickListener {
            // The position is read at click time, so it stays current after earlier rows are
            // removed. With no listener set, the tap does nothing.
            deleteListener?.delete(holder.bindingAdapterPosition)
        }
    }
}
