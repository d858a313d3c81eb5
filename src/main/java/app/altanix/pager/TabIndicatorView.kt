/*
 * A LinearLayout whose children are tab titles and which paints three things over them: a colored
 * bar under the selected child, a thin underline along the bottom edge, and vertical dividers
 * between children. The bar slides and changes color toward the next child in proportion to
 * selectionOffset, so callers set selectedPosition and selectionOffset and then trigger a redraw,
 * since setting them does not redraw by itself. Colors come from the nested TabColorizer, which
 * cycles through its arrays by position.
 */
package app.altanix.pager

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout

internal class TabIndicatorView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, null) {
    /**
     * Child index used with getChildAt in onDraw; it must be below childCount whenever there are
     * children.
     */
    var selectedPosition: Int = 0
    /**
     * Fraction of the move toward the next tab; 0 means the bar sits exactly under the selected
     * child.
     */
    var selectionOffset: Float = 0f
    val tabColorizer: TabColorizer
    private val underlineHeight: Int
    private val underlinePaint: Paint
    private val indicatorHeight: Int
    private val indicatorPaint: Paint
    private val dividerFraction: Float
    private val dividerPaint: Paint

    init {
        // ViewGroups skip onDraw by default; without this call nothing below is painted.
        setWillNotDraw(false)
        val density = resources.displayMetrics.density

        val themeForegroundColor = TypedValue()
        context.theme.resolveAttribute(android.R.attr.colorForeground, themeForegroundColor, true)

        val colorForeground = themeForegroundColor.data
        // Keeps the theme foreground's RGB but uses a fixed low alpha for the underline and the
        // dividers.
        val defaultUnderlineColor = Color.argb(0x26, Color.red(colorForeground), Color.green(colorForeground), Color.blue(colorForeground))
        val defaultDividerColor = Color.argb(0x20, Color.red(colorForeground), Color.green(colorForeground), Color.blue(colorForeground))
        val defaultSelectedIndicatorColor = Color.WHITE

        tabColorizer = TabColorizer()
        // Single-element arrays give the same color at every position, so the blending in onDraw
        // has no effect unless these arrays are replaced.
        tabColorizer.indicatorColors = intArrayOf(defaultSelectedIndicatorColor)
        tabColorizer.dividerColors = intArrayOf(defaultDividerColor)

        dividerFraction = 0.5F

        // Converts dp to pixels: at density 2 the bar is 16 px and the underline is 4 px.
        indicatorHeight = (8 * density).toInt()
        indicatorPaint = Paint()

        underlineHeight = (2 * density).toInt()
        underlinePaint = Paint()
        underlinePaint.color = defaultUnderlineColor

        dividerPaint = Paint()
        dividerPaint.strokeWidth = (1 * density).toInt().toFloat()
    }

    public override fun onDraw(canvas: Canvas) {
        // The fraction is clamped to 0..1 before scaling; 0.5 at a height of 48 gives 24 px.
        val dividerHeightPx = (Math.min(Math.max(0f, dividerFraction), 1f) * height).toInt()

        if (childCount > 0) {
            val selectedTitle = getChildAt(selectedPosition)
            var left = selectedTitle.left
            var right = selectedTitle.right
            var color = tabColorizer.getIndicatorColor(selectedPosition)

            // Interpolates only while scrolling and only when a next child exists.
            if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                val nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1)
                if (color != nextColor) {
                    // Blend the current and next indicator colors by the scroll offset
                    val inverseOffset = 1f - selectionOffset
                    // With an offset of 0.25, a current red of 200 and a next red of 0, the result
                    // is 200 × 0.75 = 150.
                    val red = Color.red(nextColor) * selectionOffset + Color.red(color) * inverseOffset
                    val green = Color.green(nextColor) * selectionOffset + Color.green(color) * inverseOffset
                    val blue = Color.blue(nextColor) * selectionOffset + Color.blue(color) * inverseOffset
                    color = Color.rgb(red.toInt(), green.toInt(), blue.toInt())
                }

                // Draw the selection partway between the tabs
                val nextTitle = getChildAt(selectedPosition + 1)
                // With a current left of 0, a next left of 100 and an offset of 0.3, the bar
                // starts at 30.
                left = (selectionOffset * nextTitle.left + (1.0f - selectionOffset) * left).toInt()
                right = (selectionOffset * nextTitle.right + (1.0f - selectionOffset) * right).toInt()
            }

            indicatorPaint.color = color

            // The bar fills the bottom indicatorHeight pixels, between the interpolated left and
            // right edges.
            canvas.drawRect(left.toFloat(), (height - indicatorHeight).toFloat(),
                    right.toFloat(), height.toFloat(), indicatorPaint)
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0f, (height - underlineHeight).toFloat(), width.toFloat(), height.toFloat(), underlinePaint)

        // Vertical separators between the titles
        val separatorTop = (height - dividerHeightPx) / 2
        // Draws childCount − 1 dividers, each at a child's right edge, with none after the last
        // child; with no children the range is empty.
        for (i in 0 until childCount - 1) {
            val child = getChildAt(i)
            // Cycles through dividerColors by index, and throws if the array is null.
            dividerPaint.color = tabColorizer.dividerColors!![i % tabColorizer.dividerColors!!.size]
            canvas.drawLine(child.right.toFloat(), separatorTop.toFloat(), child.right.toFloat(),
                    (separatorTop + dividerHeightPx).toFloat(), dividerPaint)
        }
    }

    /**
     * Both arrays are nullable, so getIndicatorColor throws if indicatorColors is null and fails
     * with a division by zero if it is empty.
     */
    class TabColorizer {
        var indicatorColors: IntArray? = null
        var dividerColors: IntArray? = null

        fun getIndicatorColor(position: Int): Int {
            return indicatorColors!![position % indicatorColors!!.size]
        }
    }
}
