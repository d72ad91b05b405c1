/*
 * Feeds a RecyclerView with a mixed list of Competition and ExternalCompetition objects, each
 * shown as a row with its name and league name. getItemViewType sorts each item by its runtime
 * class into one of two view types, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder casts the holder and the item back and passes them, with the listener given to
 * the constructor, to that holder's bind. Rows are striped by position, and a tap reports the item
 * and its position to the listener.
 */
package com.selvimex.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.selvimex.R
import com.selvimex.models.Competition
import com.selvimex.models.ExternalCompetition
import com.selvimex.ui.listeners.CompetitionListener
import com.selvimex.ui.listeners.ExternalCompetitionListener

/**
 * View type codes that getItemViewType returns and that onCreateViewHolder and onBindViewHolder
 * switch on, so all three must agree.
 */
private const val VIEW_TYPE_COMPETITION_ITEM = 1
private const val VIEW_TYPE_EXTERNAL_COMPETITION_ITEM = 2

class CompetitionAdapter(
        private val competitionListener: CompetitionListener,
        private val externalCompetitionListener: ExternalCompetitionListener

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Must hold only Competition or ExternalCompetition objects, because onBindViewHolder casts
     * each item to the class its view type stands for.
     */
    private var items: ArrayList<Any> = arrayListOf()

    override fun getItemCount(): Int = items.size

    /**
     * For example, an ExternalCompetition at position 4 gives 2 and a Competition gives 1; any
     * other class falls back to 1.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is Competition -> VIEW_TYPE_COMPETITION_ITEM
            is ExternalCompetition -> VIEW_TYPE_EXTERNAL_COMPETITION_ITEM
            else -> VIEW_TYPE_COMPETITION_ITEM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return when (viewType) {
            VIEW_TYPE_COMPETITION_ITEM -> CompetitionViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                            R.layout.item_competition_with_league,
                            parent,
                            false
                    )
            )
            VIEW_TYPE_EXTERNAL_COMPETITION_ITEM -> ExternalCompetitionViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                            R.layout.item_external_competition_with_league,
                            parent,
                            false
                    )
            )
            else -> CompetitionViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                            R.layout.item_competition_with_league,
                            parent,
                            false
                    )
            )
        }
    }

    /**
     * RecyclerView sets holder.itemViewType from getItemViewType when it creates the holder, so
     * the holder and item casts match while the item at this position keeps the same class.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        when (holder.itemViewType) {
            VIEW_TYPE_COMPETITION_ITEM -> (holder as CompetitionViewHolder).bind(
                    item as Competition,
                    position,
                    competitionListener
            )
            VIEW_TYPE_EXTERNAL_COMPETITION_ITEM -> (holder as ExternalCompetitionViewHolder).bind(
                    item as ExternalCompetition,
                    position,
                    externalCompetitionListener
            )
        }
    }

    /**
     * Keeps the caller's list itself rather than a copy and redraws every row; later changes to
     * that list show only after another notify call.
     */
    fun updateData(items: ArrayList<Any>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * Ids are plain positions, so an id follows the slot in the list, not the item in it.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    class CompetitionViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val llCompetitionWithLeagueItem = itemView.findViewById<LinearLayout>(R.id.llCompetitionWithLeagueItem)
        private val tvCompetitionName = itemView.findViewById<TextView>(R.id.tvCompetitionName)
        private val tvCompetitionLeagueName = itemView.findViewById<TextView>(R.id.tvCompetitionLeagueName)
        // Read once when the holder is created, before bind changes it, so an even row on a
        // recycled holder gets the layout's own background back.
        private val defaultBackground = llCompetitionWithLeagueItem.background

        fun bind(competition: Competition, position: Int, competitionListener: CompetitionListener) {

            tvCompetitionLeagueName.text = competition.leagueName
            tvCompetitionName.text = competition.name

            // Set again on each bind, so a recycled holder reports the item and position it was
            // last bound to.
            llCompetitionWithLeagueItem.setOnClickListener {
                competitionListener.onCompetitionClicked(competition, position)
            }

            // Odd positions (1, 3, 5 …) get the palette04 background, giving striped rows; even
            // ones get the layout's background back.
            if(position % 2 != 0) {
                llCompetitionWithLeagueItem.background = ContextCompat.getDrawable(itemView.context, R.color.palette04)
            } else {
                llCompetitionWithLeagueItem.background = defaultBackground
            }
        }
    }

    class ExternalCompetitionViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val llExternalCompetitionWithLeagueItem = itemView.findViewById<LinearLayout>(R.id.llExternalCompetitionWithLeagueItem)
        private val tvExternalCompetitionName = itemView.findViewById<TextView>(R.id.tvExternalCompetitionName)
        private val tvExternalCompetitionLeagueName = itemView.findViewById<TextView>(R.id.tvExternalCompetitionLeagueName)
        private val defaultBackground = llExternalCompetitionWithLeagueItem.background

        fun bind(externalCompetition: ExternalCompetition, position: Int, externalCompetitionListener: ExternalCompetitionListener) {

            tvExternalCompetitionLeagueName.text = externalCompetition.leagueName
            tvExternalCompetitionName.text = externalCompetition.name

            llExternalCompetitionWithLeagueItem.setOnClickListener {
                externalCompetitionListener.onExternalCompetitionClicked(externalCompetition, position)
            }

            // Uses the same striping as the Competition rows: position 5 gives 5 % 2 = 1 and the
            // palette04 colour.
            if(position % 2 != 0) {
                llExternalCompetitionWithLeagueItem.background = ContextCompat.getDrawable(itemView.context, R.color.palette04)
            } else {
                llExternalCompetitionWithLeagueItem.background = defaultBackground
            }
        }
    }

    /**
     * Places a shared AdView inside its cvBannerAd card; the card is emptied first, so after bind
     * it holds only the ad.
     */
    class AdViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val cvBannerAd = itemView.findViewById<CardView>(R.id.cvBannerAd)

        fun bind(adView: AdView) {

            if (cvBannerAd.childCount > 0) {
                cvBannerAd.removeAllViews()
            }

            // The ad may still sit in the card of another holder, so it is detached from it.
            if (adView.parent != null) {
                (adView.parent as ViewGroup).removeView(adView)
            }

            // addView errors are caught and only their message is printed, so a failed insert
            // leaves the card empty instead of ending the bind with an exception.
            try {
                cvBannerAd.addView(adView)
            } catch (e: Exception) {
                System.out.print(e.message)
            }
        }
    }

}
