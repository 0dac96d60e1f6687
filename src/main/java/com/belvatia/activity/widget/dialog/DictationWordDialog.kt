/*
 * Shows a character's pinyin, stroke-name text and stroke order in a dialog built by newInstance,
 * which stores the pinyin and a DictationSvgData in the arguments that initView reads. The parsed
 * SVG data picks one of two modes: a GIF, or a ChineseCharacterView animation. In animation mode,
 * the view's stroke callbacks darken the stroke text up to the current stroke's name. On
 * completion, animating is turned off two seconds later.
 */
package com.belvatia.activity.widget.dialog

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belvatia.activity.R
import com.belvatia.activity.data.model.tools.DictationSvgData
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.isNullOrEmpty
import com.belvatia.activity.mainScope
import com.belvatia.activity.widget.ChineseCharacterView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Suppress("PLUGIN_WARNING")
class DictationWordDialog : XXBBaseDialog() {
    private var svgData: DictationSvgData? = null
    private var pinyin: String = ""


    override fun getLayoutId() = R.layout.dialog_dictation_animation


    override fun initView(view: View, savedInstanceState: Bundle?) {
        pinyin = arguments?.getString("pinyin") ?: ""
        svgData = arguments?.getParcelable("word")
        requireView().findViewById<ImageView>(R.id.dialog_close).setOnClickListener { dismiss() }
        val strokeTv = requireView().findViewById<TextView>(R.id.strokeTv)
        strokeTv.text = svgData?.stroke
        val pinyinTv = requireView().findViewById<TextView>(R.id.pinyin)
        pinyinTv.text = pinyin
        // The GIF is chosen when the stroke list is empty or both median lists are empty, so one
        // non-empty median list is enough to animate.
        svgData?.parseAndGet { strokeNames, strokeDataList, horizontal, vertical ->
            // Without stroke data to animate, fall back to the GIF
            if (strokeDataList.isNullOrEmpty() || horizontal.isNullOrEmpty() && vertical.isNullOrEmpty()) {
                requireView().findViewById<ImageView>(R.id.pinyinBg).setBackgroundResource(R.mipmap.bg_character_word_pinyin_old)
                val gifIv = requireView().findViewById<ImageView>(R.id.gifIv)
                gifIv.visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.gifMask).visibility = View.VISIBLE
                requireView().findViewById<ChineseCharacterView>(R.id.characterView).visibility = View.GONE
                XXBImageLoader.instance.displayImage(view.context, svgData?.gifPicture, gifIv)
                // Clearing the listener keeps stroke callbacks from rewriting the stroke text in
                // GIF mode.
                requireView().findViewById<ChineseCharacterView>(R.id.characterView).setStrokeListener(null)
            } else {
                requireView().findViewById<ImageView>(R.id.pinyinBg).setBackgroundResource(R.mipmap.bg_character_word_pinyin)
                requireView().findViewById<ImageView>(R.id.gifIv).visibility = View.GONE
                requireView().findViewById<View>(R.id.gifMask).visibility = View.GONE
                val characterView = requireView().findViewById<ChineseCharacterView>(R.id.characterView)
                characterView.visibility = View.VISIBLE
                // This is shared by every callback of the listener and holds the end offset of the
                // last highlighted name in the stroke text, so each search starts after the
                // previous match.
                var strokeEnd = 0
                characterView.setStrokeListener(object : ChineseCharacterView.StrokeListener {
                    override fun onStrokeChanged(index: Int) {
                        svgData?.let {
                            // Index 0 means the animation restarted, so highlighting begins again
                            // from the start of the text.
                            if (index == 0) {
                                strokeEnd = 0
                            }
                            // Indices past the stroke names are ignored, which leaves the last
                            // highlight in place.
                            if (index < strokeNames.size) {
                                val sps = SpannableString(it.stroke)
                                // For stroke text "A,B,A" with names A, B, A, the ends come out as
                                // 1, 3 and 5, because searching from the previous end makes a
                                // repeated name match its next occurrence.
                                strokeEnd =
                                        it.stroke.indexOf(strokeNames[index], strokeEnd, false) + strokeNames[index].length
                                // A fresh SpannableString each time means only this one span
                                // applies: text up to strokeEnd is dark and the rest keeps the
                                // TextView's own color.
                                sps.setSpan(
                                        ForegroundColorSpan(Color.parseColor("#343434")),
                                        0,
                                        strokeEnd,
                                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                                )
                                // The view is looked up again with safe calls, since a callback
                                // can arrive after the dialog's view is gone.
                                this@DictationWordDialog.view?.findViewById<TextView>(R.id.strokeTv)?.text = sps
                            }
                        }
                    }

                    override fun onComplete() {
                        (activity)?.let {
                            mainScope(it)?.launch {
                                // This keeps the finished character on screen for two seconds
                                // before animating is switched off, and only if the view still
                                // exists.
                                delay(2000)
                                this@DictationWordDialog.view?.findViewById<ChineseCharacterView>(R.id.characterView)?.setAnimating(false)
                            }
                        }
                    }
                })
                // Strokes and medians are all set before setAnimating(true), which comes last.
                characterView.setNeedShift(svgData?.needShift ?: false)
                characterView.setStrokes(strokeDataList)
                characterView.setMedians(horizontal)
                characterView.setOriMedians(vertical)
                characterView.setAnimating(true)
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Use this rather than the constructor: the keys "pinyin" and "word" must match what
         * initView reads, or the dialog shows empty text and no character.
         */
        fun newInstance(pinyin: String, word: DictationSvgData): DictationWordDialog {
            val dialog = DictationWordDialog()
            val bundle = Bundle()
            bundle.putString("pinyin", pinyin)
            bundle.putParcelable("word", word)
            dialog.arguments = bundle
            return dialog
        }
    }
}
