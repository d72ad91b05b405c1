/*
 * Shows a mixed feed of match events and banner ads in a RecyclerView, picking one of five row
 * layouts for each entry. getItemViewType inspects each list entry, onCreateViewHolder inflates
 * the layout for that type, and onBindViewHolder casts the entry back and hands it to the matching
 * holder's bind. All three read the same events list, which updateData replaces in whole before
 * making every row rebind. The view-type codes and the MatchEvent eventId codes are separate sets
 * of numbers, and getItemViewType translates between them.
 */
package com.selvimex.ui.adapters

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ViewTarget
import com.google.android.gms.ads.AdView
import com.selvimex.R
import com.selvimex.models.MatchEvent

/**
 * These are RecyclerView view-type codes, not eventId values; getItemViewType maps eventIds onto
 * them, so these codes only need to differ from each other.
 */
private const val EVENT_COMMENT = 1
private const val EVENT_GOAL = 2
private const val EVENT_SUBSTITUTION = 3
private const val EVENT_CARD = 4
private const val VIEW_TYPE_AD = 10

class MatchEventAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds AdView and MatchEvent entries in display order; any other type would reach a
     * MatchEvent cast in onBindViewHolder, so callers must put only these two types in it.
     */
    private var events: ArrayList<Any> = arrayListOf()

    /**
     * Each branch inflates its layout without attaching it to parent, because RecyclerView
     * attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            EVENT_COMMENT -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_match_event_comment, parent, false)
                return EventCommentViewHolder(itemView)
            }

            EVENT_GOAL -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_match_event_goal, parent, false)
                return EventGoalViewHolder(itemView)
            }

            EVENT_SUBSTITUTION -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_match_event_substitution, parent, false)
                return EventSubstitutionViewHolder(itemView)
            }

            EVENT_CARD -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_match_event_card, parent, false)
                return EventCardViewHolder(itemView)
            }

            VIEW_TYPE_AD -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_banner_ad, parent, false)
                return AdViewHolder(itemView)
            }

            else -> {
                // Unknown view types fall back to the comment layout, which matches the fallback
                // in onBindViewHolder that binds them as comments.
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_match_event_comment, parent, false)
                return EventCommentViewHolder(itemView)
            }
        }
    }

    override fun getItemCount(): Int {
        return events.size
    }

    /**
     * Ads are tested first, then the MatchEvent eventId decides the layout; for example eventId 10
     * yields EVENT_CARD (4), not VIEW_TYPE_AD, even though both numbers are 10, because only the
     * AdView check returns the ad type.
     */
    override fun getItemViewType(position: Int): Int {
        if (events[position] is AdView) {
            return VIEW_TYPE_AD
        }

        if (events[position] is MatchEvent) {
            when ((events[position] as MatchEvent).eventId) {
                6, 7, 8 -> return EVENT_GOAL

                9 -> return EVENT_SUBSTITUTION

                10, 11 -> return EVENT_CARD
            }
        }
        // Any MatchEvent whose eventId is outside 6 to 11, such as 1 or 12, is drawn as a plain
        // comment row.
        return EVENT_COMMENT
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder.itemView) {
            // A new fade animation is attached on every bind, so rows that are recycled and
            // rebound while scrolling animate again.
            animation = AnimationUtils.loadAnimation(context, R.anim.fade_from_down)
        }
        val event = events[position]
        // Dispatches on the holder's own view type, which RecyclerView took from getItemViewType
        // for this position, so each cast below matches the holder that onCreateViewHolder built.
        when (holder.itemViewType) {
            VIEW_TYPE_AD -> {
                val adViewHolder = holder as AdViewHolder
                adViewHolder.bind(event as AdView)
            }

            EVENT_CARD -> {
                val eventCardViewHolder = holder as EventCardViewHolder
                eventCardViewHolder.bind(event as MatchEvent)
            }

            EVENT_GOAL -> {
                val eventGoalViewHolder = holder as EventGoalViewHolder
                eventGoalViewHolder.bind(event as MatchEvent)
            }

            EVENT_SUBSTITUTION -> {
                val eventSubstitutionViewHolder = holder as EventSubstitutionViewHolder
                eventSubstitutionViewHolder.bind(event as MatchEvent)
            }

            EVENT_COMMENT -> {
                val eventCommentViewHolder = holder as EventCommentViewHolder
                eventCommentViewHolder.bind(event as MatchEvent)
            }

            else -> {
                val eventCommentViewHolder = holder as EventCommentViewHolder
                eventCommentViewHolder.bind(event as MatchEvent)
            }
        }
    }

    /**
     * Keeps the caller's list itself rather than a copy, so the caller must not change that list
     * later without notifying the adapter again; notifyDataSetChanged rebinds every visible row.
     */
    fun updateData(events: ArrayList<Any>) {
        this.events = events
        notifyDataSetChanged()
    }

    /**
     * The id is the position itself, so an item that moves to another position gets a different
     * id.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    class EventCommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var tvMatchEventCommentItemMinute: TextView = itemView.findViewById(R.id.tvMatchEventCommentItemMinute)
        private var tvMatchEventCommentItemComment: TextView = itemView.findViewById(R.id.tvMatchEventCommentItemComment)

        fun bind(matchEvent: MatchEvent) {
            with(itemView) {
                tvMatchEventCommentItemMinute.text = matchEvent.minute.toString()
                tvMatchEventCommentItemComment.text = matchEvent.comment
            }
        }
    }

    /**
     * Goal rows show the home and away goal counts from the event next to each team's logo.
     */
    class EventGoalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var tvMatchEventGoalItemMinute: TextView = itemView.findViewById(R.id.tvMatchEventGoalItemMinute)
        private var tvMatchEventGoalItemComment: TextView = itemView.findViewById(R.id.tvMatchEventGoalItemComment)
        private var tvMatchEventGoalItemHomeTeamGoals: TextView = itemView.findViewById(R.id.tvMatchEventGoalItemHomeTeamGoals)
        private var ivMatchEventGoalItemHomeTeamLogo: ImageView = itemView.findViewById(R.id.ivMatchEventGoalItemHomeTeamLogo)
        private var tvMatchEventGoalItemAwayTeamGoals: TextView = itemView.findViewById(R.id.tvMatchEventGoalItemAwayTeamGoals)
        private var ivMatchEventGoalItemAwayTeamLogo: ImageView = itemView.findViewById(R.id.ivMatchEventGoalItemAwayTeamLogo)

        /**
         * The function's result is the last expression of the with block, which is the Glide
         * target for the away logo.
         */
        fun bind(matchEvent: MatchEvent): ViewTarget<ImageView, Drawable> = with(itemView) {
            tvMatchEventGoalItemMinute.text = matchEvent.minute.toString()
            tvMatchEventGoalItemComment.text = matchEvent.comment
            tvMatchEventGoalItemHomeTeamGoals.text = matchEvent.homeTeamGoals.toString()
            tvMatchEventGoalItemAwayTeamGoals.text = matchEvent.awayTeamGoals.toString()
            // Loading into an ImageView that a recycled row reuses replaces any Glide load still
            // pending for that view, so a logo from an earlier row does not land here.
            Glide.with(context)
                    .load(matchEvent.homeTeamLogo)
                    .into(ivMatchEventGoalItemHomeTeamLogo)
            Glide.with(context)
                    .load(matchEvent.awayTeamLogo)
                    .into(ivMatchEventGoalItemAwayTeamLogo)
        }
    }

    /**
     * Substitution rows show the outgoing and incoming player names alongside the minute and
     * comment.
     */
    class EventSubstitutionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var tvMatchEventSubstitutionItemMinute: TextView = itemView.findViewById(R.id.tvMatchEventSubstitutionItemMinute)
        private var tvMatchEventSubstitutionItemComment: TextView = itemView.findViewById(R.id.tvMatchEventSubstitutionItemComment)
        private var tvMatchEventSubstitutionItemPlayerOut: TextView = itemView.findViewById(R.id.tvMatchEventSubstitutionItemPlayerOut)
        private var tvMatchEventSubstitutionItemPlayerIn: TextView = itemView.findViewById(R.id.tvMatchEventSubstitutionItemPlayerIn)

        fun bind(matchEvent: MatchEvent) {
            with(itemView) {
                tvMatchEventSubstitutionItemMinute.text = matchEvent.minute.toString()
                tvMatchEventSubstitutionItemComment.text = matchEvent.comment
                tvMatchEventSubstitutionItemPlayerOut.text = matchEvent.playerOut
                tvMatchEventSubstitutionItemPlayerIn.text = matchEvent.playerIn
            }
        }
    }

    /**
     * Card rows choose the card image and the colour of the player's name from the eventId.
     */
    class EventCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var tvMatchEventCardItemMinute: TextView = itemView.findViewById(R.id.tvMatchEventCardItemMinute)
        private var tvMatchEventCardItemComment: TextView = itemView.findViewById(R.id.tvMatchEventCardItemComment)
        private var tvMatchEventCardItemPlayer: TextView = itemView.findViewById(R.id.tvMatchEventCardItemPlayer)
        private var tvMatchEventCardItemImage: ImageView = itemView.findViewById(R.id.tvMatchEventCardItemImage)

        fun bind(matchEvent: MatchEvent) {
            with(itemView) {
                tvMatchEventCardItemMinute.text = matchEvent.minute.toString()
                tvMatchEventCardItemComment.text = matchEvent.comment
                tvMatchEventCardItemPlayer.text = matchEvent.player

                // getItemViewType sends only eventIds 10 and 11 to this holder, so exactly one of
                // these branches runs and overwrites whatever style a recycled row had; 10 gives
                // the yellow drawable and colour, 11 the red ones.
                if (matchEvent.eventId == 10) {
                    tvMatchEventCardItemImage.background = ContextCompat.getDrawable(context, R.drawable.yellow_card)
                    tvMatchEventCardItemPlayer.setTextColor(ContextCompat.getColor(context, R.color.yellow))
                }

                if (matchEvent.eventId == 11) {
                    tvMatchEventCardItemImage.background = ContextCompat.getDrawable(context, R.drawable.red_card)
                    tvMatchEventCardItemPlayer.setTextColor(ContextCompat.getColor(context, R.color.red))
                }
            }
        }
    }

    /**
     * Places an AdView taken from the list inside the row's card instead of inflating ad content.
     */
    class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val cvBannerAd: CardView = itemView.findViewById(R.id.cvBannerAd)

        fun bind(adView: AdView) {
            with(itemView) {

                // The card is emptied first so that a recycled row does not keep the previous ad
                // next to the new one.
                if (cvBannerAd.childCount > 0) {
                    cvBannerAd.removeAllViews()
                }

                // The ad may still sit in the card of another holder, so it is detached from it.
                if (adView.parent != null) {
                    (adView.parent as ViewGroup).removeView(adView)
                }

                // addView throws if the ad still has a parent; any exception is printed and the
                // card stays empty for this bind.
                try {
                    cvBannerAd.addView(adView)
                } catch (e: Exception) {
                    print(e.message)
                }
            }
        }
    }
}
