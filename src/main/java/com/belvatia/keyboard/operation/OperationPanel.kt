/*
 * Sets up the operation key grid, five columns wide, over SymbolList.symbols and keeps its click
 * listener in step with the adapter's.
 */
package com.belvatia.keyboard.operation

import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belvatia.keyboard.R
import com.belvatia.keyboard.symbol.SymbolList

class OperationPanel(
        private val root: View,
        private var listener: OperationAdapter.OnItemClickListener
) {

    private lateinit var adapter : OperationAdapter

    init {
        root.findViewById<RecyclerView>(R.id.keyboard_operation_rv).layoutManager = GridLayoutManager(root.context, 5)
        adapter = OperationAdapter(SymbolList.symbols, listener)
        root.findViewById<RecyclerView>(R.id.keyboard_operation_rv).adapter = adapter
    }

    fun setListener(listener: OperationAdapter.OnItemClickListener) {
        this.listener = listener
        // The adapter was built with the earlier listener, so it must be updated too or taps would
        // still go to the old one.
        adapter.listener = listener
    }
}
