/*
 * Keeps sketch undo and redo history in memory for the life of the process, so it outlives each
 * SketchActivity. The read-only properties return the backing lists themselves, and each replace
 * call clears its list before copying in.
 */
package com.belvatia.activity.ui.sketch

import com.belvatia.activity.widget.sketch.StrokeRecord

object StrokeRecordStore {

    private val undoList = ArrayList<StrokeRecord>()
    private val redoList = ArrayList<StrokeRecord>()

    val undoRecords: List<StrokeRecord>
        get() = undoList

    val redoRecords: List<StrokeRecord>
        get() = redoList

    fun clearAll() {
        undoList.clear()
        redoList.clear()
    }

    /**
     * A null argument leaves the undo list empty.
     */
    fun replaceUndoRecords(records: List<StrokeRecord>?) {
        undoList.clear()
        records?.let {
            undoList.addAll(it)
        }
    }

    fun replaceRedoRecords(records: List<StrokeRecord>?) {
        redoList.clear()
        records?.let {
            redoList.addAll(it)
        }
    }
}
