/*
 * Turns a JSON evaluation response into a RecordResult: a status from result.eof, a sentence flag
 * from the request coreType, the overall score and a WordScore list built from details. Malformed
 * top-level JSON throws from the JSONObject constructor, while errors after that are printed and
 * the partly filled result is returned.
 */
package com.belvatia.activity.widget.voicewave.util

import org.json.JSONObject

class ResultParser {

    fun parse(jsonResult: String): RecordResult {
        val json = JSONObject(jsonResult)
        val recordResult = RecordResult()

        try {
            val resultObj = json.optJSONObject("result")
            if (resultObj != null) {
                // 0 once the final result (eof) arrived, 1 while still evaluating
                val eof = resultObj.optInt("eof")
                // A missing eof reads as 0 through optInt, so it yields status 1.
                if (eof == 1) {
                    recordResult.status = 0
                } else {
                    recordResult.status = 1
                }

                val params = resultObj.optJSONObject("params")
                if (params != null) {
                    val request = params.optJSONObject("request")
                    if (request != null
                        && request.optString("coreType") == "en.sent.score")
                    {
                        recordResult.isSentence = true
                    }
                }

                // A missing overall becomes 0.
                val overall = resultObj.optInt("overall")
                recordResult.overall = overall

                val details = resultObj.optJSONArray("details")
                val wordList = ArrayList<WordScore>()
                if (details != null) {
                    // Entries that are not objects are skipped; words is assigned only when
                    // details exists, otherwise it is left untouched.
                    for (i in 0 until details.length()) {
                        val wordObj = details.optJSONObject(i)
                        if (wordObj != null) {
                            wordList.add(WordScore(wordObj.optString("char"), wordObj.optInt("score")))
                        }
                    }
                    recordResult.words = wordList
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return recordResult
    }

}
