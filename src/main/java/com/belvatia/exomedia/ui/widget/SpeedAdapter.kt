package com.belvatia.exomedia.ui.widget

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The speed list of the video controls: one row per speed, the current one highlighted. A tap
 * selects the row's speed and hands it to the listener.
 */
class SpeedAdapter(private val listener: (SpeedItem) -> Unit) : RecyclerView.Adapter<SpeedAdapter.SpeedHolder>() {

    /**
     * A speed as the list shows it (name, e.g. "1.5x") and as the player takes it (speed).
     */
    data class SpeedItem(val name: String, val speed: Float)

    class SpeedHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    private val items = ArrayList<SpeedItem>()

    var selectedSpeed = 1.0f
        private set

    fun setItems(speeds: List<SpeedItem>) {
        items.clear()
        items.addAll(speeds)
        notifyDataSetChanged()
    }

    fun select(speed: Float) {
        selectedSpeed = speed
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpeedHolder {
        val textView = TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            gravity = Gravity.CENTER
            textSize = 16f
            val padding = (12 * parent.resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
        }
        return SpeedHolder(textView)
    }

    override fun onBindViewHolder(holder: SpeedHolder, position: Int) {
        val item = items[position]
        holder.textView.text = item.name
        holder.textView.setTextColor(if (item.speed == selectedSpeed) Color.parseColor("#FFC757") else Color.WHITE)
        holder.textView.setOnClickListener {
            select(item.speed)
            listener(item)
        }
    }
}
