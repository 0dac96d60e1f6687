/*
 * Models a banner carousel payload and the set of numeric codes that name banner groups and slots.
 * The outer bean holds one Data record with the carousel's interval, play type, time window and
 * banner list. Banner and BannerImage implement Parcelable by hand: Banner writes its fields in a
 * fixed order and hands the parcel to its image partway through, and each CREATOR reads back in
 * exactly that order. transform2OldAd converts the first banner into an AdData, copying the
 * carousel's start and end times into it.
 */
package com.belvatia.activity.data.model.common

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.data.model.entity.AdData

/**
 * Response bean whose JSON keys such as banner_list or play_type map onto Kotlin names through
 * SerializedName. Properties without the annotation, such as interval, hyperlink or params, use
 * their own names as keys.
 */
data class BannerImagesBean(
    val data: BannerImagesBean.Data,
) : BaseBean() {
    /**
     * @property playType 轮播类型 0:顺序播放 1:随机播放
     * @property interval 轮播间隔
     */
    data class Data(
        val interval: Int,
        @SerializedName("banner_list")
        val banners: List<Banner>,
        @SerializedName("play_type")
        val playType: Int,
        @SerializedName("start_time")
        val start: String,
        @SerializedName("end_time")
        val end: String
    )

    /**
     * One carousel entry. The same object can be rebuilt from JSON or from a Parcel, so any new
     * property must be added to the constructor, writeToParcel and createFromParcel in the same
     * position.
     */
    data class Banner(
        /**
         * 跳转地址, 可能为空
         */
        val hyperlink: String?,

        /**
         * 图片编号
         */
        @SerializedName("image_id")
        val imageId: Int,

        /**
         * 图片信息
         */
        @SerializedName("image_info")
        val image: BannerImage,

        /**
         * 曝光埋点
         */
        @SerializedName("content_id")
        val contentID: String,

        /**
         * 曝光埋点
         */
        @SerializedName("content_detail_id")
        val contentDetailID: String,

        /**
         * 判断分享能否点击分享按钮
         */
        @SerializedName("share_able")
        val shareIsEnable: Boolean,

        /**
         * 背景音乐
         */
        @SerializedName("audio_url")
        val audioUrl: String?,

        /**
         * 轮播区域名称,如果为空表示没命中任何区域
         */
        @SerializedName("position_name")
        val positionName: String? = null,

        /**
         * 轮播区域id null表示没命中
         */
        @SerializedName("position_id")
        val positionId: Int? = null,
        val params: String?,
        val closeable: Boolean = false,
    ) : Parcelable {

        /**
         * Treats a banner as needing login unless params explicitly opts out. Null or empty params
         * gives true. "a=1&needLogin=false" gives false, and "needLogin=true" gives true. The test
         * is a plain substring match, so the text can sit anywhere in params.
         */
        fun checkBannerIsNeedToLogin(): Boolean {
            return if (params.isNullOrEmpty()) {
                true
            } else {
                !params.contains("needLogin=false")
            }
        }

        /**
         * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable
         * requires to rebuild Banner instances.
         */
        companion object CREATOR : Parcelable.Creator<Banner> {
            override fun createFromParcel(p: Parcel): Banner {
                // Argument order mirrors writeToParcel field for field. BannerImage.CREATOR reads
                // the image's fields in place, between imageId and contentID. The !! on contentID
                // and contentDetailID throws if a null string was read there. positionId reads a
                // presence flag first and reads the value only when the flag is non-zero.
                return Banner(
                    p.readString(), p.readInt(), BannerImage.CREATOR.createFromParcel(p),
                    p.readString()!!, p.readString()!!, p.readInt() != 0,
                    p.readString(), p.readString(),
                    if (p.readInt() != 0) p.readInt() else null,
                    p.readString(), p.readInt() != 0
                )
            }

            /**
             * Returns an array of the requested length with every slot null, as Parcel expects
             * when it fills typed arrays.
             */
            override fun newArray(size: Int) = arrayOfNulls<Banner>(size)
        }

        /**
         * No file descriptors are written, so 0 is the only content flag reported.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * The write order here is a contract with createFromParcel. Reordering, adding or removing
         * a write without the matching read shifts every later field. The incoming flags are not
         * used.
         */
        override fun writeToParcel(p: Parcel, flags: Int) {
            p.writeString(hyperlink)
            p.writeInt(imageId)
            // The image is written inline rather than as a separate Parcelable object, so no class
            // name goes into the parcel and the reader must know to call BannerImage.CREATOR
            // directly.
            image.writeToParcel(p, 0)
            p.writeString(contentID)
            p.writeString(contentDetailID)
            // Booleans are stored as 1 or 0 and read back as "not equal to 0".
            p.writeInt(if (shareIsEnable) 1 else 0)
            p.writeString(audioUrl)
            p.writeString(positionName)
            // A nullable Int is written as a presence flag. positionId = 7 writes 1 then 7, and
            // null writes only 0. The let block ends in writeInt, which returns Unit rather than
            // null, so the elvis branch runs only when positionId itself is null.
            positionId?.let {
                p.writeInt(1)
                p.writeInt(it)
            } ?: p.writeInt(0)
            p.writeString(params)
            p.writeInt(if (closeable) 1 else 0)
        }
    }

    /**
     * Image metadata for a banner. width and height may be absent, while url, size, fileFormat, id
     * and length are required.
     */
    data class BannerImage(
        val url: String,
        val size: String,
        @SerializedName("file_format")
        val fileFormat: String,
        val id: Int,
        val width: Int?,
        val height: Int?,
        val length: Int
    ) : Parcelable {
        companion object CREATOR : Parcelable.Creator<BannerImage> {
            /**
             * Reads the three strings, then id, then width and height, each prefixed by a presence
             * flag, then length. The order matches writeToParcel below. A null string in any of
             * the first three positions makes !! throw.
             */
            override fun createFromParcel(p: Parcel): BannerImage {
                return BannerImage(
                    p.readString()!!, p.readString()!!, p.readString()!!, p.readInt(),
                    if (p.readInt() != 0) p.readInt() else null,
                    if (p.readInt() != 0) p.readInt() else null,
                    p.readInt()
                )
            }

            /**
             * Returns an array of the requested length with every slot null.
             */
            override fun newArray(size: Int): Array<BannerImage?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * No file descriptors are written, so 0 is the only content flag reported.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Example: width = 640 and height = null write 1, 640, 0, and then length. A reader must
         * check each flag before deciding whether a value follows.
         */
        override fun writeToParcel(p: Parcel, flags: Int) {
            p.writeString(url)
            p.writeString(size)
            p.writeString(fileFormat)
            p.writeInt(id)
            width?.let {
                p.writeInt(1)
                p.writeInt(it)
            } ?: p.writeInt(0)
            height?.let {
                p.writeInt(1)
                p.writeInt(it)
            } ?: p.writeInt(0)
            p.writeInt(length)
        }

    }

    /**
     * Integer codes for banner groups (GROUP_*) and slots within a group (LOCATION_* and similar).
     * Values repeat across names: GROUP_SYNC_SUB_DETAIL, GROUP_PRACTISE_HOME, GROUP_EXERCISE and
     * GROUP_EXERCISE_MID_BANNER are all 13. A number alone therefore does not identify which name
     * was meant, and a slot code only has meaning together with its group.
     */
    companion object {
        const val GROUP_LAUNCH = 1          //启动页
        const val GROUP_HOME = 2            //首页
        const val GROUP_SCHOLAR = 4          //小助手
        const val GROUP_STUDY = 5            //学习页
        const val GROUP_MINE = 6             //我的
        const val GROUP_COURSE = 8          //课程
        const val GROUP_LEARNING = 11        //学习计划页
        const val GROUP_VIP = 10             //vip 服务
        const val GROUP_VIDEO = 9            //视频
        const val GROUP_SYNC_SUB_DETAIL = 13//同步课详情下方banner
        const val GROUP_SYNC_SUB_DETAIL_DIALOG = 14//同步课详情页dialog
        const val GROUP_PRACTISE_HOME = 13   //练习模块一级页面
        const val GROUP_EXERCISE = 13        //练习模块一级页面
        const val GROUP_LIVE_CLASS_CHOOSE = 14        //直播课-自选课底部浮窗
        const val GROUP_LIVE_CLASS_CHOOSE_BANNER = 1       // 直播课banner位置
        const val LIVE_CLASS_PAGE_ATTEND_CLASS_BOTTOM_BANNER = 1 //直播课-上课页浮窗
        const val GROUP_LIVE_CLASS_ATTEND_CLASS = 17       //直播课-上课页浮窗
        const val LIVE_CLASS_PAGE_BOTTOM_BANNER = 2 //直播课-底部浮窗
        const val GROUP_LEARN_REPORT_PAGE = 15       //截屏后动效
        const val LEARN_REPORT_PAGE_FLOATING_WINDOW = 1     //截屏后动效
        const val ALL_COURSE_SYNC_BOTTOM_BANNER = 1 //同步课底部浮窗
        const val GROUP_SCHOLAR_MID_BANNER = 4 //爱学班页面中间广告位
        const val GROUP_EXERCISE_MID_BANNER = 13 //练习一级页面中间广告位置
        const val GROUP_AI = 3                 //ai答疑
        const val GROUP_EXERCISE_TO_NO_LOGIN_USER = 18          //练习模块面向未登录用户
        const val LOCATION_EXERCISE_BANNER_DIALOG_TO_NO_LOGIN_USER = 1             //弹窗
        const val LOCATION_EXERCISE_FLOATING_POP_TO_NO_LOGIN_USER = 2              //悬浮框
        const val GROUP_ALL_COURSE_PAGE = 19          //全部课程页面
        const val ALL_COURSE_SPECIAL_TOP_BANNER = 2          //全部课程页面专项顶部
        const val ALL_COURSE_SPECIAL_BOTTOM_BANNER = 3        //全部课程页面专项底部
        const val GROUP_NEW_HOME = 20        //首页具体模块
        const val PRACTISE_HOME_BOTTOM_BANNER = 12        //首页具体模块
        const val LOCATION_SPLASH = 1
        const val LOCATION_STUDY_BOTTOM_BANNER = 1                //底部banner
        const val LOCATION_STUDY_BANNER_DIALOG = 2                //弹窗
        const val LOCATION_STUDY_FLOATING_WINDOW = 3               //浮窗
        const val LOCATION_LEARNING_HEAD_BANNER = 1               //头部banner
        const val LOCATION_LEARNING_MID_BANNER = 2                 //中部banner
        const val LOCATION_LEARNING_BOTTOM_BANNER = 3               //底部banner
        const val LOCATION_LEARNING_BANNER_DIALOG = 4                 //弹窗
        const val LOCATION_LEARNING_FLOATING_POP = 5                 //悬浮框
        const val LOCATION_AI_TOP_BANNER = 1                          //顶部
        const val LOCATION_AI_BANNER_DIALOG = 2                          //弹窗
        const val LOCATION_MINE_BANNER_DIALOG = 1                         //弹窗
        const val LOCATION_MINE_FLOATING_WINDOW = 2                       //浮窗
        const val LOCATION_SCHOLAR_BANNER_DIALOG = 1          //弹窗
        const val LOCATION_SCHOLAR_GOODS_BANNER = 2           //商品旁banner
        const val LOCATION_SCHOLAR_FLOATING_POP = 3           //悬浮框
        const val LOCATION_HOME_FLOATING_WINDOW = 8           //首页浮窗
        const val LOCATION_COURSE_BANNER_DIALOG = 1             //弹窗
        const val LOCATION_READING_BOOK = 1                //伴读类型
        /**
         * Unlike the surrounding codes, these edition or mode identifiers are strings, so they
         * compare against String values rather than ints.
         */
        const val XB = "0"
        const val XXB = "1"                               //小学版
        const val XXB_COMPOSITION_MODEL = "2"               //作文加难
        const val XXB_LITERACY_MODEL = "3"                   //识字加难
        const val XXB_ENGLISH_MODEL = "4"                    //英语加难
        const val LOCATION_VIDEO_FLOATING_WINDOW = 1         //视频浮窗
        const val LOCATION_EXERCISE_FLOATING_POP = 3               //悬浮框
        const val LOCATION_EXERCISE_HEAD_BANNER = 1               //头部banner
        const val LOCATION_EXERCISE_SUBJECT_CONTENT_BANNER = 8               //内容下方专题课和直播课banner
        const val LOCATION_EXERCISE_HORIZONTAL_BANNER = 4               //横式banner
        const val LOCATION_EXERCISE_BANNER_DIALOG = 2               //弹窗
        const val LOCATION_EXERCISE_ACTIVITIES = 9
        const val LOCATION_EXERCISE_READINGBOOK = 10
        const val LOCATION_EXERCISE_PK = 11


        //首页banner位置定义
        const val LOCATION_HOME_TOP_CAMP = 1             //顶部专项
        const val LOCATION_HOME_TOP_BANNER_AD = 5             //首页广告banner
        const val LOCATION_HOME_TOP_CAMP_2 = 6             //顶部专项
        const val LOCATION_HOME_TOP_CAMP_3 = 7             //顶部专项
        const val LOCATION_HOME_ACTIVITY = 2             //活动
        const val LOCATION_HOME_SUBJECT = 3             //专题课
        const val LOCATION_HOME_IMAGE_DIALOG = 4             //首页横版图片弹窗（爱学班图）
        const val LOCATION_VIP_BANNER_TOP = 1             //VIP页面banner顶部
        const val LOCATION_VIP_BANNER_MIDDLE = 2             //VIP页面banner中部
        const val LOCATION_VIP_BANNER_BOTTOM = 3             //VIP页面banner底部

        const val LOCATION_VIP_BANNER_DIALOG = 4             //VIP页面弹窗
        const val LOCATION_VIP_FLOATING_POP = 5             //VIP页面浮窗
        const val GROUP_COMPOSITION_ONE_MIN = 21               //加难作文一分钟
        const val GROUP_COMPOSITION_ONE_MIN_BANNER = 21          //加难作文一分钟banner
        /**
         * Weight constants pair a 1 or 2 with each one-minute group. The plain group and its
         * banner variant share the same group value and differ only by weight.
         */
        const val WEIGHT_COMPOSITION_ONE_MIN = 1               //加难作文一分钟权重
        const val WEIGHT_COMPOSITION_ONE_MIN_BANNER = 2          //加难作文一分钟banner权重

        const val GROUP_LITERACY_ONE_MIN = 22               //加难识字一分钟
        const val GROUP_LITERACY_ONE_MIN_BANNER = 22          //加难识字一分钟banner
        const val WEIGHT_LITERACY_ONE_MIN = 1               //加难识字一分钟权重
        const val WEIGHT_LITERACY_ONE_MIN_BANNER = 2          //加难识字一分钟banner权重

        const val GROUP_ENGLISH_ONE_MIN = 23               //加难英语一分钟
        const val GROUP_ENGLISH_ONE_MIN_BANNER = 23          //加难英语一分钟banner
        const val WEIGHT_ENGLISH_ONE_MIN = 1               //加难英语一分钟权重
        const val WEIGHT_ENGLISH_ONE_MIN_BANNER = 2          //加难英语一分钟banner权重
    }

    /**
     * Converts only the first banner. An empty banner list yields null, and all later banners are
     * dropped. imageId is widened to Long for AdData.id. startTime and endTime come from the
     * carousel-level Data rather than from the banner. Interval, playType, audioUrl, positions and
     * closeable are not carried over.
     */
    fun transform2OldAd(): AdData? {
        return data.banners.firstOrNull()?.let {
            AdData().apply {
                id = it.imageId.toLong()
                imgUrl = it.image.url
                jumpUrl = it.hyperlink
                params = it.params
                startTime = data.start
                endTime = data.end
                contentID = it.contentID
                contentDetailId = it.contentDetailID
            }
        }
    }
}
