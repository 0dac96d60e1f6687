/*
 * Renders an HTML string in a TextView through EnhancedHtml, with a tag handler that turns each
 * input tag into a span and drops the contents of style tags. Read-only text gets a RoundRectSpan
 * per input, and editable text gets a ClickNumberSpan numbered in order of appearance. setText
 * stores the mode and handler at once but parses inside a posted runnable, so the spanned text is
 * set later and the handler reads the editable flag at that time. The measured height is clamped
 * to 180dp.
 */
package com.belvatia.activity.widget.richtext

import android.content.Context
import android.text.Editable
import android.text.Spanned
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.belvatia.activity.image.html.HtmlImageGetter
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.utils.ScreenUtils
import com.belvatia.activity.widget.clicksetpanel.ClickNumberSpan
import com.kniost.library.EnhancedHtml
import com.kniost.library.HtmlConfig
import org.xml.sax.Attributes
import org.xml.sax.XMLReader

class SimpleRichTextView constructor(context: Context, attrs: AttributeSet? = null)
    : AppCompatTextView(context, attrs) {
    /**
     * Replaced on each setText; resetTagHandler only affects it when it is the built-in handler,
     * not one passed in by the caller.
     */
    private var tagHandler: EnhancedHtml.d_2? = null
    private var density = context.resources.displayMetrics.density
    private var editable = false

    fun resetTagHandler() {
        (tagHandler as? CustomTagHandler)?.reset()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val maxHeight = DimensionUtils.dpToPx(180f)
        if (measuredHeight > maxHeight) {
            setMeasuredDimension(measuredWidth, maxHeight)
        }
    }

    fun setText(text: String, editable: Boolean = false,
                handler: EnhancedHtml.d_2? = null) {
        this@SimpleRichTextView.editable = editable
        val builder = HtmlConfig.a_2()
        builder.a(currentTextColor)
        builder.a(HtmlConfig.ScaleType.CUSTOM)
        builder.a(density * 0.75f)
        builder.a(HtmlConfig.ImgAlignment.VERTICAL_CENTER)
        builder.b(HtmlConfig.ImgAlignment.VERTICAL_CENTER)
        val config = builder.a()
        tagHandler = handler ?: CustomTagHandler()
        post {
            // Images and layout are limited to the screen width minus 66dp.
            val maxWidth = ScreenUtils.getScreenWidth() - DimensionUtils.dpToPx(66f)
            val htmlSpanned = EnhancedHtml.a(context, text, 0,
                    HtmlImageGetter(context, this, maxWidth), tagHandler, config, maxWidth)
            setText(htmlSpanned)
        }
    }

    private inner class CustomTagHandler : EnhancedHtml.d_2 {

        /**
         * Carried from an opening tag to its closing tag.
         */
        private var label: String? = null
        private var spanStart = 0
        private var inputCount: Int = 0

        override fun a(opening: Boolean, tag: String, attrs: Attributes?, output: Editable, xr: XMLReader) {
            if (opening) {
                if (tag.equals("input", true)) {
                    label = attrs?.getValue("", "value")
                    // A missing or empty value attribute falls back to a fixed placeholder label,
                    // so the span is never empty.
                    if (TextUtils.isEmpty(label)) {
                        label = "示例"
                    }
                    // The start is taken before the label is appended, so the span set at the
                    // closing tag covers exactly the label text.
                    spanStart = output.length
                    output.append(label)
                } else if (tag == "style") {
                    spanStart = output.length
                }
            }
            if (!opening) {
                if (tag.equals("input", true)) {
                    if (!editable) {
                        output.setSpan(RoundRectSpan(context, label, spanStart, output.length),
                                spanStart, output.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    } else {
                        output.setSpan(ClickNumberSpan(context, inputCount), spanStart,
                                output.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        // Each editable input gets the next number, starting at 0, until reset
                        // sets it back.
                        inputCount++
                    }
                } else if (tag.equals("style", true)) {
                    // drop the contents of the style tag
                    output.delete(spanStart, output.length)
                }
            }
        }

        fun reset() {
            inputCount = 0
        }

    }
}
