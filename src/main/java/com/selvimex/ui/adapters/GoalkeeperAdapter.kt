/*
 * Lists Goalkeeper rows in a RecyclerView and attaches the fade_from_right animation to each row
 * as it is bound. onBindViewHolder writes the text fields straight into the holder's public
 * TextViews. It then calls the holder's bind for the parts that depend on the goalkeeper's
 * position value: the header colour, the team logo and the striping. updateData replaces the whole
 * list.
 */
package com.selvimex.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.selvimex.R
import com.selvimex.models.Goalkeeper

class GoalkeeperAdapter : RecyclerView.Adapter<GoalkeeperAdapter.ViewHolder>() {

    // The data model
    private var goalkeepers: ArrayList<Goalkeeper> = arrayListOf()

    override fun getItemCount(): Int = goalkeepers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_goalkeeper,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.animation =
            AnimationUtils.loadAnimation(holder.itemView.context, R.anim.fade_from_right)

        with(goalkeepers[position]) {
            // this.position is the Goalkeeper's own position field, not the adapter position,
            // because with() makes the Goalkeeper the receiver.
            holder.tvGoalkeeperItemPosition.text = this.position.toString()
            holder.tvGoalkeeperItemPlayerName.text = player
            holder.tvGoalkeeperItemPlayerTeam.text = team
            holder.tvGoalkeeperItemAverage.text = average
            holder.tvGoalkeeperItemGoals.text = goals
            holder.tvGoalkeeperItemPlayedGames.text = playedGames

            holder.bind(this)
        }
    }

    /**
     * Keeps the caller's list rather than a copy and redraws all rows.
     */
    fun updateData(goalkeepers: ArrayList<Goalkeeper>) {
        this.goalkeepers = goalkeepers
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Each position gets its own view type, so RecyclerView reuses a holder only at the same
     * position it was created for.
     */
    override fun getItemViewType(position: Int): Int = position

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        // Holds each item view in the RecyclerView
        private val llGoalkeepers: LinearLayout = itemView.findViewById(R.id.llGoalkeepers)
        /**
         * These views are public so onBindViewHolder can set the texts directly; the background
         * and logo views stay private to bind.
         */
        val tvGoalkeeperItemPosition: TextView = itemView.findViewById(R.id.tvGoalkeeperItemPosition)
        private val ivGoalkeeperItemTeamLogo: ImageView = itemView.findViewById(R.id.ivGoalkeeperItemTeamLogo)
        val tvGoalkeeperItemPlayerName: TextView = itemView.findViewById(R.id.tvGoalkeeperItemPlayerName)
        val tvGoalkeeperItemPlayerTeam: TextView = itemView.findViewById(R.id.tvGoalkeeperItemPlayerTeam)
        val tvGoalkeeperItemPlayedGames: TextView = itemView.findViewById(R.id.tvGoalkeeperItemPlayedGames)
        val tvGoalkeeperItemGoals: TextView = itemView.findViewById(R.id.tvGoalkeeperItemGoals)
        val tvGoalkeeperItemAverage: TextView = itemView.findViewById(R.id.tvGoalkeeperItemAverage)

        /**
         * Uses goalkeeper.position, not the adapter position. A value of 0 gives the palette03
         * header colour and no logo load. A value of 4 loads the logo and sets palette04. A value
         * of 3 loads the logo and leaves the background as it is.
         */
        fun bind(goalkeeper: Goalkeeper) {

            // Position 0 is the header row
            if(goalkeeper.position == 0) {
                llGoalkeepers.background = ContextCompat.getDrawable(itemView.context, R.color.palette03)
            } else {
                Glide.with(itemView.context).load(goalkeeper.teamLogo).into(ivGoalkeeperItemTeamLogo)
                if(goalkeeper.position % 2 == 0) {
                    llGoalkeepers.background = ContextCompat.getDrawable(itemView.context, R.color.palette04)
                }
            }
        }
    }
}
