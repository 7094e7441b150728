/*
 * Feeds BannerItem data to a banner: each item supplies its own view type, every type inflates
 * item_banner, and binding shows the item's image resource in the holder's single ImageView.
 */
package com.quarolor.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.common.entity.BannerItem
import com.jj.camera.aesthetics.R
import com.youth.banner.adapter.BannerAdapter

class BannerLottieAdapter protected constructor() :
    BannerAdapter<BannerItem, BannerLottieAdapter.BannerViewHolder>(null) {
    override fun getItemViewType(position: Int): Int {
        // getRealData maps the banner's position to its item, whose viewType field becomes the
        // type.
        return getRealData(position).viewType
    }

    override fun onCreateHolder(
        parent: ViewGroup?,
        viewType: Int,
    ): BannerViewHolder? {
        return BannerViewHolder(
            LayoutInflater.from(parent?.context).inflate(R.layout.item_banner, parent, false)
        )
    }

    override fun onBindView(
        holder: BannerViewHolder,
        data: BannerItem,
        position: Int,
        size: Int,
    ) {
        // Items with a null imageRes leave the view's current image untouched.
        data.imageRes?.let { holder.imageView.setImageResource(it) }

    }

    class BannerViewHolder(view: View) : RecyclerView.ViewHolder(
        view
    ) {
        val imageView: ImageView

        init {
            imageView = view.findViewById(R.id.iv_banner_image_lottie)
        }
    }
}
