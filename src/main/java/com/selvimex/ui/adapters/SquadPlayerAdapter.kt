/*
 * Binds a squad's players into rows showing name, age, minutes played, goals and cards, with a
 * fade-in attached on every bind. updateData swaps in the caller's list and redraws all rows, and
 * onBindViewHolder passes each player together with its row index to the holder, which uses the
 * index for shading.
 */
package com.selvimex.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.selvimex.R
import com.selvimex.models.SquadPlayer

class SquadPlayerAdapter : RecyclerView.Adapter<SquadPlayerAdapter.ViewHolder>() {

    private var players: ArrayList<SquadPlayer> = ArrayList()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val llSquadPlayer: LinearLayout = itemView.findViewById(R.id.llSquadPlayer)
        private val tvSquadPlayerName: TextView = itemView.findViewById(R.id.tvSquadPlayerName)
        private val tvSquadPlayerAge: TextView = itemView.findViewById(R.id.tvSquadPlayerAge)
        private val tvSquadPlayerPlayedMinutes: TextView = itemView.findViewById(R.id.tvSquadPlayerPlayedMinutes)
        private val tvSquadPlayerGoals: TextView = itemView.findViewById(R.id.tvSquadPlayerGoals)
        private val tvSquadPlayerYellowCards: TextView = itemView.findViewById(R.id.tvSquadPlayerYellowCards)
        private val tvSquadPlayerRedCards: TextView = itemView.findViewById(R.id.tvSquadPlayerRedCards)

        fun bind(player: SquadPlayer, position: Int) {
            val context = itemView.context
            tvSquadPlayerName.text = player.name
            tvSquadPlayerAge.text = player.age.toString()
            tvSquadPlayerPlayedMinutes.text = player.playedMinutes
            tvSquadPlayerGoals.text = player.goals.toString()
            tvSquadPlayerYellowCards.text = player.yellowCards.toString()
            // The red column counts straight reds plus second-yellow dismissals; for example, 1
            // red and 1 double yellow shows 2.
            tvSquadPlayerRedCards.text = (player.redCards + player.doubleYellowCards).toString()

            // Even indexes (0, 2, 4…) get palette04, and odd rows are never repainted here;
            // because getItemViewType makes every index its own type, a holder is only rebound at
            // the index it was created for.
            if (position % 2 == 0) {
                llSquadPlayer.background = ContextCompat.getDrawable(context, R.color.palette04)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_squad_player, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return players.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val context = holder.itemView.context

        val fadeDownAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_from_down)
        holder.itemView.animation = fadeDownAnimation

        val player = players[position]
        holder.bind(player, position)
    }

    /**
     * Stores the caller's list object itself, not a copy, and redraws every row.
     */
    fun updateData(players: ArrayList<SquadPlayer>) {
        this.players = players
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Returning the index gives each row its own view type and recycle pool, so no holder moves
     * between positions.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
