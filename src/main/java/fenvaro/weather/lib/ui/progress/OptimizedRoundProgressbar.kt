/*
 * Draws a spinner with no fixed end: a round-capped arc with a sweep gradient that keeps rotating
 * while it grows and shrinks. Each size change fixes the arc's bounding square, its stroke width
 * and the gradient shader. While the view is visible, an animator that repeats forever calls
 * updateArc on every frame. updateArc rebuilds the shared arcPath from the system clock and
 * invalidates the view, so onDraw strokes the new path. Hiding the view ends the animator.
 */
package fenvaro.weather.lib.ui.progress

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import volume.booster.R

class OptimizedRoundProgressbar(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * readAttributes replaces this with the colors back, front, back. The gradient then begins and
     * ends on the same color, so it has no seam where the sweep wraps at 0 degrees.
     */
    private var gradientColors = intArrayOf(0, 0)

    private var arcLeft = 0f
    private var arcTop = 0f
    private var arcRight = 0f
    private var arcBottom = 0f
    private var viewWidth = 0
    private var viewHeight = 0

    private val arcPath = Path()

    private val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener {
            updateArc(this@OptimizedRoundProgressbar, it)
        }
    }

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }

    init {
        readAttributes(attrs)
    }

    private fun dpToPx(dp: Number): Float = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp.toFloat(),
        resources.displayMetrics
    )

    private fun readAttributes(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.OptimizedRoundProgressbar)
        val gradientColorFront = typedArray.getColor(
            R.styleable.OptimizedRoundProgressbar_progressFrontColor,
            ContextCompat.getColor(context, R.color.progress_front)
        )
        val gradientColorBack = typedArray.getColor(
            R.styleable.OptimizedRoundProgressbar_progressBackColor,
            ContextCompat.getColor(context, R.color.progress_back)
        )
        gradientColors = intArrayOf(gradientColorBack, gradientColorFront, gradientColorBack)
        typedArray.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawPath(arcPath, paint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (w > 0 && h > 0 && (viewWidth != w || viewHeight != h)) {
            viewWidth = w
            viewHeight = h
            // The stroke is a fifteenth of the shorter side, capped at 12 dp. For example, a 300
            // px square gives 20 px unless 12 dp comes to fewer pixels.
            val arcStrokeWidth = Math.min(Math.min(w, h) / 15f, dpToPx(12))
            val cx = w / 2f
            val cy = h / 2f
            // The radius takes off a full stroke width, which leaves half a stroke of margin
            // beyond the arc's outer edge on each side.
            val radius = Math.min(cx, cy) - arcStrokeWidth
            arcLeft = cx - radius
            arcTop = cy - radius
            arcRight = cx + radius
            arcBottom = cy + radius
            paint.shader = SweepGradient(cx, cy, gradientColors, null)
            paint.strokeWidth = arcStrokeWidth
        }
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        if (isVisible) {
            if (isInEditMode) {
                // No animator runs in the layout editor, so the preview draws a fixed arc from 60
                // to 180 degrees within the bounds set by the last size change.
                arcPath.run {  // For layout preview only
                    reset()
                    addArc(arcLeft, arcTop, arcRight, arcBottom, 60f, 120f)
                }
            } else {
                animator.start()
            }
        } else {
            // Ending the animator stops its repeats, so no frame updates rebuild the path while
            // the view is hidden.
            animator.end()
        }
    }

    companion object {
        /**
         * The method sits in the companion object, so it takes the view as an argument and reaches
         * the view's private fields through it.
         */
        private fun updateArc(view: OptimizedRoundProgressbar, animation: ValueAnimator) {
            val currentTime = System.currentTimeMillis()
            val rotationPeriod = 1500
            val period = 6000
            // Both fractions come from the system clock, not from the animator's value. The arc
            // turns once every 1.5 s, and its growing and shrinking cycle lasts 6 s.
            val rotationFraction = (currentTime % rotationPeriod).toFloat() / rotationPeriod
            val sweepFraction = (currentTime % period).toFloat() / period
            // progress rises from 0 to 1 over the first 3 s and falls back over the next 3 s. For
            // example, 1,500 ms into the period gives progress 0.5 and a sweep of 150 degrees.
            val progress = if (sweepFraction <= 0.5f) {
                2f * sweepFraction
            } else {
                2f * (1f - sweepFraction)
            }
            val rotationAngle = rotationFraction * 360f
            val sweepAngle = progress * 300f

            view.arcPath.run {
                reset()
                addArc(
                    view.arcLeft,
                    view.arcTop,
                    view.arcRight,
                    view.arcBottom,
                    rotationAngle - sweepAngle / 2,
                    sweepAngle
                )
            }
            view.invalidate()
        }
    }
}
