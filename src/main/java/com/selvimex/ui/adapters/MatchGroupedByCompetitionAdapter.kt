/*
 * Shows one flat list that mixes competition headers, match-date headers, match rows, competition
 * footers and banner ads in a RecyclerView. getItemViewType picks a view type from each element's
 * runtime class, onCreateViewHolder inflates the layout for that type, and onBindViewHolder casts
 * the holder and the element back and calls that holder's bind. The order of the elements in the
 * list passed to updateData is what puts matches under their header and footer on screen. Clicks
 * on headers, match rows and footers go to the three constructor listeners, together with the item
 * and its adapter position.
 */
package com.selvimex.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdView
import com.selvimex.R
import com.selvimex.models.Competition
import com.selvimex.models.CompetitionFooter
import com.selvimex.models.Match
import com.selvimex.models.MatchDate
import com.selvimex.ui.listeners.CompetitionFooterListener
import com.selvimex.ui.listeners.CompetitionListener
import com.selvimex.ui.listeners.MatchListener
import java.text.SimpleDateFormat
import java.util.Date

/**
 * These five values must match between getItemViewType, onCreateViewHolder and onBindViewHolder;
 * they only need to differ from each other.
 */
private const val VIEW_TYPE_COMPETITION_ITEM = 1
private const val VIEW_TYPE_MATCH_DATE_ITEM = 2
private const val VIEW_TYPE_MATCH_ITEM = 3
private const val VIEW_TYPE_FOOTER_ITEM = 4
private const val VIEW_TYPE_AD_ITEM = 5

class MatchGroupedByCompetitionAdapter(
    private val matchListener: MatchListener,
    private val competitionListener: CompetitionListener,
    private val competitionFooterListener: CompetitionFooterListener) :

    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Any element that is not a Competition, MatchDate, Match or CompetitionFooter is typed as an
     * ad and cast to AdView when bound, so those five classes are the only ones the list can hold.
     */
    private var items = ArrayList<Any>()

    /**
     * Each layout is inflated with attachToRoot false, because the RecyclerView attaches the
     * returned view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return when (viewType) {

            VIEW_TYPE_COMPETITION_ITEM -> CompetitionViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_competition_with_league_header, parent, false)
            )

            VIEW_TYPE_MATCH_DATE_ITEM -> MatchDateViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_calendar_header, parent, false)
            )

            VIEW_TYPE_MATCH_ITEM -> MatchViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_match_row, parent, false)
            )

            VIEW_TYPE_FOOTER_ITEM -> FooterViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_competition_with_league_footer, parent, false)
            )
            // getItemViewType only returns 1 to 5, so the else branch below falls back to the ad
            // layout for any other value.
            VIEW_TYPE_AD_ITEM -> AdViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_banner_ad, parent, false)
            )
            else -> AdViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_banner_ad, parent, false)
            )

        }

    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The views are looked up once, when the holder is created, and reused on every later bind.
     */
    class CompetitionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val llMatchesGroupedByCompetition: LinearLayout = itemView.findViewById(R.id.llMatchesGroupedByCompetition)
        private val tvCompetitionHeaderCName: TextView = itemView.findViewById(R.id.tvCompetitionHeaderCName)
        private val tvCompetitionHeaderLeagueName: TextView = itemView.findViewById(R.id.tvCompetitionHeaderLeagueName)

        fun bind(competition: Competition, position: Int, competitionListener: CompetitionListener) = with(itemView) {

            tvCompetitionHeaderLeagueName.text = competition.leagueName
            tvCompetitionHeaderCName.text = competition.name
            // Every bind replaces the listener, so a recycled header reports the competition and
            // position it was last bound to.
            llMatchesGroupedByCompetition.setOnClickListener { competitionListener.onCompetitionClicked(competition, position) }

        }

    }

    class MatchDateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvCalendarHeaderTitle: TextView = itemView.findViewById(R.id.tvCalendarHeaderTitle)

        fun bind(matchDate: MatchDate) = with(itemView) {

            try {

                // Input and output formats are created on each bind. The text is rebuilt as an
                // abbreviated month name, the day without a leading zero, and the year, using the
                // device's default locale.
                val inputFormat = SimpleDateFormat("yyyy-MM-dd")
                val outputFormat = SimpleDateFormat("MMM d, yyyy")
                // If the text does not fit the input pattern, parse throws and the catch below
                // shows the text unchanged.
                val date: Date = inputFormat.parse(matchDate.date)
                tvCalendarHeaderTitle.text = outputFormat.format(date)

            } catch (e: Exception) {

                // Unparseable date: show the raw value
                tvCalendarHeaderTitle.text = matchDate.date

            }

        }

    }

    class MatchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvMatchRowHomeTeamName: TextView = itemView.findViewById(R.id.tvMatchRowHomeTeamName)
        private val tvMatchRowHomeTeamLogo: ImageView = itemView.findViewById(R.id.tvMatchRowHomeTeamLogo)
        private val tvMatchRowHomeTeamGoals: TextView = itemView.findViewById(R.id.tvMatchRowHomeTeamGoals)
        private val tvMatchRowAwayTeamName: TextView = itemView.findViewById(R.id.tvMatchRowAwayTeamName)
        private val tvMatchRowAwayTeamLogo: ImageView = itemView.findViewById(R.id.tvMatchRowAwayTeamLogo)
        private val tvMatchRowAwayTeamGoals: TextView = itemView.findViewById(R.id.tvMatchRowAwayTeamGoals)
        private val tvMatchRowHour:TextView = itemView.findViewById(R.id.tvMatchRowHour)
        private val llMainMatchRow:LinearLayout = itemView.findViewById(R.id.llMainMatchRow)
        private val llMatchRowHour: LinearLayout = itemView.findViewById(R.id.llMatchRowHour)
        private val llMatchRowResult: LinearLayout = itemView.findViewById(R.id.llMatchRowResult)
        private val ivMatchRowLive: ImageView = itemView.findViewById(R.id.ivMatchRowLive)
        /**
         * The layout's own params are kept here so that a holder that once showed the final row
         * can restore them when it is bound to a row in the middle of the list.
         */
        private val defaultRowLayoutParams = llMainMatchRow.layoutParams

        fun bind(match: Match,position: Int, itemCount: Int, matchListener: MatchListener) = with(itemView) {

            // Status "1" shows the kick-off hour, anything else the result; "2" also marks the match as live
            if (match.status != "1")
            {
                // Both branches set the hour and result blocks, so a recycled row never keeps the
                // layout of the match it showed before.
                llMatchRowHour.visibility = View.GONE
                llMatchRowResult.visibility = View.VISIBLE

                if (match.status == "2") {
                    ivMatchRowLive.visibility = View.VISIBLE
                }else {
                    ivMatchRowLive.visibility = View.GONE
                }

            } else {
                llMatchRowHour.visibility = View.VISIBLE
                llMatchRowResult.visibility = View.GONE
            }

                tvMatchRowHomeTeamName.text = match.homeTeamName
                // Goals and hour are always filled in, even for the block that is hidden.
                tvMatchRowHomeTeamGoals.text = match.homeTeamGoals.toString()
                tvMatchRowAwayTeamName.text = match.awayTeamName
                tvMatchRowAwayTeamGoals.text = match.awayTeamGoals.toString()
                tvMatchRowHour.text = match.hour

                // Glide loads each logo asynchronously. Calling into() on an ImageView that is
                // being reused clears the earlier request for that view, so a recycled row does
                // not get the logo of its previous match.
                Glide.with(itemView.context)
                    .load(match.homeTeamLogo)
                    .into(tvMatchRowHomeTeamLogo)

                Glide.with(itemView.context)
                    .load(match.awayTeamLogo)
                    .into(tvMatchRowAwayTeamLogo)


                // Only the final row of the whole list gets zero margins, e.g. with 10 items only
                // position 9, not the last match of each competition. Other rows keep the
                // layout's margins, also in a holder that showed the final row before.
                if(position + 1 == itemCount){
                    // The replacement params are full width and wrap their content, with all four
                    // margins set to zero.
                    val lp = LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    lp.setMargins(0, 0, 0, 0)
                    llMainMatchRow.layoutParams = lp
                } else {
                    llMainMatchRow.layoutParams = defaultRowLayoutParams
                }

                llMainMatchRow.setOnClickListener {
                    // The position passed here is the one the row was bound at; updateData rebinds
                    // every row, which keeps it current.
                    matchListener.onMatchClicked(match,position)
                }

        }

    }

    class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private  val llMatchesGroupedByCompetitionFooter: LinearLayout = itemView.findViewById(R.id.llMatchesGroupedByCompetitionFooter)
        private val tvCompetitionFooter: TextView = itemView.findViewById(R.id.tvCompetitionFooter)

        fun bind(competitionFooter: CompetitionFooter,position: Int, competitionFooterListener: CompetitionFooterListener) = with(itemView) {

            tvCompetitionFooter.text = competitionFooter.description
            llMatchesGroupedByCompetitionFooter.setOnClickListener { competitionFooterListener.onCompetitionFooterClicked(competitionFooter, position) }

        }

    }

    /**
     * The card hosts an AdView that is created elsewhere and handed in as a list element.
     */
    class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val cvBannerAd: CardView = itemView.findViewById(R.id.cvBannerAd)

        fun bind(adView: AdView) = with(itemView) {

            // This clears an ad left in the card from this holder's earlier bind before the new
            // one is added.
            if(cvBannerAd.childCount > 0) {
                cvBannerAd.removeAllViews()
            }

            // The ad may still sit in the card of another holder, so it is detached from it.
            if(adView.parent != null)(adView.parent as ViewGroup).removeView(adView)

            // addView throws if the view still has a parent. In that case only the message is
            // printed, and the card stays empty.
            try {
                cvBannerAd.addView(adView)
            } catch (e: Exception) {
                System.out.print(e.message)
            }

        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val item = items[position]

        // holder.itemViewType is the value getItemViewType returned when the holder was created,
        // so each cast below relies on that pairing.
        when (holder.itemViewType) {

            VIEW_TYPE_COMPETITION_ITEM -> (holder as CompetitionViewHolder).bind(item as Competition, position, competitionListener)

            VIEW_TYPE_MATCH_DATE_ITEM -> (holder as MatchDateViewHolder).bind(item as MatchDate)

            // itemCount is the size of the whole list, for example 10, which lets the match row
            // see that position 9 is the final row.
            VIEW_TYPE_MATCH_ITEM -> (holder as MatchViewHolder).bind(item as Match,position,itemCount,matchListener)

            VIEW_TYPE_FOOTER_ITEM -> (holder as FooterViewHolder).bind(item as CompetitionFooter, position, competitionFooterListener)

            VIEW_TYPE_AD_ITEM -> (holder as AdViewHolder).bind(item as AdView)

        }

    }

    override fun getItemViewType(position: Int): Int {

        // The checks run from top to bottom, and any class not listed here falls through to the ad
        // type.
        return when(items[position]) {

            is Competition -> VIEW_TYPE_COMPETITION_ITEM
            is MatchDate -> VIEW_TYPE_MATCH_DATE_ITEM
            is Match -> VIEW_TYPE_MATCH_ITEM
            is CompetitionFooter -> VIEW_TYPE_FOOTER_ITEM
            else -> VIEW_TYPE_AD_ITEM

        }

    }

    fun updateData(items: ArrayList<Any>) {
        // The caller's list object is stored as it is, not copied, so later changes the caller
        // makes to it appear only after another notify.
        this.items = items
        // This rebinds every visible row. That also resets the final-row margins when the list
        // grows or shrinks.
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        // The ID is the position, so the ID of an item changes whenever the item moves in the
        // list.
        return position.toLong()
    }

}
