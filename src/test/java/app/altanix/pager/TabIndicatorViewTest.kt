/*
 * Checks TabIndicatorView's drawing with a Canvas that records each rectangle's left, right and
 * paint colour and each line's start x. Three 100 px children are laid out side by side. The
 * indicator helper sets the selection, redraws and takes the first rectangle drawn as the
 * indicator.
 */
package app.altanix.pager

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TabIndicatorViewTest {
    /**
     * Each drawn rectangle's left and right, truncated to Int, paired with its paint colour.
     */
    private val rects = mutableListOf<Pair<List<Int>, Int>>()
    private val lineXs = mutableListOf<Float>()
    private val canvas = object : Canvas() {
        override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) {
            rects += listOf(left.toInt(), right.toInt()) to paint.color
        }

        override fun drawLine(startX: Float, startY: Float, stopX: Float, stopY: Float, paint: Paint) {
            lineXs += startX
        }
    }

    /** The indicator's left, right and colour at this position and offset. */
    private fun TabIndicatorView.indicator(position: Int, offset: Float): Pair<List<Int>, Int> {
        selectedPosition = position
        selectionOffset = offset
        rects.clear()
        onDraw(canvas)
        // Relies on the indicator being the first rectangle onDraw draws.
        return rects.first()
    }

    @Test
    fun indicatorSlidesAndBlendsAndSeparatorsStandBetweenTitles() {
        val strip = TabIndicatorView(RuntimeEnvironment.getApplication())
        for (i in 0..2) strip.addView(View(strip.context))
        strip.layout(0, 0, 300, 48)
        for (i in 0..2) strip.getChildAt(i).layout(i * 100, 0, i * 100 + 100, 48)
        strip.tabColorizer.indicatorColors = intArrayOf(Color.rgb(200, 0, 0), Color.rgb(0, 0, 200))

        assertEquals(listOf(100, 200) to Color.rgb(0, 0, 200), strip.indicator(1, 0f))
        // An offset of 0.25 from position 0 moves the indicator a quarter of the way to the next
        // title, from 0..100 to 25..125. It also blends the two colours: red 200 × 0.75 = 150 and
        // blue 200 × 0.25 = 50.
        assertEquals(listOf(25, 125) to Color.rgb(150, 0, 50), strip.indicator(0, 0.25f))
        // At the last position there is no next title, so the offset leaves the indicator where it
        // is. With two colours, position 2 is expected to get the first colour again.
        assertEquals(listOf(200, 300) to Color.rgb(200, 0, 0), strip.indicator(2, 0.5f))

        // Each of the three draws adds two separator lines, at x 100 and 200, between the three
        // titles, for six lines in all.
        assertEquals(listOf(100f, 200f), lineXs.takeLast(2))
        assertEquals(6, lineXs.size)
    }
}
