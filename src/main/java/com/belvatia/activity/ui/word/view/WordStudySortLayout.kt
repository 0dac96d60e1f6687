/*
 * A LinearLayout that shows one cell per character of a word, followed by a trailing icon view,
 * and checks the arrangement once every cell is filled. Outside code fills cells one at a time
 * through fillChar, and the icon's click handler empties them again. setData rebuilds the cells
 * from wordText and tryCount, and holdPosition chooses which positions get hint cell types.
 * checkAndFinish then sets resultState, swaps the icon, marks every cell and plays a sound; on
 * success it calls onComplete after a second, otherwise it shakes and reports through
 * ItemCheckListener. retry only acts in the incorrect state and rebuilds the cells with tryCount
 * raised.
 */
package com.belvatia.activity.ui.word.view

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import com.belvatia.activity.ui.word.wordstudytool.listener.ItemCheckListener
import com.belvatia.activity.ui.word.wordstudytool.listener.WordSortListener
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.utils.OperatorSoundUtils
import com.belvatia.xxb.composition.R
import kotlin.random.Random

class WordStudySortLayout(context: Context, attributeSet: AttributeSet) :
    LinearLayout(context, attributeSet) {
    /**
     * Counts failed attempts on the current word; isUserFillCorrect resets it to 0 on success. It
     * selects the holdPosition branch and the cell types used in setData and in the delete
     * handler.
     */
    private var tryCount = 0
    /**
     * True for words of 11 or more characters; it is passed to every setSingleChar call.
     */
    private var isLongWord = false
    private var resultState = RESULT_STATE_NORMAL
    private var listener: WordSortListener? = null
    private var deleteIcon: ImageView? = null
    private var resultListener: ItemCheckListener? = null
    private var charMap = mutableMapOf<Int, String>() // 每个位置预制显示的字
    /**
     * Characters of wordText at the positions not picked during the tryCount 1 pass, kept in
     * order; retry sends it to onWordAdded through getDisplayText.
     */
    private var remainingText: String = ""
    /**
     * False for words shorter than 3 characters, which then get no hint positions.
     */
    private var isSortable: Boolean = true
    private var wordText: String = ""

    companion object {
        private const val RESULT_STATE_NORMAL = 0
        private const val RESULT_STATE_INCORRECT = 1
        private const val RESULT_STATE_SUCCESS = 2
    }

    /**
     * A getter with side effects: each read can rewrite charMap and remainingText, so setData
     * reads it only once. Example for "cat": canShowNumber is 1; if index 1 is picked, charMap
     * becomes {0:"c",1:"",2:"t"} and remainingText becomes "ct". On a later read with tryCount 2,
     * the result is [0,2].
     */
    private val holdPosition: ArrayList<Int>
        get() {
            val holder = arrayListOf<Int>()
            if (isSortable.not()) {
                remainingText = ""
                return holder
            }
            return when (tryCount) {
                0 -> {
                    holder
                }
                1 -> {
                    // 第一次报错，呈现预制字
                    charMap.clear()
                    for (i in 0 until wordText.length) {
                        charMap[i] = wordText[i].toString()
                    }
                    // Integer division over the non-space characters, so "apple pie" (8 letters)
                    // gives 2. The loop then draws distinct non-space indices until it has that
                    // many.
                    val canShowNumber = wordText.trim().replace(" ", "").length / 3
                    loop@ while (true) {
                        if (holder.size == canShowNumber) {
                            break@loop
                        }
                        val randomIndex = Random.nextInt(wordText.length)
                        if (wordText[randomIndex].toString() == " ") {
                            // 不显示空格
                            continue@loop
                        }
                        if (holder.contains(randomIndex).not()) {
                            holder.add(randomIndex)
                            // 随机更改符合条件位置的内容为空
                            charMap[randomIndex] = ""
                        }
                    }

                    //记录要提醒的项
                    val sb = StringBuffer()
                    for (i in 0 until wordText.length) {
                        if (holder.contains(i).not()) {
                            sb.append(wordText[i].toString())
                        }
                    }
                    remainingText = sb.toString()
                    holder
                }
                else -> {
                    // 二次报错或者更多，呈现自己输入的结果
                    holder.clear()
                    // Positions with a non-empty charMap value are the ones not blanked in the
                    // tryCount 1 pass, so they become the held positions.
                    for ((key, value) in charMap) {
                        if (value.isNotEmpty()) {
                            holder.add(key)
                        }
                    }
                    holder
                }
            }
        }


    /**
     * 获取至右侧删除的View
     */
    private fun getImageView(): ImageView {
        // Created once and reused, because reset's removeAllViews only detaches it and setData
        // adds it back.
        deleteIcon?.let {
            return it
        }
        deleteIcon = ImageView(context)
        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParams.leftMargin = DimensionUtils.dpToPx(15.5f)
        deleteIcon!!.setBackgroundResource(R.mipmap.word_study_sort_delete_icon)
        deleteIcon!!.layoutParams = layoutParams
        // Empties the cell returned by findLastFilledItem. Nothing happens while a result is
        // shown, when that cell's content is empty, when its type is 2 or 5, or when every cell is
        // filled.
        deleteIcon!!.setOnClickListener {
            // 非初始化状态直接抛弃
            if (resultState != RESULT_STATE_NORMAL) return@setOnClickListener
            //第一次报错之后不能删除正确单词
            val lastFilled = findLastFilledItem()
            lastFilled?.let {
                val text = it.showContent
                // 锁定信息或者有预制信息的不进行删除
                if (text != null && text.isNotEmpty()) {
                    if (it.currentShowType != 2 && it.currentShowType != 5) {
                        if (isAllFilled()) {
                            return@setOnClickListener
                        }
                        listener?.onWordRemoved(text)
                        // 二次报错或更多时恢复预制的内容，否则保留当前内容
                        val setText = if (tryCount > 1) {
                            charMap[it.position] ?: ""
                        } else {
                            text
                        }
                        it.setSingleChar(
                            setText,
                            if (tryCount > 1) 2 else 3,
                            false,
                            false,
                            isLongWord
                        )
                    }
                }
            }
        }
        return deleteIcon!!
    }

    /**
     * Leaves out the icon view, which setData adds after all the cells.
     */
    private fun getRealChildCount(): Int {
        return childCount - 1
    }

    /**
     * 获取用户当前排序的结果，不包含未填补的空位
     */
    private fun getUserFillSort(): String {
        val stringBuffer = StringBuffer()
        // Builds the user's string left to right, skipping cells with no content and cells of type
        // 2.
        for (index in 0 until getRealChildCount()) {
            val currentView = (getChildAt(index) as? WordStudySortItemView) ?: continue
            val text = currentView.showContent ?: continue
            // 锁定信息不进行校验
            if (isLocked(currentView)) continue
            stringBuffer.append(text)
        }
        return stringBuffer.toString()
    }


    /**
     * 检查是否全部填充完毕，全部填充完毕后将排序进行验证，校验是否正确，如果错误则配合抖动等相关功能
     */
    private fun checkAndFinish() {
        if (isAllFilled().not()) return
        // On success this also resets tryCount to 0, before the cells are marked.
        val userFillResult = isUserFillCorrect()
        if (userFillResult) {
            resultState = RESULT_STATE_SUCCESS
        } else {
            resultState = RESULT_STATE_INCORRECT
        }
        updateResultIcon()
        showResult(userFillResult)
    }

    /**
     * 更新删除图标或者对勾叉叉的图标
     */
    private fun updateResultIcon() {
        // The same view serves as both the delete button and the result mark.
        when (resultState) {
            RESULT_STATE_NORMAL -> getImageView().setBackgroundResource(R.mipmap.word_study_sort_delete_icon)
            RESULT_STATE_INCORRECT -> getImageView().setBackgroundResource(R.mipmap.word_study_sort_error_icon)
            RESULT_STATE_SUCCESS -> getImageView().setBackgroundResource(R.mipmap.word_study_sort_succeed_icon)
        }
    }

    /**
     * 检验结果并且改变所有View的显示结果
     * @param isReportResult 是否要进行提交记录
     */
    private fun setAllChildViewResult(isReportResult: Boolean) {
        // A cell's index matches its character index in wordText, because setData adds one cell
        // per character in order. A match sets type 0 and a mismatch sets type 1, and
        // isReportResult is passed through.
        for (index in 0 until getRealChildCount()) {
            val currentView = (getChildAt(index) as? WordStudySortItemView)
            val currentWord = wordText[index]
            val text = currentView?.showContent
            if (currentView == null || text == null) {
                continue
            }
            if (currentView.showContent == currentWord.toString()) {
                //填入和实际数据一致时显示正确
                currentView.setSingleChar(text, 0, true, isReportResult, isLongWord)
            } else {
                //不一致则保留数据
                currentView.setSingleChar(text, 1, true, isReportResult, isLongWord)
            }
        }
    }

    fun emptyHook() {

    }

    /**
     * Cells use type 3 by default and type 5 at held positions. From tryCount 2 on, free cells use
     * type 5 and held cells use type 2. An empty hold list makes both types 3. Example for "cat"
     * with index 1 picked: try 1 gives 3,5,3 and try 2 gives 2,5,2.
     */
    fun setData(wordStr: String, outSideResultListener: ItemCheckListener) {
        reset()
        isSortable = wordStr.length >= 3
        isLongWord = wordStr.length >= 11
        this.wordText = wordStr
        this.resultListener = outSideResultListener
        var holderList = holdPosition
        var type = 3
        var hideContentType = 5
        //如果报错次数大于一表示已经打开辅助内容，预制位置的类型转换为2
        if (tryCount > 1) {
            type = 5
            hideContentType = 2
        }
        //如果不能预制提醒那么呈现的内容类型为空填写入
        if (holderList.isEmpty()) {
            type = 3
            hideContentType = 3
        }
        // 有预制数据直接将预制对应内容填写即可
        for (index in wordStr.indices) {
            val sortItem = WordStudySortItemView(context)
            val char = wordStr[index].toString()
            if (tryCount > 0 && holderList.isNotEmpty() && holderList.contains(index)) {
                sortItem.setSingleChar(char, hideContentType, false, false, isLongWord)
            } else {
                sortItem.setSingleChar(char, type, false, false, isLongWord)
            }
            // The delete handler reads position to look up charMap.
            sortItem.position = index
            addView(sortItem)
        }
        // The icon must go in last, because getRealChildCount drops the final child.
        addView(getImageView())
    }


    fun setListener(listener: WordSortListener) {
        this.listener = listener
    }

    // 播放对或错的音频提示
    private fun playResultSound(isResultCorrect: Boolean) {
        if (isResultCorrect) {
            OperatorSoundUtils.instance.playSound(OperatorSoundUtils.goodJobSoundId)
        } else {
            OperatorSoundUtils.instance.playSound(OperatorSoundUtils.selectSoundId)
        }
    }


    /**
     * 验证用户的输入结果是否正确
     */
    private fun isUserFillCorrect(): Boolean {
        // Compares the string from getUserFillSort with the whole word.
        val isCorrect = getUserFillSort() == wordText
        if (isCorrect) {
            tryCount = 0
        }

        return isCorrect
    }


    /**
     * 所有子View是否已全部填补完毕
     */
    private fun isAllFilled(): Boolean {
        // A cell counts as unfilled when its content is null or empty, or when it has type 2.
        for (index in 0 until getRealChildCount()) {
            val currentView = (getChildAt(index) as? WordStudySortItemView)
            val isEmpty = currentView?.showContent.isNullOrEmpty()
            if (isEmpty || isLocked(currentView)) {
                return false
            }
        }
        return true
    }

    /**
     * 查找第一个空填的填补item
     */
    private fun findFirstEmptyItem(): WordStudySortItemView? {
        // Returns the first cell that is empty or has type 2, or null when every cell is filled.
        for (index in 0 until getRealChildCount()) {
            val currentView = (getChildAt(index) as? WordStudySortItemView)
            currentView?.showContent
            val isEmpty = currentView?.showContent.isNullOrEmpty()
            if (isEmpty || isLocked(currentView)) {
                return currentView!!
            }
        }
        return null
    }

    /**
     * 查找最后一个填补完成的Item，查找规则 填补完毕的Item 其后如果一个或者多个后面没有填补完毕，那么填补最后一个完毕的
     * 如果填补的内容为空格，则进行跳过
     */
    private fun findLastFilledItem(): WordStudySortItemView? {
        // With tryCount 0, lastFillIndex becomes the first empty index, or stays -1 if none is
        // empty. From tryCount 1 on, it becomes one past the last cell of type 4, the type
        // fillChar sets.
        var lastFillIndex = -1
        for (index in 0 until getRealChildCount()) {
            val currentView = getChildAt(index) as? WordStudySortItemView
            val text = currentView?.showContent
            //第一次校验时，需选择第一个输入
            if (tryCount <= 0) {
                lastFillIndex = if (text.isNullOrEmpty()) {
                    index
                } else {
                    continue
                }
                break
            }

            if (tryCount == 1 && currentView?.currentShowType == 4) {
                // 是否是允许的空填
                lastFillIndex = index + 1
            }

            if (tryCount > 1 && currentView?.currentShowType == 4) {
                // 是否是允许的空填
                lastFillIndex = index + 1
            }
        }
        // Steps back by exactly one cell when the cell just before holds a space or has type 5 or
        // 2.
        if (lastFillIndex > 0) {
            var index = lastFillIndex - 1
            val currentView = getChildAt(index) as? WordStudySortItemView
            //如果是空格、预制或锁定的内容则跳过
            if (currentView?.showContent == " "
                || (currentView?.currentShowType == 5) || currentView?.currentShowType == 2
            ) {
                lastFillIndex = index
            }
        }
        // Example with tryCount 0 for "cat" filled as "ca_": lastFillIndex is 2, so child 1 ("a")
        // is returned. With nothing found, child 0 is returned.
        return getChildAt(if (lastFillIndex > 0) lastFillIndex - 1 else 0) as? WordStudySortItemView
    }

    private fun getDisplayText(): String {
        // A word too short to sort is sent whole to onWordAdded.
        return if (isSortable) remainingText else wordText
    }


    /**
     * Restores the normal state and the delete icon before removing every child.
     */
    private fun reset() {
        resultState = RESULT_STATE_NORMAL
        updateResultIcon()
        removeAllViews()
    }

    /**
     * 填补第一个空位空闲字符，如果待排序的Item全部处于填补状态，那么进行校验和验证
     */
    fun fillChar(charStr: String) {
        // Filled cells get type 4. When no cell is free, nothing is set, but the check still runs.
        val firstEmptyItem = findFirstEmptyItem()
        firstEmptyItem?.setSingleChar(charStr, 4, false, false, isLongWord)
        checkAndFinish()
    }

    private fun isLocked(currentView: WordStudySortItemView?) =
        currentView != null && currentView.currentShowType == 2


    /**
     * The result doubles as isReportResult when the cells are marked.
     */
    private fun showResult(result: Boolean) {
        setAllChildViewResult(result)
        playResultSound(result)
        if (result) {
            // Success waits 1000 ms before onComplete. Failure goes to shake, which reports once
            // the animation ends.
            postDelayed(Runnable {
                listener?.onComplete()
            }, 1000)
        } else {
            shake(5f, result)
        }
    }

    fun retry() {
        // tryCount is raised before setData so that holdPosition picks the next branch.
        if (resultState == RESULT_STATE_INCORRECT) {
            tryCount++
            this.setData(wordText, resultListener!!)
            this.listener?.onWordAdded(getDisplayText())
        }
    }

    private fun shake(times: Float, result: Boolean) {
        // Moves the layout up to 10 px on both axes; CycleInterpolator(5) repeats the motion five
        // times within 400 ms.
        val mAnim = TranslateAnimation(0F, 10F, 0F, 10F)
        mAnim.interpolator = CycleInterpolator(times)
        mAnim.duration = 400
        mAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation?) {
                // Reports index 0 with the check result after the shake has finished.
                resultListener?.onItemChecked(0, result)
            }

            override fun onAnimationStart(animation: Animation) {}
        })
        startAnimation(mAnim)
    }


}
