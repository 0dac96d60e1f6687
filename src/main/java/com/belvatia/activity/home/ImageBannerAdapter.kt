/*
 * Shows a list of image strings as carousel pages for the youth banner library, each page a
 * full-size ImageView filled by XXBImageLoader.
 */
package com.belvatia.activity.home

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.activity.image.XXBImageLoader
import com.youth.banner.adapter.BannerAdapter

/**
 * 图片轮播适配器
 */
class ImageBannerAdapter(images: List<String>) : BannerAdapter<String, ImageBannerAdapter.ImageViewHolder>(images) {
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): ImageBannerAdapter.ImageViewHolder {
        return ImageViewHolder(ImageView(parent.context).apply {
            // -1 for both sizes is MATCH_PARENT, so each image fills its page, and CENTER_CROP
            // keeps the aspect ratio while trimming the overflow.
            layoutParams = ViewGroup.LayoutParams(-1, -1)
            scaleType = ImageView.ScaleType.CENTER_CROP
        })
    }
    
    override fun onBindView(holder: ImageViewHolder, data: String, position: Int, size: Int) {
        XXBImageLoader.instance.displayImage(holder.imageView.context, data, holder.imageView)
    }
    
    inner class ImageViewHolder(imageView: ImageView): RecyclerView.ViewHolder(imageView){
        /**
         * Set once from the constructor, and the private setter stops other classes from replacing
         * the view.
         */
        var imageView: ImageView = imageView
            private set
    }
}
