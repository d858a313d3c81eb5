/*
 * Builds one centred, padded title per pager page inside a TabIndicatorView and keeps the strip in
 * step with the pager. Clicking a title moves the pager, and the pager's scroll and selection
 * callbacks update the strip's selection and this view's scroll. setViewPager needs an adapter
 * already set on the pager.
 */
package com.dynoboyz.al_altanix

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.altanix.pager.TabIndicatorView

/**
 * The tab strip over the pager: a TabIndicatorView with one title per page, scrolled so that the
 * selected title stays in view.
 */
class SlidingLayout(context: Context, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs) {
    private val tabStrip = TabIndicatorView(context)

    init {
        isHorizontalScrollBarEnabled = false
        // Stretches the strip to at least this view's width when the titles together are narrower.
        isFillViewport = true
        addView(tabStrip, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setViewPager(viewPager: ViewPager) {
        // Clears titles left by an earlier call before building new ones.
        tabStrip.removeAllViews()
        val adapter = viewPager.adapter!!
        // 16 dp in pixels, for example 32 px at density 2.
        val padding = (16 * resources.displayMetrics.density).toInt()
        for (position in 0 until adapter.count) {
            val title = TextView(context)
            title.text = adapter.getPageTitle(position)
            title.gravity = Gravity.CENTER
            title.setPadding(padding, padding, padding, padding)
            title.setOnClickListener { viewPager.currentItem = position }
            tabStrip.addView(title)
        }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                select(position, positionOffset)
            }

            override fun onPageSelected(position: Int) {
                select(position, 0f)
            }
        })
    }

    private fun select(position: Int, offset: Float) {
        tabStrip.selectedPosition = position
        tabStrip.selectionOffset = offset
        tabStrip.invalidate()
        // The strip's selection is still updated when no title exists at that position.
        val title = tabStrip.getChildAt(position) ?: return
        // Puts the title's left edge at the view's left edge, moved on by the share of the title's
        // width the pager has slid. An offset of 0.5 over a 120 px title at left 240 scrolls to
        // 300.
        scrollTo(title.left + (offset * title.width).toInt(), 0)
    }
}
