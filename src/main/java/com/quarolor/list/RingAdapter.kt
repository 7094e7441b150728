/*
 * Binds RingList entries to item_ring rows: title and aword text, a rank badge chosen by play
 * state and position, and two buttons, one opening the ring's web page and the other passing the
 * item to listener.
 */
package com.quarolor.list

import android.text.TextUtils
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.entity.RingList
import com.jj.camera.aesthetics.R
import web.page.link.LinkOpener

class RingAdapter:BaseQuickAdapter<RingList.Data,BaseViewHolder>(R.layout.item_ring) {
    var listener: OnRingSelectListener? = null

    override fun convert(holder: BaseViewHolder, item: RingList.Data) {
        if(!TextUtils.isEmpty(item.title)){
            holder.setText(R.id.tv_item_ring_title,item?.title)
        }
        if(!TextUtils.isEmpty(item.aword)){
            holder.setText(R.id.tv_item_ring_aword,item?.aword)
        }
        // A playing ring shows the play icon in place of its rank; every branch sets both rank
        // views, since holders are reused.
        if(item.isPlaying){
            holder.setGone(R.id.tv_item_ring_ranking,true)
            holder.setVisible(R.id.iv_item_ring_ranking,true)
            holder.setImageResource(R.id.iv_item_ring_ranking,R.mipmap.icon_bof)
        }else{
            // The first three positions get image badges instead of numbers.
            if(holder.position == 0){
                holder.setImageResource(R.id.iv_item_ring_ranking,R.mipmap.yp01)
                holder.setGone(R.id.tv_item_ring_ranking,true)
                holder.setVisible(R.id.iv_item_ring_ranking,true)
            }else if(holder.position == 1){
                holder.setImageResource(R.id.iv_item_ring_ranking,R.mipmap.yp022)
                holder.setGone(R.id.tv_item_ring_ranking,true)
                holder.setVisible(R.id.iv_item_ring_ranking,true)
            }else if(holder.position == 2){
                holder.setGone(R.id.tv_item_ring_ranking,true)
                holder.setImageResource(R.id.iv_item_ring_ranking,R.mipmap.yp03)
                holder.setVisible(R.id.iv_item_ring_ranking,true)
            }else {
                // From the fourth row on, the image is hidden and the text is position plus one,
                // so position 3 shows 4.
                holder.setImageResource(R.id.iv_item_ring_ranking,0)
                holder.setGone(R.id.iv_item_ring_ranking,true)
                holder.setVisible(R.id.tv_item_ring_ranking,true)
                holder.setText(R.id.tv_item_ring_ranking,"${holder.position +1}")
            }
        }
        holder.getView<TextView>(R.id.tv_item_ring_listen).setOnClickListener {
            // The item's id fills the wno query parameter of the opened link.
            LinkOpener.open(context, "https://ring.example/friend/YOUR_APP_ID?wno=${item.id}","szcl")
        }

        holder.getView<TextView>(R.id.tv_item_ring_down).setOnClickListener {
            // Nothing happens when no listener is set.
            listener?.onRingSelected(item)
        }
    }
    interface OnRingSelectListener {
        fun onRingSelected(data: RingList.Data)
    }
}
