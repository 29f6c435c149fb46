/*
 * Circular seek bar that maps progress onto a 240-degree arc centred on the top of a square view.
 * Progress and the sweep angle are kept in step: setProgress turns a value into an absolute sweep,
 * a touch drag adds the angle the finger turned around the centre, and updateSweep clamps the
 * sweep and derives progress from it. Drawing stacks theme drawables, a bitmap-shaded wedge, a
 * rotated knob and the percentage text.
 */
package com.fenvaro.volumebooster3.view

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import kotlin.math.atan
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt
import lb.DimensionUtils
import t5.NotificationTheme
import app.theme.ThemeManager
import x5.OnProgressChangedListener

class VolumeArcSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Total range of the arc in degrees; maxSweep is fixed from it at construction, so with
     * minSweep 0 it is 240.
     */
    private val arcSpan = 240
    // 光圈的最小角度
    private var minSweep = 0
    // 光圈的最大角度，可调大
    private val maxSweep: Int = minSweep + arcSpan
    private var progress = 0
    private var maxProgress = 100
    /**
     * Lets the first progress update notify the listener even when progress stays 0.
     */
    private var needsUpdate = true
    /**
     * Knob angle in degrees from the arc's start, kept within minSweep..maxSweep; progress is
     * derived from it.
     */
    private var sweepAngle = 0f
    private var lastAngle = 0f
    private var outerRadius = 0f
    private var innerRadius = 0f
    private var dragging = false
    private var backgroundDrawable: Drawable? = null
    private var backgroundDisabledDrawable: Drawable? = null
    private var progressDrawable: Drawable? = null
    private var progressDisabledDrawable: Drawable? = null
    private var knobDrawable: Drawable? = null
    private var knobActiveDrawable: Drawable? = null
    private var markDrawable: Drawable? = null
    private var markMaxDrawable: Drawable? = null
    private var backgroundBitmap: Bitmap? = null
    private val drawFilter =
        PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val arcPaint = Paint()
    private val shaderMatrix = Matrix()
    /**
     * The bitmap's rectangle as mapped into the view by shaderMatrix, used as the oval for the
     * progress wedge.
     */
    private val arcBounds = RectF()
    private val textPaint = TextPaint()
    private var animator: ValueAnimator? = null
    private var progressListener: OnProgressChangedListener? = null

    init {
        textPaint.isAntiAlias = true
        textPaint.textAlign = Paint.Align.LEFT
        textPaint.textSize = DimensionUtils.dpToPx(context, 25.0f)
        textPaint.isFakeBoldText = true
        // updateShader does nothing yet because the view has no size; onSizeChanged builds the
        // shader later.
        setTheme(ThemeManager.getInstance().getCurrentTheme())
    }

    fun animateProgress(progress: Int, animate: Boolean) {
        if (animate) {
            // end() jumps a running animation to its final value, so a pending target is applied
            // before the new animation starts from the current progress.
            if (animator != null && animator!!.isRunning) {
                animator!!.end()
            }
            animator = ValueAnimator.ofInt(this.progress, progress).apply {
                addUpdateListener {
                    setProgress(it.animatedValue as Int)
                }
                duration = 300
                start()
            }
        } else {
            setProgress(progress)
        }
    }

    fun getMax(): Int {
        return maxProgress
    }

    fun getProgress(): Int {
        return progress
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator.let {
            if (it != null && it.isRunning)
                it.end()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawFilter = drawFilter
        // Canvas angles run clockwise from the positive x axis: start is -90 - 120 = -210 (lower
        // left) and a full sweep ends at 30 (lower right).
        val start = -90 - maxSweep * 0.5f
        drawLayer(canvas, backgroundDrawable)
        val progressLayer = if (isEnabled) progressDrawable else backgroundDisabledDrawable
        if (progressLayer != null)
            drawLayer(canvas, progressLayer)
        if (isEnabled) {
            // A pie wedge filled through the bitmap shader; e.g. progress 50 of 100 gives
            // sweepAngle 120. At maximum the whole bitmap is drawn instead.
            if (progress > 0 && progress < maxProgress)
                canvas.drawArc(arcBounds, start, sweepAngle, true, arcPaint)
            else if (progress == maxProgress) {
                if (backgroundBitmap != null)
                    canvas.drawBitmap(backgroundBitmap!!, shaderMatrix, null)
            }
        }

        canvas.save()
        // The knob drawable is drawn for the top position and rotated about the centre: progress 0
        // gives -120 degrees (arc start), maximum gives +120 (arc end).
        canvas.rotate(sweepAngle - maxSweep * 0.5f, width * 0.5f, height * 0.5f)
        val knobLayer = if (isEnabled) {
            if (dragging) knobActiveDrawable else knobDrawable
        } else {
            progressDisabledDrawable
        }
        knobLayer?.let {
            drawLayer(canvas, it)
        }
        canvas.restore()
        if (isEnabled) {
            val progressStr = "${progress}%"
            val startX = (width - textPaint.measureText(progressStr)) * 0.5f
            val fm = textPaint.fontMetrics
            // Centred horizontally, with the baseline at centre minus the font's bottom extent, so
            // the text sits just above the vertical centre.
            canvas.drawText(progressStr, startX, height * 0.5f - fm.bottom, textPaint)
            val mark =
                if (progress < maxProgress) markDrawable else markMaxDrawable
            mark?.let {
                // Integer division: the mark starts a quarter of its height above the centre, so
                // it lies mostly below the text, centred horizontally.
                val top = height / 2 - it.intrinsicHeight / 4
                it.setBounds(
                    (width - it.intrinsicWidth) / 2,
                    top,
                    (width + it.intrinsicWidth) / 2,
                    top + it.intrinsicHeight
                )
                it.draw(canvas)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The view is forced square at the smaller spec size; e.g. 500 px gives outerRadius 500 *
        // 0.5 * 0.76 = 190 and innerRadius 185.
        val size = min(
            MeasureSpec.getSize(widthMeasureSpec),
            MeasureSpec.getSize(heightMeasureSpec)
        )
        setMeasuredDimension(size, size)
        outerRadius = size * 0.5f * 0.76f
        innerRadius = size * 0.37f
        progressListener?.onInnerRadiusChanged(innerRadius)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateShader()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // While enabled every event is consumed, even when the down lands outside the ring and no
        // drag starts.
        if (!isEnabled)
            return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // isTouchInRing accepts any point within outerRadius of the centre, including the
                // middle of the dial.
                dragging = isTouchInRing(event.x, event.y)
                if (dragging) {
                    lastAngle =
                        angleOf(width * 0.5f, height * 0.5f, event.x, event.y)
                    invalidate()
                    progressListener?.onStartTrackingTouch(this)
                    // Keeps a scrolling parent from taking over the drag; released again on up or
                    // cancel.
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }

            MotionEvent.ACTION_MOVE -> if (dragging) {
                val currentAngle =
                    angleOf(width * 0.5f, height * 0.5f, event.x, event.y)
                // E.g. last 350, current 10 gives -340, corrected to +20; the -90 that angleOf
                // returns straight above also wraps: 269 to -90 gives -359, corrected to +1.
                var change = currentAngle - lastAngle
                // 跨过 0°/360° 时修正角度差
                if (change < -270.0f) {
                    change += 360f
                } else if (change > 270.0f) {
                    change -= 360f
                }
                // The drag is relative: after pushing past an end, moving back reduces progress at
                // once rather than waiting for the finger to reach the knob.
                updateSweep(change, true)
                lastAngle = currentAngle
                invalidate()
                progressListener?.onDragMove()
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    dragging = false
                    invalidate()
                    progressListener?.onStopTrackingTouch(this)
                }
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        return true
    }

    fun setMax(max: Int) {
        // Progress above the new maximum is clamped; either way the sweep is recomputed for the
        // new maximum.
        maxProgress = max
        if (progress > max) {
            setProgress(max)
        } else {
            setProgress(progress)
        }
    }

    fun setOnProgressChangedListener(listener: OnProgressChangedListener?) {
        progressListener = listener
    }

    /**
     * Absolute: e.g. 25 of 100 gives 60 degrees and round-trips to 25; 150 of 100 gives 360,
     * clamped to 240, so progress 100.
     */
    fun setProgress(progress: Int) {
        sweepAngle = 0f
        val change =  1.0f * progress * maxSweep/maxProgress
        updateSweep(change, false)
        invalidate()
    }

    fun setTheme(theme: NotificationTheme) {
        backgroundDrawable = ContextCompat.getDrawable(context, theme.arcBackgroundRes)
        backgroundDisabledDrawable = ContextCompat.getDrawable(context, theme.arcBackgroundDisabledRes)
        progressDrawable = ContextCompat.getDrawable(context, theme.arcProgressRes)
        progressDisabledDrawable = ContextCompat.getDrawable(context, theme.arcProgressDisabledRes)
        knobDrawable = ContextCompat.getDrawable(context, theme.arcKnobRes)
        knobActiveDrawable = ContextCompat.getDrawable(context, theme.arcKnobActiveRes)
        markDrawable = ContextCompat.getDrawable(context, theme.arcMarkRes)
        markMaxDrawable = ContextCompat.getDrawable(context, theme.arcMarkMaxRes)
        // inScaled false keeps the bitmap's pixel size independent of density, since shaderMatrix
        // does the scaling; RGB_565 stores no alpha.
        val options = BitmapFactory.Options()
        options.inScaled = false
        options.inPreferredConfig = Bitmap.Config.RGB_565
        backgroundBitmap =
            BitmapFactory.decodeResource(resources, theme.arcBitmapRes, options)
        updateShader()
        textPaint.color = ContextCompat.getColor(context, theme.arcTextColorRes)
    }

    private fun setProgressInternal(progress: Int, fromUser: Boolean) {
        // While dragging, only user-driven updates change progress, so programmatic or animated
        // values do not fight the finger.
        if (!dragging || fromUser) {
            val newProgress =
                min(max(progress, 0), maxProgress)
            if (this.progress != newProgress || needsUpdate) {
                needsUpdate = false
                this.progress = newProgress
                if (progressListener != null)
                    progressListener!!.onProgressChanged(
                        this,
                        newProgress,
                        fromUser
                    )
            }
        }
    }

    private fun updateSweep(change: Float, fromUser: Boolean) {
        sweepAngle += change
        if (sweepAngle > maxSweep)
            sweepAngle = maxSweep.toFloat()
        if (sweepAngle < minSweep)
            sweepAngle = minSweep.toFloat()
        var newProgress = 0
        try {
            // E.g. sweep 100 with maximum 100 gives 41.67, so 42. roundToInt throws on NaN:
            // setProgress(0) with maxProgress 0 makes sweepAngle 0/0, both clamps are false, and
            // the catch leaves progress 0.
            newProgress = (maxProgress * 1.0f * sweepAngle / maxSweep).roundToInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        setProgressInternal(newProgress, fromUser)
    }

    /**
     * Direction from (px1, py1) to (px2, py2) in degrees; screen y grows downward, so right is 0,
     * below 90, left 180. Straight above gives -90, not 270.
     */
    private fun angleOf(px1: Float, py1: Float, px2: Float, py2: Float): Float {
        val deltaX = px2 - px1
        val deltaY = py2 - py1
        val angle: Double = if (deltaX != 0.0f) {
            if (deltaX > 0.0f) {
                if (deltaY >= 0.0f) atan((deltaY / deltaX).toDouble()) else Math.PI * 2 - atan(
                    (-deltaY / deltaX).toDouble()
                )
            } else if (deltaY >= 0.0f) Math.PI - atan((-deltaY / deltaX).toDouble()) else Math.PI + atan(
                (deltaY / deltaX).toDouble()
            )
        } else if (deltaY > 0.0f) {
            Math.PI * 0.5f
        } else {
            -Math.PI * 0.5f
        }
        return (angle * 180 / Math.PI).toFloat()
    }

    private fun isTouchInRing(touchX: Float, touchY: Float): Boolean {
        val distance = sqrt(
            (touchX - width * 0.5f) * (touchX - width * 0.5f) +
                    (touchY - height * 0.5f) * (touchY - height * 0.5f)
        )
        return distance <= outerRadius
    }

    private fun drawLayer(canvas: Canvas, drawable: Drawable?) {
        drawable?.let {
            it.setBounds(0, 0, width, height)
            it.draw(canvas)
        }
    }

    private fun updateShader() {
        // Runs only once the view has a size and the bitmap decoded, since decodeResource can
        // return null.
        if (width > 0 && height > 0 && backgroundBitmap != null) {
            val src =
                RectF(0f, 0f, backgroundBitmap!!.width.toFloat(), backgroundBitmap!!.height.toFloat())
            val dst =
                RectF(0f, 0f, width.toFloat(), height.toFloat())
            // CENTER keeps the aspect ratio; the wedge and the full bitmap share this matrix, so
            // they show the same pixels in place.
            shaderMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER)
            shaderMatrix.mapRect(arcBounds, src)
            val shader =
                BitmapShader(backgroundBitmap!!, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            shader.setLocalMatrix(shaderMatrix)
            arcPaint.setShader(shader)
        }
    }
}
