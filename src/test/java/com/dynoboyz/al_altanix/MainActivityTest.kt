/*
 * Drives MainActivity through Robolectric. It checks the reader's layout, the page images each
 * edition maps to positions, the tab strip's tracking of the pager and the pinch zoom on a page
 * image. Each test calls start first, optionally storing an edition before the activity is built.
 * The view getters look views up in the current activity on every use.
 */
package com.dynoboyz.al_altanix

import android.content.Context
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.altanix.pager.TabIndicatorView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var activity: MainActivity
    private val viewPager get() = activity.findViewById<ViewPager>(R.id.viewpager)
    private val slidingTabs get() = activity.findViewById<SlidingLayout>(R.id.sliding_tabs)
    /**
     * The strip is the sliding layout's first child, added in its init.
     */
    private val tabStrip get() = slidingTabs.getChildAt(0) as TabIndicatorView

    private fun start(edition: String? = null) {
        // Uses commit so the value is written before the activity is built and reads it.
        if (edition != null) RuntimeEnvironment.getApplication()
                .getSharedPreferences("example-al_altanix", Context.MODE_PRIVATE).edit()
                .putString("example-al_altanix", edition).commit()
        // setup takes the activity through create, start and resume until it is visible.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** The image of the page the pager shows now, after paging to [position]. */
    private fun pageImage(position: Int): ImageView {
        // Jumps without smooth scrolling. Idling the main looper then lets the pager lay out the
        // pages around the new position.
        viewPager.setCurrentItem(position, false)
        shadowOf(Looper.getMainLooper()).idle()
        // The pager also keeps neighbouring pages as children. The shown page is the one whose
        // left edge equals the pager's scroll offset, and single fails unless exactly one matches.
        val page = (0 until viewPager.childCount).map { viewPager.getChildAt(it) }
                .single { it.left == viewPager.scrollX }
        return page.findViewById(R.id.item_img)
    }

    private fun drawableName(position: Int) = activity.resources.getResourceEntryName(
            shadowOf(pageImage(position).drawable).createdFromResId)

    @Test
    fun startShowsTabsOverPager() {
        start()
        assertTrue(slidingTabs.isShown && viewPager.isShown)
        assertTrue(slidingTabs.bottom <= viewPager.top)
        assertEquals(0, viewPager.currentItem)
    }

    @Test
    fun sughraEditionMapsEighteenPages() {
        start()
        assertEquals(18, viewPager.adapter!!.count)
        // The sampled positions show that the sughra edition skips and reorders page numbers
        // instead of mapping position n to page n + 1.
        val expected = mapOf(0 to "page1_sughra", 5 to "page6", 6 to "page15",
                13 to "page23", 14 to "page28", 17 to "page27")
        expected.forEach { (position, name) -> assertEquals(name, drawableName(position)) }
    }

    @Test
    fun kubraEditionShowsTwentySevenPages() {
        start("KUBRA")
        assertEquals(27, viewPager.adapter!!.count)
        assertEquals("page1_kubra", drawableName(0))
        assertEquals("page27", drawableName(26))
    }

    @Test
    fun tabsFollowThePager() {
        start()
        val titles = (0 until tabStrip.childCount).map { (tabStrip.getChildAt(it) as TextView).text }
        assertEquals((1..18).map { "Page $it" }, titles)

        // Clicking title 16 moves the pager. After the looper runs, the pager's callbacks have
        // selected and scrolled to that title, which the last check measures against the visible
        // scroll window.
        tabStrip.getChildAt(16).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(16, viewPager.currentItem)
        assertEquals(16, tabStrip.selectedPosition)
        val title = tabStrip.getChildAt(16)
        assertTrue(title.left >= slidingTabs.scrollX && title.right <= slidingTabs.scrollX + slidingTabs.width)
    }

    @Test
    fun pinchZoomsPageImageWithinBounds() {
        start()
        val image = pageImage(0)
        // Spreading the fingers from 200 to 900 px would scale past 3, so the clamp holds at 3.
        // Pinching back down stops at 1.
        pinch(image, 200f, 900f)
        assertEquals(3f, image.scaleX)
        assertEquals(3f, image.scaleY)
        pinch(image, 900f, 200f)
        assertEquals(1f, image.scaleX)
    }

    private fun pinch(view: View, fromSpan: Float, toSpan: Float) {
        // Two pointers, with ids 0 and 1, shared by every event.
        val properties = Array(2) { MotionEvent.PointerProperties().apply { id = it } }
        fun event(action: Int, span: Float, pointers: Int = 2): MotionEvent {
            val coords = Array(2) {
                // Places the pointers at y 200, either side of x 160 and span apart. A span of 200
                // puts them at 60 and 260.
                MotionEvent.PointerCoords().apply { x = 160f + (it * 2 - 1) * span / 2; y = 200f }
            }
            // With pointers set to 1, only the first pointer goes into the down and up that
            // bracket the gesture.
            return MotionEvent.obtain(0, 0, action, pointers, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        }
        // The second pointer's index, packed into the action for its own down and up.
        val secondPointer = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, fromSpan, 1))
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN or secondPointer, fromSpan))
        // Ten moves step the span evenly from start to end, for example from 200 to 900 in steps
        // of 70.
        for (step in 1..10) {
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, fromSpan + (toSpan - fromSpan) * step / 10))
        }
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP or secondPointer, toSpan))
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, toSpan, 1))
    }
}
