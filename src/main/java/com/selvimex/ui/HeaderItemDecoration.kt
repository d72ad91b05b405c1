/*
 * On each draw pass, finds the header that owns the top visible row and paints a detached copy of
 * it over the list at the top padding. The copy is created, bound and laid out once per header
 * position, then kept in currentHeader until another header owns the top row or the adapter
 * reports a full change. When the row crossing the copy's bottom edge is itself a header,
 * moveHeader shifts the copy up so that the next header pushes it away.
 */
package com.selvimex.ui

import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the header of the group at the top of the list over the rows that scroll under it. The
 * next header pushes it up, fading it out when shouldFadeOutHeader is set. isHeader tells which
 * adapter positions are headers; the header row is made and bound by the list's own adapter.
 */
class HeaderItemDecoration(
    recyclerView: RecyclerView,
    private val shouldFadeOutHeader: Boolean,
    private val isHeader: (itemPosition: Int) -> Boolean
) : RecyclerView.ItemDecoration() {

    /**
     * Adapter position and bound holder of the header copy drawn last; reused while the top row
     * keeps the same header.
     */
    private var currentHeader: Pair<Int, RecyclerView.ViewHolder>? = null

    init {
        // Only a full onChanged clears the cache; item-range notifications keep it, and nothing is
        // registered if the list has no adapter yet.
        recyclerView.adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                currentHeader = null
            }
        })
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        val topChild = parent.getChildAt(0) ?: return
        val topChildPosition = parent.getChildAdapterPosition(topChild)
        if (topChildPosition == RecyclerView.NO_POSITION) return
        val headerView = getHeaderViewForItem(topChildPosition, parent) ?: return

        // Y of the copy's bottom edge in list coordinates: a 40 px header under 8 px of top
        // padding gives 48.
        val contactPoint = headerView.bottom + parent.paddingTop
        val childInContact = getChildInContact(parent, contactPoint)
        if (childInContact != null && isHeader(parent.getChildAdapterPosition(childInContact))) {
            moveHeader(c, headerView, childInContact, parent.paddingTop)
        } else {
            c.save()
            c.translate(0f, parent.paddingTop.toFloat())
            headerView.draw(c)
            c.restore()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun getHeaderViewForItem(itemPosition: Int, parent: RecyclerView): View? {
        val adapter = parent.adapter as? RecyclerView.Adapter<RecyclerView.ViewHolder> ?: return null
        // Walks back from the top row to the nearest header: with headers at 0 and 3 and row 5 on
        // top, this gives 3. With no header above, the result is null and nothing is drawn.
        val headerPosition = (itemPosition downTo 0).firstOrNull { isHeader(it) } ?: return null
        currentHeader?.let { if (it.first == headerPosition) return it.second.itemView }

        val headerHolder = adapter.createViewHolder(parent, adapter.getItemViewType(headerPosition))
        adapter.onBindViewHolder(headerHolder, headerPosition)
        fixLayoutSize(parent, headerHolder.itemView)
        currentHeader = headerPosition to headerHolder
        return headerHolder.itemView
    }

    private fun moveHeader(c: Canvas, header: View, nextHeader: View, paddingTop: Int) {
        c.save()
        if (shouldFadeOutHeader) {
            // A 40 px header whose follower's top is at 28, with 8 px of padding: 20 * 255 / 40 =
            // 127, about half opacity; the result is kept within 0..255.
            val alpha = ((nextHeader.top - paddingTop) * 255 / header.height).coerceIn(0, 255)
            c.saveLayerAlpha(0f, 0f, c.width.toFloat(), c.height.toFloat(), alpha)
        }
        // Puts the copy's bottom on the next header's top; 28 - 40 = -12 draws it 12 px above the
        // canvas edge.
        c.translate(0f, (nextHeader.top - header.height).toFloat())
        header.draw(c)
        // When fading there are two saves, so two restores undo the layer and then the
        // translation.
        if (shouldFadeOutHeader) c.restore()
        c.restore()
    }

    /**
     * Top is inclusive and bottom exclusive, so a row starting exactly at the contact point
     * counts.
     */
    private fun getChildInContact(parent: RecyclerView, contactPoint: Int): View? =
        (0 until parent.childCount).map { parent.getChildAt(it) }
            .firstOrNull { it.bottom > contactPoint && it.top <= contactPoint }

    /**
     * The header is not attached to the list, so it is measured and laid out here at the list's
     * width.
     */
    private fun fixLayoutSize(parent: ViewGroup, view: View) {
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        // UNSPECIFIED lets the header take the height that its layout asks for.
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)
        val childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, parent.paddingLeft + parent.paddingRight, view.layoutParams.width)
        val childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.paddingTop + parent.paddingBottom, view.layoutParams.height)
        view.measure(childWidthSpec, childHeightSpec)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }
}
