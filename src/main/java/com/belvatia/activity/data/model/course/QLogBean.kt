/*
 * Holds per-question answer records that Gson fills from JSON (user_answer maps to userAnswer) and
 * that pass between Android components as Parcelables, with nested subquestion lists carried
 * recursively. writeToParcel and CREATOR must use the same field order: answer, qid, id, status,
 * userAnswer, a presence flag with size and children for subquestion, then score. addOrUpdate
 * merges a fresh record into a list by qid. QLogUserAnswerBean is a separate parcelable holding a
 * nullable right/wrong flag, the right answers and the user's answer.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Codes stored in status. A new QLogBean starts as EMPTY, with score at -1.
 */
const val EMPTY = 2
const val RIGHT = 1
const val WRONG = 0

data class QLogBean(
        var answer: String = "",
        var qid: Int = 0,
        var id: Int = 0,
        var status: Int = EMPTY,
        @SerializedName("user_answer")
        var userAnswer: String = "",
        var subquestion: List<QLogBean>? = null,
        var score: Int = -1
): Parcelable {
    companion object {
        /**
         * Entries are matched by qid only. The first entry with the same qid takes the new
         * userAnswer, status and score, but keeps its own answer, id and subquestion, and the
         * method returns at once, so later duplicates are left alone. With no match, newQLog
         * itself is appended, so later changes to it show up in the list. A null list is a no-op.
         */
        fun addOrUpdate(list: MutableList<QLogBean>?, newQLog: QLogBean) {
            if (list == null) return
            list.forEach subLoop@{
                // return@subLoop only moves on to the next element, like continue.
                if (it.qid != newQLog.qid) return@subLoop
                it.userAnswer = newQLog.userAnswer
                it.status = newQLog.status
                it.score = newQLog.score
                return
            }
            list.add(newQLog)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<QLogBean> = object : Parcelable.Creator<QLogBean> {
            // Each subquestion child is rebuilt by calling this same method recursively, so every
            // child's bytes must follow the same layout.
            override fun createFromParcel(parcel: Parcel): QLogBean {
                return QLogBean(
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readString()!!,
                        // presence flag, then size and items
                        if (parcel.readInt() != 0) {
                            val size = parcel.readInt()
                            ArrayList<QLogBean>(size).apply {
                                repeat(size) { add(createFromParcel(parcel)) }
                            }
                        } else null,
                        parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<QLogBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Produces JSON-like text without subquestion, with values inserted as they are and not
     * escaped.
     */
    override fun toString(): String {
        return "{\"answer\": \"$answer\", \"qid\": $qid" +
                ", " + " \"id\": $id, \"status\": $status" +
                ", \"user_answer\": \"$userAnswer\", \"score\": $score}"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is QLogBean) return false
        if (answer != other.answer) return false
        if (qid != other.qid) return false
        if (id != other.id) return false
        if (status != other.status) return false
        if (userAnswer != other.userAnswer) return false
        if (subquestion != other.subquestion) return false
        if (score != other.score) return false
        return true
    }

    /**
     * Uses the same fields as equals, so equal logs hash alike. A null subquestion adds 0.
     */
    override fun hashCode(): Int {
        var result = answer.hashCode()
        result = 31 * result + qid
        result = 31 * result + id
        result = 31 * result + status
        result = 31 * result + userAnswer.hashCode()
        result = 31 * result + (subquestion?.hashCode() ?: 0)
        result = 31 * result + score
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(answer)
        parcel.writeInt(qid)
        parcel.writeInt(id)
        parcel.writeInt(status)
        parcel.writeString(userAnswer)
        // Writing 1 and then the size lets the reader tell a null list (a single 0) from an empty
        // one (1 followed by 0).
        subquestion?.apply {
            parcel.writeInt(1)
            parcel.writeInt(this.size)
            this.forEach {
                it.writeToParcel(parcel,0)
            }
        }?:let {
            parcel.writeInt(0)
        }
        parcel.writeInt(score)
    }

    override fun describeContents(): Int {
        return 0
    }

    data class QLogUserAnswerBean(
            @SerializedName("isAnswerRight")
            val isAnswerRight: Boolean?,
            @SerializedName("rightAnswer")
            val rightAnswer: List<String>?,
            @SerializedName("userAnswer")
            val userAnswer: String?
    ) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // A nullable Boolean has no direct Parcel form, so it is written as a presence int
            // followed by 1 or 0. createFromParcel reads the same two steps.
            if (isAnswerRight != null) {
                parcel.writeInt(1)
                parcel.writeInt(if (isAnswerRight) 1 else 0)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeStringList(rightAnswer)
            parcel.writeString(userAnswer)
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is QLogUserAnswerBean) return false
            if (isAnswerRight != other.isAnswerRight) return false
            if (rightAnswer != other.rightAnswer) return false
            if (userAnswer != other.userAnswer) return false
            return true
        }

        override fun hashCode(): Int {
            var result = isAnswerRight.hashCode()
            result = 31 * result + rightAnswer.hashCode()
            result = 31 * result + userAnswer.hashCode()
            return result
        }

        /**
         * Naming the companion CREATOR makes Kotlin expose it as the static CREATOR field that
         * Parcelable lookup requires.
         */
        companion object CREATOR : Parcelable.Creator<QLogUserAnswerBean> {
            override fun createFromParcel(parcel: Parcel): QLogUserAnswerBean {
                return QLogUserAnswerBean(
                        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                        parcel.createStringArrayList(),
                        parcel.readString())
            }

            override fun newArray(size: Int): Array<QLogUserAnswerBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
