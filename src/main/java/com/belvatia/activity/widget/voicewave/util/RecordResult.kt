package com.belvatia.activity.widget.voicewave.util

/**
 * One evaluation result: the score shown (0..100), the engine's overall score, per-word scores and
 * whether the evaluated text was a sentence. status is 0 once the result is final, 1 while the
 * engine is still evaluating.
 */
class RecordResult {
    var score: Int = 0
    /**
     * The engine's overall score is the score shown.
     */
    var overall: Int
        get() = score
        set(value) {
            score = value
        }
    var status: Int = 0
    var isSentence: Boolean = false
    var words: List<WordScore>? = null
}
