/*
 * Renders a mixed list of section titles, intro blocks, tutor blocks, composition entries and
 * placeholders in one RecyclerView. Each SyncMaterialItem picks its view type from whichever field
 * is set, and convert sends it to the matching bind method. Image taps and expand/collapse taps go
 * out through two callback properties that the host assigns. The toggle handlers flip
 * currentIsOpen on the tutor bean itself, so the new open state shows only when that row is bound
 * again.
 */
package com.belvatia.activity.ui.composition.list

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.belvatia.activity.data.model.tools.CompositionListBean
import com.belvatia.activity.data.model.tools.SyncCompositionBean
import com.belvatia.activity.extensions.dpToPx
import com.belvatia.activity.extensions.setSafeOnClickListener
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.image.base.ImageLoadScaleType
import com.belvatia.activity.widget.CenteredImageSpan
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_composition_sync_material_detail_item.view.*
import kotlinx.android.synthetic.main.layout_composition_sync_material_intro.view.*
import kotlinx.android.synthetic.main.layout_composition_sync_material_title.view.*

class CompositionSyncMaterialAdapter(context: Context, list: MutableList<SyncMaterialItem>): BaseMultiItemQuickAdapter<CompositionSyncMaterialAdapter.SyncMaterialItem, BaseViewHolder>(list) {

    // Intro and tutor share one layout, so both bind methods look up the same view ids.
    // Placeholders are bound by bindItem, which draws nothing because a placeholder item has a
    // null item field.
    init {
        addItemType(TYPE_TITLE, R.layout.layout_composition_sync_material_title)
        addItemType(TYPE_INTRO, R.layout.layout_composition_sync_material_intro)
        addItemType(TYPE_TUTOR, R.layout.layout_composition_sync_material_intro)
        addItemType(TYPE_ITEM, R.layout.layout_composition_sync_material_detail_item)
        addItemType(TYPE_PLACEHOLDER, R.layout._loading_layout_empty_4_bg)
    }

    // Receives the intro or tutor image URL when that image is tapped.
    var urlClickListener: ((String?) -> Unit)? = null
    // The Boolean is true when the open control was tapped and false for the close control. The
    // Int is the row's adapter position at tap time.
    var toggleListener : ((Boolean,Int) -> Unit)? = null
    // A null item, or an unmatched type, leaves the recycled view unchanged.
    override fun convert(helper: BaseViewHolder, item: SyncMaterialItem?) {
        item?.let {
            when (it.itemType) {
                TYPE_TITLE -> bindTitle(helper, it)
                TYPE_INTRO -> bindIntro(helper, it)
                TYPE_ITEM -> bindItem(helper, it)
                TYPE_TUTOR -> bindTutor(helper,it)
                TYPE_PLACEHOLDER -> bindItem(helper, it)
                else -> {
                }
            }
        }
    }

    private fun bindTitle(holder: BaseViewHolder, materialItem: SyncMaterialItem) {
        with(holder.itemView) {
            sync_composition_item_title.text = materialItem.title
        }
    }

    private fun bindIntro(holder: BaseViewHolder, materialItem: SyncMaterialItem) {
        with(holder.itemView) {
            materialItem.intro?.let {
                sync_composition_item_des?.text = Html.fromHtml(it.intro)
                sync_composition_item_iv?.apply {
                    // With a null or empty URL the image is hidden. Otherwise its height is set to
                    // imageRealHeight before the load starts, so the row takes its final size
                    // ahead of the bitmap.
                    visibility = if(it.url.isNullOrEmpty()) View.GONE else{
                        sync_composition_item_iv?.layoutParams?.height = it.imageRealHeight
                        XXBImageLoader.instance.displayImageNoHolder(context,it.url,sync_composition_item_iv,
                            ImageLoadScaleType.TYPE_FIT_XY)
                        View.VISIBLE
                    }
                }
                sync_composition_item_iv?.setSafeOnClickListener { _ ->
                    urlClickListener?.invoke(it.url)
                }
            }
        }
    }

    private fun bindItem(holder: BaseViewHolder, materialItem: SyncMaterialItem) {
        with(holder.itemView) {
            materialItem.item?.let {
                tv_title.text = it.title
                tv_content?.text = stripHtml(it.content)
                // All three tag views are hidden first, so a recycled row never keeps the previous
                // item's tags when tag is null or a field is empty.
                tv_grade?.visibility = View.GONE
                tv_num?.visibility = View.GONE
                tv_them?.visibility = View.GONE
                it.tag?.let { t ->
                    tv_grade?.visibility = if (t.gradeText.isNullOrEmpty()) View.GONE else {
                        tv_grade.text = t.gradeText
                        View.VISIBLE
                    }
                    tv_num?.visibility = if (t.wordsNum.isNullOrEmpty()) View.GONE else {
                        tv_num.text = t.wordsNum
                        View.VISIBLE
                    }
                    tv_them?.visibility= if (t.type.isNullOrEmpty()) View.GONE else {
                        tv_them.text = t.type
                        View.VISIBLE
                    }
                }
                // This replaces the plain title set above with a SpannableString. For a quality
                // item such as "Spring", the text becomes "Spring1", and the badge span covers
                // only that last character.
                if (!it.quality) {
                    setTextWithDrawable(tv_title, it.title.toString(), null)
                } else {
                    val drawable = ContextCompat.getDrawable(context, R.mipmap.composition_actor_ic)
                    // the trailing "1" is replaced by the badge image span
                    setTextWithDrawable(tv_title, "${it.title}1", drawable)
                }

            }
        }
    }


    private fun bindTutor(holder: BaseViewHolder, materialItem: SyncMaterialItem) {
        with(holder.itemView) {
            materialItem.tutor?.let {tutor->
                sync_composition_item_des?.text = Html.fromHtml(tutor.tutor)
                sync_composition_item_iv?.apply {
                    visibility = if(tutor.url.isNullOrEmpty()) View.GONE else{
                        sync_composition_item_iv?.layoutParams?.height = tutor.imageRealHeight
                        XXBImageLoader.instance.displayImageNoHolder(context,tutor.url,sync_composition_item_iv,
                            ImageLoadScaleType.TYPE_FIT_XY)
                        View.VISIBLE
                    }
                }
                sync_composition_item_iv?.setSafeOnClickListener {
                    urlClickListener?.invoke(tutor.url)
                }

                // Clipping only applies when the content is over the limit. Expanded, content_cl
                // wraps its content and the close control shows. Collapsed, content_cl is held to
                // itemLimitHeight, so a limit of 300 px clips taller text at 300 px, and the open
                // control shows.
                if(tutor.isOverItemLimitHeight){
                    open_cl?.visibility = View.GONE
                    close_cl?.visibility = View.GONE
                    if(tutor.currentIsOpen){
                        close_cl?.visibility = View.VISIBLE
                        content_cl?.apply {
                            layoutParams?.height =  ViewGroup.LayoutParams.WRAP_CONTENT
                        }
                    }else{
                        open_cl?.visibility = View.VISIBLE
                        content_cl?.apply {
                            layoutParams?.height = tutor.itemLimitHeight
                        }
                    }
                }else{
                    open_cl?.visibility = View.GONE
                    close_cl?.visibility = View.GONE
                }

                // Neither handler changes the layout. It only flips the shared flag and reports
                // the position, so the view updates only after the row is rebound.
                open_cl?.setSafeOnClickListener {
                    tutor.currentIsOpen = !tutor.currentIsOpen
                    toggleListener?.invoke(true,holder.adapterPosition)
                }

                close_cl.setSafeOnClickListener {
                    tutor.currentIsOpen = !tutor.currentIsOpen
                    toggleListener?.invoke(false,holder.adapterPosition)
                }
            }

        }
    }

    // Only the first set field counts, in the order title, intro, tutor, item, placeholder. An
    // item with every field null falls back to the title type and shows a null title.
    class SyncMaterialItem(
        val title: String? = null,
        val intro: SyncCompositionBean.IntroInfo? = null,
        val tutor: SyncCompositionBean.TutorInfo? = null,
        private val placeholder: String? = null,
        val item: CompositionListBean.Item? = null): MultiItemEntity {
        override fun getItemType() = when {
            title != null -> TYPE_TITLE
            intro != null -> TYPE_INTRO
            tutor != null -> TYPE_TUTOR
            item != null -> TYPE_ITEM
            placeholder != null -> TYPE_PLACEHOLDER
            else -> TYPE_TITLE
        }
    }

    companion object {
        private const val TYPE_TITLE = 1
        private const val TYPE_INTRO = 2
        private const val TYPE_TUTOR = 3
        private const val TYPE_ITEM = 4
        private const val TYPE_PLACEHOLDER = 5

    }


    // Removes "&nbsp;" entities, then whole script and style blocks, then any remaining tags, then
    // every whitespace character. For example, "<p>A b</p>&nbsp;" becomes "<p>A b</p>", then "A
    // b", then "Ab". The final trim drops any leftover control characters at or below a space.
    private fun stripHtml(content:String): String {
        return content.replace("&nbsp;", "")
                .replace("<script[^>]*?>[\\s\\S]*?<\\/script>".toRegex(),"")
                .replace("<style[^>]*?>[\\s\\S]*?<\\/style>".toRegex(), "")
                .replace("<[^>]+>".toRegex(), "")
                .replace("\\s*|\t|\r|\n".toRegex(), "")
                .trim { it <= ' ' }
    }

    // Without a drawable, the title is shown as plain spannable text. With one, an image span
    // replaces the title's last character.
    private fun setTextWithDrawable(
            tvTitle: TextView?,
            title: String,
            drawable: Drawable? = null
    ) {

        tvTitle?.apply {
            var ss = SpannableString(title)
            drawable?.let {
                // The gap is 8 dp converted to pixels. The drawable's bounds start at that offset,
                // and the same value is passed to CenteredImageSpan.
                val drawableGap = 8.dpToPx().toInt()
                it.setBounds(drawableGap, 0, drawableGap + it.intrinsicWidth, it.intrinsicHeight)
                ss.setSpan(
                        CenteredImageSpan(it, drawableGap), title.length - 1, title.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
            text = ss
        }
    }
}
