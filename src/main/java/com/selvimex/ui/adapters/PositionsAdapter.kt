/*
 * Renders a standings table in which each TeamPosition becomes one row. An entry whose position
 * field is 0 acts as the header and gets fixed column labels and its own background instead of
 * team data. onBindViewHolder fills the text cells and then calls the holder's bind for the logo
 * and background, and updateData swaps in the whole list.
 */
package com.selvimex.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.selvimex.R
import com.selvimex.models.TeamPosition

class PositionsAdapter() : RecyclerView.Adapter<PositionsAdapter.ViewHolder>() {

    private var positions: ArrayList<TeamPosition> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.item_team_position, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return positions.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val teamPosition = positions[position]

        // The header test uses the entry's position field, not the adapter index, so a header
        // entry can sit anywhere in the list.
        if (teamPosition.position != 0) {
            holder.tvTeamPositionItemPosition.text = teamPosition.position.toString()
            holder.tvTeamPositionItemTeamName.text = teamPosition.team
            holder.tvTeamPositionItemPoints.text = teamPosition.points.toString()
            holder.tvTeamPositionItemPlayedGames.text = teamPosition.playedGames.toString()
            // Goals scored and conceded are joined by a colon, e.g. 12 and 7 give "12:7".
            holder.tvTeamPositionItemGoals.text = "${teamPosition.goalsInFavor}:${teamPosition.goalsAgainst}"
            holder.tvTeamPositionItemGoalsDifference.text = teamPosition.goalsDifference().toString()
        }
        else {
            holder.tvTeamPositionItemPosition.text = "POS"
            holder.tvTeamPositionItemTeamName.text = "EQUIPO"
            holder.tvTeamPositionItemPlayedGames.text = "JJ"
            holder.tvTeamPositionItemPoints.text = "PTS"
            holder.tvTeamPositionItemGoals.text = "GOLES"
            holder.tvTeamPositionItemGoalsDifference.text = "D"
        }

        // Runs after the text cells are filled and handles only the logo and the row background.
        holder.bind(teamPosition)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val llTeamsPositions: LinearLayout = itemView.findViewById(R.id.llTeamsPositions)
        val tvTeamPositionItemPosition: TextView = itemView.findViewById(R.id.tvTeamPositionItemPosition)
        private val ivTeamPositionItemTeamLogo: ImageView = itemView.findViewById(R.id.ivTeamPositionItemTeamLogo)
        val tvTeamPositionItemTeamName: TextView = itemView.findViewById(R.id.tvTeamPositionItemTeamName)
        val tvTeamPositionItemPoints: TextView = itemView.findViewById(R.id.tvTeamPositionItemPoints)
        val tvTeamPositionItemPlayedGames: TextView = itemView.findViewById(R.id.tvTeamPositionItemPlayedGames)
        val tvTeamPositionItemGoals: TextView = itemView.findViewById(R.id.tvTeamPositionItemGoals)
        val tvTeamPositionItemGoalsDifference: TextView = itemView.findViewById(R.id.tvTeamPositionItemGoalsDifference)

        fun bind(teamPosition: TeamPosition) {

            val context = this.itemView.context

            // Header rows load no logo; team rows with an even position, e.g. 2 or 4, get
            // palette04, while odd ones get no background here.
            if (teamPosition.position != 0) {
                Glide.with(context).load(teamPosition.teamLogo).into(ivTeamPositionItemTeamLogo)
                if (teamPosition.position % 2 == 0) {
                    llTeamsPositions.background = ContextCompat.getDrawable(context, R.color.palette04)
                }
            }
            else {
                llTeamsPositions.background = ContextCompat.getDrawable(context, R.color.palette03)
            }
        }
    }

    fun updateData(positions: ArrayList<TeamPosition>) {
        // Stores the caller's list itself and redraws every row.
        this.positions = positions
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        // Ids are the adapter index, so they follow the row's place and not the team.
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Returning the index gives each row its own view type, so a holder is only reused for the
        // same index and a background set on an even row does not carry over to another index.
        return position
    }
}
