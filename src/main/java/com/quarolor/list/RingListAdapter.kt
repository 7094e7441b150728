/*
 * Binds ring items to rows, showing either a play icon or the row's 1-based index depending on
 * isPlaying. It also wires two buttons: one opens a web page for the item, and the other reports
 * the item to listener.
 */
package com.quarolor.list

import android.text.TextUtils
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.entity.RingList

import app.ui.web.launcher.WebLauncher

class RingListAdapter : BaseQuickAdapter<RingList.Data, BaseViewHolder>(R.layout.item_ring_list) {
    /**
     * Assigned from outside the adapter; while it is null, play taps do nothing.
     */
    public var listener:ItemPlayListener? = null
    override fun convert(holder: BaseViewHolder, item: RingList.Data) {
        if(!TextUtils.isEmpty(item.title)){
            holder.setText(R.id.tv_name,item.title)
        }
        if(!TextUtils.isEmpty(item.aword)){
            holder.setText(R.id.tv_desc,item.aword)
        }
        // A playing row hides its index and shows the play drawable in its place.
        if(item.isPlaying){
            holder.setGone(R.id.tv_idx,true)
            holder.setVisible(R.id.iv_play,true)
            holder.setImageResource(R.id.iv_play,R.drawable.adapet_ring_play)
        }else{
            // Resource 0 clears the icon before it is hidden, so the index number shows instead.
            holder.setImageResource(R.id.iv_play,0)
            holder.setGone(R.id.iv_play,true)
            holder.setVisible(R.id.tv_idx,true)
            // Rows are numbered from 1, so position 0 shows 1.
            holder.setText(R.id.tv_idx,(holder.position+1).toString())
        }
        holder.getView<TextView>(R.id.tv_personal).setOnClickListener{
            // The item's id is appended as the value of the wno query parameter.
            WebLauncher.launch(context,"https://iring.diyring.cc/friend/YOUR_FRIEND_ID?wno="+item.id,"szcl")
        }
        holder.getView<TextView>(R.id.tv_play).setOnClickListener{
            if(listener!=null){
                listener?.onPlay(item)
            }
        }
    }
    interface ItemPlayListener{
        fun onPlay(data: RingList.Data)
    }
}
