/*
 * A compound view shows a book cover that is loaded as a circular image, with a badge showing
 * download status. The layout is inflated in init. setImageByUrl fills the cover, and setStatus
 * picks the badge icon or hides the badge.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_book_cover.view.*

class GeneralBookCover(context: Context,attributeSet: AttributeSet) : ConstraintLayout(context,attributeSet){

    companion object{
        /**
         * Status codes that setStatus compares against: 1 means not downloaded and 2 means
         * downloaded.
         */
        private var statusNotDownloaded = 1
        private var statusDownloaded = 2
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_book_cover,this)
    }

    fun setImageByUrl(imageUrl:String){
        // An empty URL is ignored, so the previous cover stays in place.
        if(imageUrl.length >0) XXBImageLoader.instance.displayCircleImage(context,imageUrl,cover,R.drawable.bg_dictionary_word_holder)
    }

    /**
     * 1 未下载  2 已下载  其他隐藏
     */
    fun setStatus(status:Int){
        if(status == statusNotDownloaded){
            downloadStatus.setImageResource(R.mipmap.ic_book_cover_not_download)
            downloadStatus.visibility = View.VISIBLE
        }else if(status == statusDownloaded){
            downloadStatus.setImageResource(R.mipmap.ic_book_cover_downloaded)
            downloadStatus.visibility = View.VISIBLE
        }else{
            // Any other value, for example 0, removes the badge from the layout.
            downloadStatus.visibility = View.GONE
        }
    }
}
