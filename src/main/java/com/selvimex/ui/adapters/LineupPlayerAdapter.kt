/*
 * Lists lineup players by name in a RecyclerView with one text row each: updateData replaces the
 * whole list and redraws it, and bind fills in the name and shades even rows.
 */
package com.selvimex.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.selvimex.R
import com.selvimex.models.LineupPlayer

class LineupPlayerAdapter : RecyclerView.Adapter<LineupPlayerAdapter.ViewHolder>() {
    private var players: ArrayList<LineupPlayer> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_lineup_player, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount() = players.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val player = players[position]
        holder.bind(player, position)
    }

    /**
     * Keeps the given list reference and rebinds every row through notifyDataSetChanged.
     */
    fun updateData(players: ArrayList<LineupPlayer>) {
        this.players = players
        notifyDataSetChanged()
    }

    /**
     * Ids are positions, so they follow the row rather than the player.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Position doubles as the view type, so holders are not shared between positions.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvLineupPlayerName = itemView.findViewById<TextView>(R.id.tvLineupPlayerName)

        fun bind(player: LineupPlayer, position: Int) {
            val context = itemView.context
            tvLineupPlayerName.text = player.player

            // Even positions (0, 2, …) get the palette04 background; nothing clears it on odd
            // rows.
            if (position % 2 == 0) {
                tvLineupPlayerName.background = ContextCompat.getDrawable(context, R.color.palette04)
            }
        }
    }
}
