/*
 * Shows a list of match events in a RecyclerView, each row drawn on either the home side or the
 * away side of a shared minute column. updateData replaces the whole list and redraws every row.
 * onBindViewHolder hands each MatchHighlight and its position to ViewHolder.bind. bind first
 * reduces the raw eventId to one of four local event types through getTypeEvent. It then picks the
 * side from teamEvent, fills that side's player texts and icon, and hides the other side.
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
import com.selvimex.R
import com.selvimex.models.MatchHighlight
import com.selvimex.util.hide
import com.selvimex.util.show

/**
 * Local event types that getTypeEvent maps raw ids to; the 0 it returns for unmapped ids has no
 * constant and no branch in bind.
 */
private const val GOAL_EVENT = 1
private const val SUBSTITUTION_EVENT = 2
private const val YELLOW_CARD_EVENT = 3
private const val RED_CARD_EVENT = 4

class HighlightMatchAdapter : RecyclerView.Adapter<HighlightMatchAdapter.ViewHolder>() {
    /**
     * Holds the list reference handed to updateData rather than a copy, and starts empty so
     * getItemCount is 0 before any data arrives.
     */
    private var highlights: ArrayList<MatchHighlight> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_match_highlight, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount() = highlights.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val highlight = highlights[position]
        holder.bind(highlight, position)
    }

    /**
     * Swaps in the new list and calls notifyDataSetChanged, so every visible row is rebound; there
     * is no diffing or per-item notification.
     */
    fun updateData(highlights: ArrayList<MatchHighlight>) {
        this.highlights = highlights
        notifyDataSetChanged()
    }

    /**
     * Ids are plain positions, so an item's id changes whenever the list shifts.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position gets its own view type, so a holder is only reused for the same position;
     * onCreateViewHolder ignores viewType and always inflates the same layout.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val llMatchHighlightRow = itemView.findViewById<LinearLayout>(R.id.llMatchHighlightRow)
        private val llMatchHighlightHomePlayers = itemView.findViewById<LinearLayout>(R.id.llMatchHighlightHomePlayers)
        private val tvMatchHighlightHomePlayer1 = itemView.findViewById<TextView>(R.id.tvMatchHighlightHomePlayer1)
        private val tvMatchHighlightHomePlayer2 = itemView.findViewById<TextView>(R.id.tvMatchHighlightHomePlayer2)
        private val ivMatchHighlightHomeImage = itemView.findViewById<ImageView>(R.id.ivMatchHighlightHomeImage)
        private val tvMatchHighlightMinute = itemView.findViewById<TextView>(R.id.tvMatchHighlightMinute)

        private val llMatchHighlightAwayPlayers = itemView.findViewById<LinearLayout>(R.id.llMatchHighlightAwayPlayers)
        private val tvMatchHighlightAwayPlayer1 = itemView.findViewById<TextView>(R.id.tvMatchHighlightAwayPlayer1)
        private val tvMatchHighlightAwayPlayer2 = itemView.findViewById<TextView>(R.id.tvMatchHighlightAwayPlayer2)
        private val ivMatchHighlightAwayImage = itemView.findViewById<ImageView>(R.id.ivMatchHighlightAwayImage)

        fun bind(highlight: MatchHighlight, position: Int) {
            val context = itemView.context

            // Only even positions (0, 2, 4, …) get the palette04 background; nothing here resets
            // the background on odd rows.
            if (position % 2 == 0) {
                llMatchHighlightRow.background = ContextCompat.getDrawable(context, R.color.palette04)
            }
            // Appends an apostrophe to the minute, so minute 45 shows as 45'.
            tvMatchHighlightMinute.text = "${highlight.minute}'"

            // An unmapped id yields 0, which matches no branch of either when below, so the player
            // texts and icon keep their earlier contents while the side visibility still switches.
            val typeEvent = getTypeEvent(highlight.eventId)

            // Only the exact string "local" puts the event on the home side; any other value falls
            // to the away branch.
            if (highlight.teamEvent == "local") {
                // Both sides are toggled on every bind so a rebound row never shows views from the
                // opposite side.
                llMatchHighlightAwayPlayers.visibility = View.GONE
                ivMatchHighlightAwayImage.visibility = View.GONE

                llMatchHighlightHomePlayers.visibility = View.VISIBLE
                ivMatchHighlightHomeImage.visibility = View.VISIBLE
                when (typeEvent) {
                    GOAL_EVENT -> {
                        tvMatchHighlightHomePlayer1.text = highlight.player
                        // Single-player events hide the second line, while substitution shows it
                        // again, so each branch sets that visibility explicitly.
                        tvMatchHighlightHomePlayer2.visibility = View.GONE
                        ivMatchHighlightHomeImage.background = ContextCompat.getDrawable(context, R.drawable.soccer_ball)
                    }
                    SUBSTITUTION_EVENT -> {
                        // Substitution puts playerIn on the first line and playerOut on the
                        // second.
                        tvMatchHighlightHomePlayer1.text = highlight.playerIn
                        tvMatchHighlightHomePlayer2.text = highlight.playerOut
                        tvMatchHighlightHomePlayer2.visibility = View.VISIBLE
                        ivMatchHighlightHomeImage.background = ContextCompat.getDrawable(context, R.drawable.substitution)
                    }
                    YELLOW_CARD_EVENT -> {
                        tvMatchHighlightHomePlayer1.text = highlight.player
                        tvMatchHighlightHomePlayer2.visibility = View.GONE
                        ivMatchHighlightHomeImage.background = ContextCompat.getDrawable(context, R.drawable.yellow_card)
                    }
                    RED_CARD_EVENT -> {
                        tvMatchHighlightHomePlayer1.text = highlight.player
                        tvMatchHighlightHomePlayer2.visibility = View.GONE
                        ivMatchHighlightHomeImage.background = ContextCompat.getDrawable(context, R.drawable.red_card)
                    }
                }
            } else {
                // Mirror of the home branch, using the away views and the util show and hide
                // helpers.
                llMatchHighlightAwayPlayers.show()
                ivMatchHighlightAwayImage.show()

                llMatchHighlightHomePlayers.hide()
                ivMatchHighlightHomeImage.hide()

                when (typeEvent) {
                    GOAL_EVENT -> {
                        tvMatchHighlightAwayPlayer1.text = highlight.player
                        tvMatchHighlightAwayPlayer2.visibility = View.GONE
                        ivMatchHighlightAwayImage.background = ContextCompat.getDrawable(context, R.drawable.soccer_ball)
                    }
                    SUBSTITUTION_EVENT -> {
                        tvMatchHighlightAwayPlayer1.text = highlight.playerIn
                        tvMatchHighlightAwayPlayer2.text = highlight.playerOut
                        tvMatchHighlightAwayPlayer2.visibility = View.VISIBLE
                        ivMatchHighlightAwayImage.background = ContextCompat.getDrawable(context, R.drawable.substitution)
                    }
                    YELLOW_CARD_EVENT -> {
                        tvMatchHighlightAwayPlayer1.text = highlight.player
                        tvMatchHighlightAwayPlayer2.visibility = View.GONE
                        ivMatchHighlightAwayImage.background = ContextCompat.getDrawable(context, R.drawable.yellow_card)
                    }
                    RED_CARD_EVENT -> {
                        tvMatchHighlightAwayPlayer1.text = highlight.player
                        tvMatchHighlightAwayPlayer2.visibility = View.GONE
                        ivMatchHighlightAwayImage.background = ContextCompat.getDrawable(context, R.drawable.red_card)
                    }
                }
            }
        }

        /**
         * Maps a raw eventId to a local type. Ids 6, 7 and 8 all count as a goal, while 9, 10 and
         * 11 each map to one type of their own. Anything else returns 0. For example, eventId 7
         * gives GOAL_EVENT, which bind shows with the soccer_ball icon.
         */
        private fun getTypeEvent(eventId: Int): Int {
            return when (eventId) {
                6, 7, 8 -> GOAL_EVENT
                9 -> SUBSTITUTION_EVENT
                10 -> YELLOW_CARD_EVENT
                11 -> RED_CARD_EVENT
                else -> 0
            }
        }
    }
}
