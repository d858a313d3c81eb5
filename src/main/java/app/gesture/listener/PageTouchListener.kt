/*
 * Feeds every touch on a view to a ScaleGestureDetector and, on each scale step, multiplies the
 * last touched view's scale by the step's factor, clamps it and pivots the view at the pinch
 * focus. onTouch must run first, so the detector's callback has a view to scale.
 */
package app.gesture.listener

import android.content.Context
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

/**
 * Pinch to zoom: scales the touched view around the pinch's focus, between its own size and three
 * times it.
 */
class PageTouchListener(context: Context?) : View.OnTouchListener {
    private var view: View? = null
    private val scaleDetector = ScaleGestureDetector(context,
            object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    val view = view ?: return false
                    // A scale of 2.5 times a step factor of 1.4 gives 3.5, which is kept at 3.
                    // Anything below 1 returns the view to its own size.
                    val scale = Math.min(Math.max(1f, view.scaleX * detector.scaleFactor), 3f)
                    view.pivotX = detector.focusX
                    view.pivotY = detector.focusY
                    view.scaleX = scale
                    view.scaleY = scale
                    return true
                }
            })

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        this.view = view
        scaleDetector.onTouchEvent(event)
        // Consuming every event, the first down included, keeps the rest of a gesture's pointers
        // coming to this view.
        return true
    }
}
