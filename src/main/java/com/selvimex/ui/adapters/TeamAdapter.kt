/*
 * Lists teams with their name and logo, shades even rows, and reports a tap on a row to the
 * TeamListener along with the team and index that row was bound with.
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
import com.selvimex.models.Team
import com.selvimex.ui.listeners.TeamListener

class TeamAdapter(
        private val teamListener: TeamListener) : RecyclerView.Adapter<TeamAdapter.ViewHolder>() {

    private var teams: ArrayList<Team> = ArrayList()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Left public so that onBindViewHolder can attach the click listener to the row.
        val llTeams: LinearLayout = itemView.findViewById(R.id.llTeams)
        private val tvTeamItemName: TextView = itemView.findViewById(R.id.tvTeamItemName)
        private val ivTeamItemTeamLogo: ImageView = itemView.findViewById(R.id.ivTeamItemTeamLogo)

        fun bind(team: Team, position: Int) {
            val context = itemView.context
            tvTeamItemName.text = team.name
            Glide.with(context).load(team.logo).into(ivTeamItemTeamLogo)
            if (position % 2 == 0) {
                llTeams.background = ContextCompat.getDrawable(context, R.color.palette04)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_team, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return teams.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val team = teams[position]

        // The listener is replaced on every bind and captures this team and position, so a tap
        // reports the values from the row's latest bind.
        holder.llTeams.setOnClickListener {
            teamListener.onTeamClicked(team, position)
        }

        holder.bind(team, position)
    }

    /**
     * Keeps the caller's list object itself and redraws every row.
     */
    fun updateData(teams: ArrayList<Team>) {
        this.teams = teams
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * The index doubles as the view type, so each row has its own holder and even-row shading
     * never carries over to another position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
