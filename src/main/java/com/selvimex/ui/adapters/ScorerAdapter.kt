/*
 * Shows a top-scorers list in which Scorer rows and banner AdView entries share one untyped list.
 * getItemViewType picks the row kind by checking whether an entry is an AdView, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder casts both the holder and the item to that
 * kind before binding. updateData replaces the whole list and redraws every row. Each bind also
 * attaches a fade-in animation to the row.
 */
package com.selvimex.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdView
import com.selvimex.R
import com.selvimex.models.Scorer

/**
 * Any view type other than VIEW_TYPE_SCORER_ITEM makes onCreateViewHolder inflate the ad layout.
 */
private const val VIEW_TYPE_AD = 2
private const val VIEW_TYPE_SCORER_ITEM = 1

class ScorerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Entries must be Scorer or AdView: anything that is not an AdView is typed as a scorer row
     * and then cast to Scorer on bind.
     */
    private var scorers: ArrayList<Any> = ArrayList()

    class ScorerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val llScorer: LinearLayout = itemView.findViewById(R.id.llScorer)
        // Captured once at creation so that a recycled holder shaded for an even position can be
        // put back to the layout's own background for an odd one.
        private val defaultBackground = llScorer.background
        private val tvScorerItemPosition: TextView = itemView.findViewById(R.id.tvScorerItemPosition)
        private val ivScorerItemTeamLogo: ImageView = itemView.findViewById(R.id.ivScorerItemTeamLogo)
        private val tvScorerItemPlayerName: TextView = itemView.findViewById(R.id.tvScorerItemPlayerName)
        private val tvScorerItemPlayerTeam: TextView = itemView.findViewById(R.id.tvScorerItemPlayerTeam)
        private val tvScorerItemGoals: TextView = itemView.findViewById(R.id.tvScorerItemGoals)
        private val tvScorerItemMinutes: TextView = itemView.findViewById(R.id.tvScorerItemMinutes)

        fun bind(scorer: Scorer) {
            val context = itemView.context

            tvScorerItemPosition.text = scorer.position.toString()
            tvScorerItemPlayerName.text = scorer.player
            tvScorerItemPlayerTeam.text = scorer.team
            tvScorerItemGoals.text = scorer.goals.toString()
            tvScorerItemMinutes.text = scorer.minutes.toString()

            Glide.with(context).load(scorer.teamLogo).into(ivScorerItemTeamLogo)

            // Striping follows the scorer's own position value, not the adapter row, so ads placed
            // between rows do not shift the shading. Even values get palette04, odd ones the
            // layout's background.
            if (scorer.position % 2 == 0) {
                llScorer.background = ContextCompat.getDrawable(context, R.color.palette04)
            } else {
                llScorer.background = defaultBackground
            }
        }
    }

    class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val cvBannerAd = itemView.findViewById<CardView>(R.id.cvBannerAd)

        fun bind(adView: AdView) {
            // A recycled card may still hold the ad from its previous row, so it is emptied before
            // the new ad goes in.
            if (cvBannerAd.childCount > 0) {
                cvBannerAd.removeAllViews()
            }

            // An ad view can only have one parent, so detach it before re-adding
            if (adView.parent != null) {
                val parent = adView.parent as ViewGroup
                parent.removeView(adView)
            }

            cvBannerAd.addView(adView)
        }
    }

    /**
     * Only VIEW_TYPE_SCORER_ITEM gets the scorer layout; every other type, in practice
     * VIEW_TYPE_AD, gets the banner card.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_SCORER_ITEM -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_scorer, parent, false)
                ScorerViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_banner_ad, parent, false)
                AdViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return scorers.size
    }

    /**
     * For example, a list of [Scorer, Scorer, AdView] yields types 1, 1, 2, so the third row gets
     * an AdViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return if (scorers[position] is AdView) {
            VIEW_TYPE_AD
        } else {
            VIEW_TYPE_SCORER_ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val context = holder.itemView.context

        // A newly loaded fade animation is attached on every bind, including rebinds of rows that
        // are already on screen.
        val fadeDownAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_from_down)
        holder.itemView.animation = fadeDownAnimation

        val item = scorers[position]

        // Switches on the holder's type rather than re-checking the item; both come from
        // getItemViewType for this same position, so the casts match.
        when(holder.itemViewType) {
            VIEW_TYPE_SCORER_ITEM -> {
                val scorerViewHolder = holder as ScorerViewHolder
                scorerViewHolder.bind(item as Scorer)
            }
            VIEW_TYPE_AD -> {
                val adViewHolder = holder as AdViewHolder
                adViewHolder.bind(item as AdView)
            }
        }
    }

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to it show up on
     * rebinds without a notification.
     */
    fun updateData(scorers: ArrayList<Any>) {
        this.scorers = scorers
        notifyDataSetChanged()
    }

    /**
     * The id is the row index, so it identifies a slot rather than a particular scorer or ad.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

}
