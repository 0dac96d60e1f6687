/*
 * Shows a fixed list of symbols as keyboard keys in a RecyclerView and reports the tapped symbol
 * to a listener. Each key is inflated from one layout that holds an icon view and a text view, and
 * binding chooses which of the two is visible. The listener is mutable so the owning panel can
 * replace it without rebuilding the adapter.
 */
package com.belvatia.keyboard.operation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belvatia.keyboard.R
import com.belvatia.keyboard.symbol.Symbol

class OperationAdapter(
        private val items: List<Symbol>,
        var listener: OnItemClickListener
) : RecyclerView.Adapter<OperationAdapter.OperationViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(symbol: Symbol)
    }


    override fun getItemCount(): Int = items.size

    /**
     * attachToRoot is false because the RecyclerView adds the item view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OperationViewHolder = OperationViewHolder(
            LayoutInflater.from(parent.context)
                    .inflate(R.layout.keyboard_layout_operation_item, parent, false)
    )

    override fun onBindViewHolder(holder: OperationViewHolder, position: Int) {
        holder.itemView.apply {
            // The lambda uses the position captured at bind time, so it reports the symbol that
            // was bound to this holder then.
            setOnClickListener {
                listener.onItemClick(items[position])
            }

            // Both branches set the visibility of both views because a recycled holder may still
            // show the other state from its previous item.
            when (items[position].realOperation) {
                "确认" -> {
                    findViewById<ImageView>(R.id.keyboard_operation_item_iv).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.keyboard_operation_item_tv).apply {
                        visibility = View.VISIBLE
                        text = "确认"
                    }
                }
                else -> {
                    findViewById<ImageView>(R.id.keyboard_operation_item_iv).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.keyboard_operation_item_tv).visibility = View.INVISIBLE
                    findViewById<ImageView>(R.id.keyboard_operation_item_iv).setImageResource(items[position].iconRes)
                }
            }

        }
    }

    class OperationViewHolder(view: View): RecyclerView.ViewHolder(view)
}
