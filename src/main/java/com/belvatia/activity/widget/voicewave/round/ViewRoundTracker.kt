/*
 * Counts scored attempts per view id and maps each score to the stars, highlight and sound
 * reported through RoundCallback. advance reads the view's round, 1 when unknown, converts the
 * score with ScoreCalculator.getStarRating, reports once and then moves the view to the next
 * round; resetViewRound starts it at 1 again.
 */
package com.belvatia.activity.widget.voicewave.round

import com.belvatia.activity.data.source.ScoreCalculator
import com.belvatia.activity.utils.OperatorSoundUtils

import java.util.HashMap

class ViewRoundTracker {

    private val viewRoundMap = HashMap<Int, Int>()

    fun resetViewRound(viewId: Int) {
        viewRoundMap[viewId] = 1
    }

    fun advance(viewId: Int, score: Int, callback: RoundCallback) {
        val round = viewRoundMap[viewId] ?: 1
        if (viewRoundMap[viewId] == null) {
            viewRoundMap[viewId] = 1
        }

        val pointsNum = ScoreCalculator.getStarRating(score)
        // 0 stars in round 3 or later are shown as 1 highlighted star, while the level is still
        // taken for 0; 1 star is highlighted after round 1, 2 and 3 stars always. A star value
        // outside 0..3 reports nothing but still advances the round.
        when (pointsNum) {
            0 -> if (round == 1 || round == 2) {
                callback.onRound(round, pointsNum, false, getLevel(pointsNum, round))
            } else if (round >= 3) {
                callback.onRound(round, 1, true, getLevel(pointsNum, round))
            }

            1 -> callback.onRound(round, pointsNum, round > 1, getLevel(pointsNum, round))
            2 -> callback.onRound(round, pointsNum, true, getLevel(pointsNum, round))
            3 -> callback.onRound(round, pointsNum, true, getLevel(pointsNum, round))
        }

        viewRoundMap[viewId] = round + 1
    }

    // Sound for the given star rating, depending on the round
    private fun getLevel(pointsNum: Int, round: Int): Int {
        // levels is indexed by star count 0..3: round 1 gives the continuous-right sound for 0 and
        // 1 stars, round 2 only for 0; 3 stars always give the complete sound.
        val levels = when (round) {
            1 -> arrayOf(
                OperatorSoundUtils.continuousRightSoundId,
                OperatorSoundUtils.continuousRightSoundId,
                OperatorSoundUtils.excellentSoundId,
                OperatorSoundUtils.completeSoundId
            )

            2 -> arrayOf(
                OperatorSoundUtils.continuousRightSoundId,
                OperatorSoundUtils.excellentSoundId,
                OperatorSoundUtils.excellentSoundId,
                OperatorSoundUtils.completeSoundId
            )

            3 -> arrayOf(
                OperatorSoundUtils.excellentSoundId,
                OperatorSoundUtils.excellentSoundId,
                OperatorSoundUtils.excellentSoundId,
                OperatorSoundUtils.completeSoundId
            )

            else -> arrayOf(
                OperatorSoundUtils.excellentSoundId,
                OperatorSoundUtils.excellentSoundId,
                OperatorSoundUtils.excellentSoundId,
                OperatorSoundUtils.completeSoundId
            )
        }
        return levels[pointsNum]
    }
}
