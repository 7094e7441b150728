/*
 * Grid adapter that keeps a take-photo placeholder at the front of its data and marks each picture
 * whose adapter position is in a selected set. setItemSelected and clearSelection only change that
 * set, so a mark changes when its row is bound again.
 */
package com.welbeno.camera.gallery.adapter

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.entity.ImageBean
import com.jj.camera.aesthetics.R

/**
 * The single picker's grid: the take-photo cell (type 2) first, then the pictures (type 1), each
 * marked when selected. Whenever the list is replaced, the take-photo cell goes back in front.
 */
class PhotoAdapter(activity: Context, beans: MutableList<ImageBean>, type: Int) :
    BaseMultiItemQuickAdapter<ImageBean, BaseViewHolder>(beans) {

    /**
     * Adapter positions of the selected pictures, with the take-photo cell at 0, so the first
     * picture is position 1.
     */
    private val selected = mutableSetOf<Int>()

    init {
        addItemType(TYPE_PICTURE, R.layout.item_photo)
        addItemType(TYPE_TAKE_PHOTO, R.layout.item_photo_more)
        addChildClickViewIds(R.id.iv_image, R.id.tv_more)
        keepTakePhotoFirst()
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // onChanged fires after a full data-set change, so a list set without the placeholder
            // gets it back in front.
            override fun onChanged() = keepTakePhotoFirst()
        })
    }

    private fun keepTakePhotoFirst() {
        if (data.firstOrNull()?.type != TYPE_TAKE_PHOTO) data.add(0, ImageBean("", TYPE_TAKE_PHOTO))
    }

    fun clearSelection() = selected.clear()

    fun setItemSelected(position: Int, isSelected: Boolean) {
        if (isSelected) selected.add(position) else selected.remove(position)
    }

    override fun convert(holder: BaseViewHolder, item: ImageBean) {
        if (item.type == TYPE_PICTURE) {
            Glide.with(context).load(item.url).into(holder.getView(R.id.iv_image))
            // bindingAdapterPosition is the key, matching the positions passed to setItemSelected.
            holder.setVisible(R.id.iv_photo_selected, holder.bindingAdapterPosition in selected)
        }
    }

    companion object {
        const val TYPE_PICTURE = 1
        const val TYPE_TAKE_PHOTO = 2
    }
}
