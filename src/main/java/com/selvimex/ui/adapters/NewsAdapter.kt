/*
 * Shows a mixed feed in which each entry of one untyped list is a News story, an AdView banner or
 * an Ad client banner. getItemViewType picks a view type from the entry's runtime class,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder casts the entry
 * to the type that holder expects. updateData replaces the whole list, and clicks on stories and
 * client banners go to the two constructor listeners.
 */
package com.selvimex.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdView
import com.selvimex.R
import com.selvimex.models.Ad
import com.selvimex.models.News
import com.selvimex.ui.listeners.BannerMediumListener
import com.selvimex.ui.listeners.NewsListener

private const val VIEW_TYPE_NEWS_ITEM: Int = 1
private const val VIEW_TYPE_AD: Int = 2
private const val VIEW_TYPE_CLIENT_AD: Int = 3

class NewsAdapter(
    private val newsListener: NewsListener,
    private val bannerMediumListener: BannerMediumListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds News, AdView and Ad entries side by side; any entry that is neither an AdView nor an
     * Ad is treated as a story and must be a News, or the cast in onBindViewHolder throws.
     */
    private var news: ArrayList<Any> = arrayListOf()

    class NewsViewHolder(
        private val newsListener: NewsListener,
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        private val cvNewsItem: CardView = itemView.findViewById(R.id.cvNewsItem)
        private val ivNewsItemImage: ImageView = itemView.findViewById(R.id.ivNewsItemImage)
        private val tvNewsItemTitle: TextView = itemView.findViewById(R.id.tvNewsItemTitle)
        private val tvNewsItemDate: TextView = itemView.findViewById(R.id.tvNewsItemDate)

        fun bind(newsItem: News) {
            val context = this.itemView.context
            // The listener is set again on every bind, so a recycled card reports the story it
            // currently shows.
            cvNewsItem.setOnClickListener { newsListener.onNewsClicked(newsItem) }
            tvNewsItemTitle.text = newsItem.title
            tvNewsItemDate.text = newsItem.getFormattedDate()
            // An empty image string skips the Glide load and clears the image of an earlier item.
            if (newsItem.image.isNotEmpty()) {
                Glide.with(context).load(newsItem.image).into(ivNewsItemImage)
            } else {
                Glide.with(context).clear(ivNewsItemImage)
            }
        }
    }

    class ClientAdViewHolder(
        private val bannerMediumListener: BannerMediumListener,
        itemView: View
    ): RecyclerView.ViewHolder(itemView) {

        private val ivImageBannerMedium: ImageView = itemView.findViewById(R.id.ivImageBannerMedium)

        fun bind(ad: Ad) {
            val context = itemView.context
            // Unlike story rows, there is no empty check here, so the image string always goes to
            // Glide.
            Glide.with(context).load(ad.image).into(ivImageBannerMedium)
            ivImageBannerMedium.setOnClickListener { bannerMediumListener.onBannerMediumClicked(ad) }
        }
    }

    class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val cvBannerAd: CardView = itemView.findViewById(R.id.cvBannerAd)

        fun bind(adView: AdView) {
            // A recycled card may still hold the AdView of an earlier row, so it is emptied first
            // and shows one banner at a time.
            if (cvBannerAd.childCount > 0) {
                cvBannerAd.removeAllViews()
            }
            // Detach the ad from any previous container before adding it here
            if (adView.parent != null) {
                (adView.parent as? ViewGroup)?.removeView(adView)
            }
            try {
                // A view may have only one parent, so the same AdView instance ends up in
                // whichever card bound it last.
                cvBannerAd.addView(adView)
            } catch (e: Exception) {
                System.out.print(e.message)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder

        when (viewType) {
            VIEW_TYPE_NEWS_ITEM -> {
                val layoutInflater = LayoutInflater.from(parent.context)
                val view = layoutInflater.inflate(R.layout.item_news, parent, false)
                holder = NewsViewHolder(newsListener, view)
            }
            VIEW_TYPE_AD -> {
                val layoutInflater = LayoutInflater.from(parent.context)
                val view = layoutInflater.inflate(R.layout.item_banner_ad, parent, false)
                holder = AdViewHolder(view)
            }
            VIEW_TYPE_CLIENT_AD -> {
                val layoutInflater = LayoutInflater.from(parent.context)
                val view = layoutInflater.inflate(R.layout.item_client_banner_medium, parent, false)
                holder = ClientAdViewHolder(bannerMediumListener, view)
            }
            else -> {
                val layoutInflater = LayoutInflater.from(parent.context)
                val view = layoutInflater.inflate(R.layout.item_banner_ad, parent, false)
                holder = AdViewHolder(view)
            }
        }

        return holder
    }

    override fun getItemCount(): Int {
        return news.size
    }

    override fun getItemViewType(position: Int): Int {
        // The runtime class decides the row: an AdView gives VIEW_TYPE_AD, an Ad gives
        // VIEW_TYPE_CLIENT_AD, and anything else gives VIEW_TYPE_NEWS_ITEM.
        return if (news[position] is AdView) VIEW_TYPE_AD
        else if (news[position] is Ad) VIEW_TYPE_CLIENT_AD
        else VIEW_TYPE_NEWS_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val item = news[position]

        val context = holder.itemView.context

        // The fade_from_right animation is attached on every bind, not only when a row first
        // appears.
        holder.itemView.animation = AnimationUtils.loadAnimation(
            context, R.anim.fade_from_right
        )

        // The holder's view type came from getItemViewType for this same entry, so each cast below
        // matches the entry's class.
        when (holder.itemViewType) {
            VIEW_TYPE_NEWS_ITEM -> {
                val newsViewHolder = holder as NewsViewHolder
                newsViewHolder.bind(item as News)
            }
            VIEW_TYPE_AD -> {
                val adViewHolder = holder as AdViewHolder
                adViewHolder.bind(item as AdView)
            }
            VIEW_TYPE_CLIENT_AD -> {
                val clientAdViewHolder = holder as ClientAdViewHolder
                clientAdViewHolder.bind(item as Ad)
            }
        }
    }

    fun updateData(news: ArrayList<Any>) {
        // Keeps the caller's list itself rather than a copy, and rebinds every row because no
        // per-item change is worked out.
        this.news = news
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        // Ids equal the adapter position, so an entry's id changes whenever the list shifts.
        return position.toLong()
    }
}
