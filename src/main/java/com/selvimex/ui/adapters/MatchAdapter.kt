/*
 * Shows a day-grouped match list in a RecyclerView built from one mixed list, where MatchDate
 * entries become date headers and Match entries become clickable match rows. getItemViewType
 * checks each entry's class, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * casts both the holder and the item back to that type before binding. Match rows show either a
 * kickoff hour or a score depending on the status string. They also load both team logos with
 * Glide, drop the margins on the last row, and report clicks to the MatchListener passed in at
 * construction.
 */
package com.selvimex.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.selvimex.R
import com.selvimex.models.Match
import com.selvimex.models.MatchDate
import com.selvimex.ui.listeners.MatchListener
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * View types returned by getItemViewType; only the match type is decided by a class check, and
 * every other entry counts as a header.
 */
private const val VIEW_TYPE_HEADER_ITEM = 1
private const val VIEW_TYPE_MATCH_ITEM = 2

class MatchAdapter(
    private val matchListener: MatchListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds MatchDate and Match entries interleaved in display order; any other entry type is
     * reported as a header and then fails the MatchDate cast in onBindViewHolder.
     */
    private var matches: ArrayList<Any> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Any viewType other than the header type, including VIEW_TYPE_MATCH_ITEM, gets a
            // match row.
            VIEW_TYPE_HEADER_ITEM -> HeaderViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_calendar_header, parent, false)
            )
            else -> MatchViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_match_row, parent, false)
            )
        }
    }

    override fun getItemCount() = matches.size

    override fun getItemViewType(position: Int): Int {
        // Any entry that is not a Match, whether a MatchDate or not, is reported as a header.
        return when (matches[position]) {
            is Match -> VIEW_TYPE_MATCH_ITEM
            else -> VIEW_TYPE_HEADER_ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = matches[position]

        // holder.itemViewType was set from getItemViewType for this position, so the casts below
        // line up with the holder onCreateViewHolder built.
        when (holder.itemViewType) {
            VIEW_TYPE_HEADER_ITEM -> {
                val headerHolder = holder as HeaderViewHolder
                headerHolder.bind(item as MatchDate)
            }
            VIEW_TYPE_MATCH_ITEM -> {
                val matchHolder = holder as MatchViewHolder
                // itemCount is passed so the holder can tell whether it is drawing the final row.
                matchHolder.bind(item as Match, position, itemCount, matchListener)
            }
        }
    }

    /**
     * Keeps the given list reference and rebinds everything; the caller must already have placed
     * each header before its matches.
     */
    fun updateData(matches: ArrayList<Any>) {
        this.matches = matches
        notifyDataSetChanged()
    }

    /**
     * Position-based ids, not tied to any match.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvCalendarHeaderTitle = itemView.findViewById<TextView>(R.id.tvCalendarHeaderTitle)

        fun bind(matchDate: MatchDate) {
            // Convertir la fecha de "yyyy-MM-dd" a "MMM d, yyyy"
            try {
                val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                // The month abbreviation follows the device's default locale.
                val outputFormat = SimpleDateFormat("MMM d, yyyy", Locale.getDefault())
                // parse throws on text that does not fit yyyy-MM-dd, which lands in the catch
                // below; a null result leaves the header text unchanged.
                val date = inputFormat.parse(matchDate.date)
                if (date != null) {
                    tvCalendarHeaderTitle.text = outputFormat.format(date)
                }
            } catch (e: Exception) {
                // Si hay error, mostrar la fecha original
                tvCalendarHeaderTitle.text = matchDate.date
            }
        }
    }

    class MatchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvMatchRowHomeTeamName = itemView.findViewById<TextView>(R.id.tvMatchRowHomeTeamName)
        private val tvMatchRowHomeTeamLogo = itemView.findViewById<ImageView>(R.id.tvMatchRowHomeTeamLogo)
        private val tvMatchRowHomeTeamGoals = itemView.findViewById<TextView>(R.id.tvMatchRowHomeTeamGoals)
        private val tvMatchRowAwayTeamName = itemView.findViewById<TextView>(R.id.tvMatchRowAwayTeamName)
        private val tvMatchRowAwayTeamLogo = itemView.findViewById<ImageView>(R.id.tvMatchRowAwayTeamLogo)
        private val tvMatchRowAwayTeamGoals = itemView.findViewById<TextView>(R.id.tvMatchRowAwayTeamGoals)
        private val tvMatchRowHour = itemView.findViewById<TextView>(R.id.tvMatchRowHour)
        private val llMainMatchRow = itemView.findViewById<LinearLayout>(R.id.llMainMatchRow)
        private val llMatchRowHour = itemView.findViewById<LinearLayout>(R.id.llMatchRowHour)
        private val llMatchRowResult = itemView.findViewById<LinearLayout>(R.id.llMatchRowResult)
        private val ivMatchRowLive = itemView.findViewById<ImageView>(R.id.ivMatchRowLive)
        /**
         * Captured at construction, before bind can swap in new params, so rows that are not last
         * can get the inflated layout's params back.
         */
        private val defaultRowLayoutParams = llMainMatchRow.layoutParams

        fun bind(match: Match, position: Int, itemCount: Int, matchListener: MatchListener) {
            val context = itemView.context

            // Status is compared as a string: "1" shows the hour block and hides the result, every
            // other value shows the result, and only "2" also shows ivMatchRowLive.
            if (match.status != "1") { // not pendent match
                llMatchRowHour.visibility = View.GONE
                llMatchRowResult.visibility = View.VISIBLE

                if(match.status == "2") {
                    ivMatchRowLive.visibility = View.VISIBLE
                } else {
                    ivMatchRowLive.visibility = View.GONE
                }
            } else {
                llMatchRowHour.visibility = View.VISIBLE
                llMatchRowResult.visibility = View.GONE
            }

            tvMatchRowHomeTeamName.text = match.homeTeamName
            // Goals and hour are filled in whatever the status, so only the block visibility above
            // decides which of them the user sees.
            tvMatchRowHomeTeamGoals.text = "${match.homeTeamGoals}"
            tvMatchRowAwayTeamName.text = match.awayTeamName
            tvMatchRowAwayTeamGoals.text = "${match.awayTeamGoals}"
            tvMatchRowHour.text = match.hour

            // Glide ties each load to the view's context, and a new load into the same ImageView
            // replaces any load started by an earlier bind.
            Glide.with(context).load(match.homeTeamLogo).into(tvMatchRowHomeTeamLogo)
            Glide.with(context).load(match.awayTeamLogo).into(tvMatchRowAwayTeamLogo)

            // Only the final position gets fresh full-width, wrap-height params with zero margins;
            // with 10 items that is position 9, since 9 + 1 == 10.
            if (position + 1 == itemCount) {
                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, // ancho
                    LinearLayout.LayoutParams.WRAP_CONTENT  // alto
                )
                layoutParams.setMargins(0, 0, 0, 0) // izquierda, arriba, derecha, abajo

                llMainMatchRow.layoutParams = layoutParams
            } else {
                // Other rows keep the layout's margins, also in a holder that showed the last row.
                llMainMatchRow.layoutParams = defaultRowLayoutParams
            }

            // The listener is replaced on every bind so a click reports the current match and the
            // position it was bound at; that position is not refreshed if items move without a
            // rebind.
            llMainMatchRow.setOnClickListener{ _ ->
                matchListener.onMatchClicked(match, position)
            }
        }
    }
}
