package com.belvatia.activity.image.base

import android.content.Context
import android.widget.ImageView
import java.io.File

/**
 * 图片加载类
 */
interface ImageLoader {

    /**
     * 显示图片
     * @param context Context
     * @param url String
     * @param view ImageView
     * @see ImageLoadScaleType
     */
    fun displayImage(context: Context?, url: String?, view: ImageView?, scaleType: ImageLoadScaleType = ImageLoadScaleType.TYPE_CENTER_CROP)


    /**
     * 加载图片，回调加载结果
     * @param context Context
     * @param url String
     * @param view ImageView
     * @param callback Function1<Boolean, Unit>
     */
    fun displayImageWithCallback(context: Context?,
                                 url: String?,
                                 view: ImageView?,
                                 scaleType: ImageLoadScaleType = ImageLoadScaleType.TYPE_CENTER_CROP,
                                 callback: (Boolean) -> Unit)

    /**
     * 显示圆形图片
     * @param context Context
     * @param url String
     * @param view ImageView
     * @param borderWidth Int
     */
    fun displayCircleImage(context: Context?,
                           url: String?,
                           view: ImageView?,
                           borderWidth: Int,
                           scaleType: ImageLoadScaleType = ImageLoadScaleType.TYPE_CENTER_CROP)


    /**
     * 显示圆角图片
     * @param context Context
     * @param url String
     * @param view ImageView
     * @param radius Float
     */
    fun displayRoundImage(context: Context?,
                          url: String?,
                          view: ImageView?,
                          radius: Float,
                          scaleType: ImageLoadScaleType = ImageLoadScaleType.TYPE_CENTER_CROP)

    /**
     * 显示本地 gif
     * @param context Context
     * @param resId Int
     * @param view ImageView
     * @param autoPlay Boolean
     */
    fun displayLocalGif(context: Context?,
                        resId: Int,
                        view: ImageView?,
                        autoPlay: Boolean = true)

    /**
     * 显示本地图片
     *
     * @param context Context
     * @param resId Int
     * @param view ImageView
     * @param scaleType ImageLoadScaleType
     */
    fun displayImage(context: Context?,
                     resId: Int,
                     view: ImageView?,
                     scaleType: ImageLoadScaleType = ImageLoadScaleType.TYPE_CENTER_CROP)

    /**
     * 显示本地 Gif 文件
     * @param context Context
     * @param path String
     * @param view ImageView
     * @param autoPlay Boolean
     */
    fun displayGifFile(context: Context?,
                       path: String,
                       view: ImageView?,
                       autoPlay: Boolean = true)

    /**
     * 下载图片文件并回调
     * @param context Context
     * @param url String
     * @param callback Function2<Boolean, File?, Unit>, the file is null when the download fails
     */
    fun downloadImageFile(context: Context?,
                          url: String?,
                          callback: (Boolean, File?) -> Unit)


    /**
     * 显示图片
     * @param context Context
     * @param url String
     * @param view ImageView
     * @param borderWidth Int
     */
    fun displayImage(context: Context?,
                           url: String?,
                           view: ImageView?,
                           borderWidth: Int,
                           scaleType: ImageLoadScaleType = ImageLoadScaleType.TYPE_CENTER_CROP)


    /**
     * 显示图片 无占位图
     * @param context Context
     * @param url String
     * @param view ImageView
     */
    fun displayImageNoHolder(context: Context?,
                     url: String?,
                     view: ImageView?,
                     scaleType: ImageLoadScaleType = ImageLoadScaleType.TYPE_CENTER_CROP)



}
