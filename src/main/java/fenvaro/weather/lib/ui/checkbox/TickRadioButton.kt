/*
 * Draws an animated check mark: a colored ring that thickens into a filled disc while an icon
 * grows at its center. The base class drives the animation through setProgress. Each new progress
 * value or size change makes updateRing recompute the paint color, stroke width, ring radius and
 * icon bounds. onDraw only paints the stored circle and icon. Colors and icon come from XML
 * attributes, with resource defaults.
 */
package fenvaro.weather.lib.ui.checkbox

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import checkboxlib.AnimatedCheckableView
import kotlin.math.abs
import volume.booster.R

class TickRadioButton(context: Context?, attrs: AttributeSet?) : AnimatedCheckableView(context, attrs) {
    private var icon: Drawable? = null
    private var startColor: Int = 0
    private var endColor: Int = 0

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
    }
    private var progress: Float = 0f
    private var viewWidth: Float = 0f
    private var viewHeight: Float = 0f
    private var radius: Float = 0f

    init {
        readAttributes(attrs)
    }

    private fun updateRing() {
        // Before the first onSizeChanged the size is zero, so setProgress only stores the value;
        // the ring is built once a size is known.
        if (viewWidth <= 0f || viewHeight <= 0f) return

        // Color and stroke width follow progress up to 0.5, the icon grows from 0.5 to 1
        val colorWeight = if (progress > 0.5f) 1f else progress * 2f
        val iconWeight = if (progress >= 0.5f) 2f * (progress - 0.5f) else 0f
        // The ring is full size at progress 0 and 1 and shrinks to 85% at 0.5
        val ringWeight = 0.85f + abs(progress - 0.5f) * 2f * (1f - 0.85f)
        val entireSize = Math.min(viewWidth, viewHeight) * ringWeight

        // Outer radius of the ring
        val maxRadius = entireSize / 2f
        // The ring width when progress is 0f
        val minStrokeWidth = entireSize / 12f
        // The ring width with different progress
        val strokeWidth = minStrokeWidth + (maxRadius - minStrokeWidth) * colorWeight

        paint.apply {
            color = ColorUtils.blendARGB(startColor, endColor, colorWeight)
            this.strokeWidth = strokeWidth
        }
        // A circle's stroke is centered on its radius, so half the stroke is taken off to keep the
        // ring's outer edge at maxRadius.
        radius = maxRadius - strokeWidth / 2f
        val iconHalfSize = if (iconWeight > 0f) {
            maxRadius * iconWeight
        } else 0f
        // With iconWeight 0 the bounds shrink to a single point at the center, which hides the
        // icon.
        icon?.setBounds(
            (viewWidth / 2f - iconHalfSize).toInt(),
            (viewHeight / 2f - iconHalfSize).toInt(),
            (viewWidth / 2f + iconHalfSize).toInt(),
            (viewHeight / 2f + iconHalfSize).toInt()
        )
        invalidate()
    }

    private fun readAttributes(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TickRadioButton)
        icon = typedArray.getDrawable(R.styleable.TickRadioButton_tickIcon)
            ?: ContextCompat.getDrawable(context, R.drawable.tick_icon)
        startColor = typedArray.getColor(
            R.styleable.TickRadioButton_tickStartColor,
            ContextCompat.getColor(context, R.color.tick_start)
        )
        endColor = typedArray.getColor(
            R.styleable.TickRadioButton_tickEndColor,
            ContextCompat.getColor(context, R.color.tick_end)
        )
        typedArray.recycle()
    }

    override fun setProgress(value: Float) {
        progress = value
        updateRing()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawCircle(width / 2f, height / 2f, radius, paint)
        icon?.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (w > 0 && h > 0 && (viewWidth != w.toFloat() || viewHeight != h.toFloat())) {
            viewWidth = w.toFloat()
            viewHeight = h.toFloat()
            updateRing()
        }
    }
}
