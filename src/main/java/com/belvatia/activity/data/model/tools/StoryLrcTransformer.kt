/*
 * Splits lyric-style text on newlines into time/text entries, and the class serves as both the
 * parser and the entry type.
 */
package com.belvatia.activity.data.model.tools

class StoryLrcTransformer {
    var time = ""
    var text = ""

    /**
     * Shared by getList and initAndGetItem and never cleared, so repeated calls on one instance
     * keep appending.
     */
    private var dataList = ArrayList<StoryLrcTransformer>()
    private fun initDataList(lrc: String) {
        if (lrc.isEmpty()) {
            return
        }
        val lrcItems = lrc.split("\n")
        lrcItems.forEach {
            val lrcItem = it.trim()
            initItem(lrcItem)
        }
    }


    private fun initItem(lrcItem: String) {
        dataList.add(StoryLrcTransformer().apply {
            // A line of 10 or fewer characters still adds an entry, left with empty time and text;
            // "[01:23.45]Hi" yields time "01:23", text "Hi".
            if (lrcItem.length <= 10) return@apply
            // "[mm:ss.xx]text": time is mm:ss, text follows the tag
            time = lrcItem.substring(1, 6)
            text = lrcItem.substring(10)
        })
    }

    fun getList(values: String): ArrayList<StoryLrcTransformer> {
        initDataList(values)
        return dataList
    }

    fun initAndGetItem(textValue: String): ArrayList<StoryLrcTransformer> {
        dataList.add(StoryLrcTransformer().apply {
            text = textValue
        })
        return dataList
    }

}
