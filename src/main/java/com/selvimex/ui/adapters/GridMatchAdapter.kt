/*
 * Fills a grid with match results seen from one team, teamId. getView inflates a grid_item_match
 * cell for the match and shows its date and both scores. It then checks whether teamId is the home
 * side, bolds that side's goals, loads the opponent's logo with Glide and picks a coloured result
 * marker.
 */
package com.selvimex.ui.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.selvimex.R
import com.selvimex.models.Match

class GridMatchAdapter (
    private val context: Context,
    private val teamId: Int,
    private val matches: ArrayList<Match>,

) : BaseAdapter() {

    override fun getCount(): Int = matches.size

    override fun getItem(position: Int): Any = matches[position]

    /**
     * The row id is the match's own id as a Long, so it stays with the match wherever the match
     * sits in the list.
     */
    override fun getItemId(position: Int): Long = matches[position].id.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val match = matches[position]

        // Inflated with no parent, so every call builds a new, unattached cell.
        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.grid_item_match,
            null
        )

        view.findViewById<TextView>(R.id.tvGridItemMatchDate).text = match.dateDDMM

        view.findViewById<TextView>(R.id.tvGridItemMatchHomeGoals).text = match.homeTeamGoals.toString()
        view.findViewById<TextView>(R.id.tvGridItemMatchAwayGoals).text = match.awayTeamGoals.toString()

        // Here teamId is the home side, and the marker compares from its side: 3-1 gives
        // green_circle, 1-3 gives red_circle and 2-2 gives white_circle. Any other teamId takes
        // the else branch as the away side.
        if (teamId == match.homeTeamId) {
            // If home team - show away team
            view.findViewById<TextView>(R.id.tvGridItemMatchHomeGoals).typeface = Typeface.DEFAULT_BOLD
            Glide.with(context).load(match.awayTeamLogo).into(view.findViewById<ImageView>(R.id.ivGridItemMatchTeamLogo))

            //Assigning a marker
            if (match.homeTeamGoals > match.awayTeamGoals) {
                view.findViewById<ImageView>(R.id.ivGridItemMatchMarker).background = ContextCompat.getDrawable(
                    context,
                    R.drawable.green_circle
                )
            } else if (match.homeTeamGoals < match.awayTeamGoals) {
                view.findViewById<ImageView>(R.id.ivGridItemMatchMarker).background = ContextCompat.getDrawable(
                    context,
                    R.drawable.red_circle
                )
            } else {
                view.findViewById<ImageView>(R.id.ivGridItemMatchMarker).background = ContextCompat.getDrawable(
                    context,
                    R.drawable.white_circle
                )
            }
        } else {
            // On the away side, the away goals are bolded, the home logo is shown and the marker
            // comparisons are reversed, so 1-3 gives green_circle, 3-1 gives red_circle and a draw
            // gives white_circle.
            view.findViewById<TextView>(R.id.tvGridItemMatchAwayGoals).typeface = Typeface.DEFAULT_BOLD
            Glide.with(context).load(match.homeTeamLogo).into(view.findViewById<ImageView>(R.id.ivGridItemMatchTeamLogo))

            //Assigning a marker
            if (match.homeTeamGoals < match.awayTeamGoals) {
                view.findViewById<ImageView>(R.id.ivGridItemMatchMarker).background = ContextCompat.getDrawable(context, R.drawable.green_circle)
            } else if (match.homeTeamGoals > match.awayTeamGoals) {
                view.findViewById<ImageView>(R.id.ivGridItemMatchMarker).background = ContextCompat.getDrawable(context, R.drawable.red_circle)
            } else {
                view.findViewById<ImageView>(R.id.ivGridItemMatchMarker).background = ContextCompat.getDrawable(context, R.drawable.white_circle)
            }
        }

        return view
    }

}
