/*
 * Draws a vertical volume slider from several stacked image layers and lets the user drag its knob
 * to set a progress between 0 and max. Every layer uses the scale that fits the background into
 * the view. onSizeChanged drives updateLayout, which caches the scaled sizes, the track height and
 * a circular clip, and each draw step reuses them. setProgress, setProgressAnimated, setMax and
 * touch drags all change progress through setProgressInternal, which clamps the value, notifies
 * the listener and redraws. The dragging flag decides whether a change is also reported as
 * settled, so drags and animations report settled only at their end.
 */
package com.fenvaro.volumebooster3.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import model.NotificationTheme;

import utils.DimensionUtils;

import volume.booster.R;

public class VolumeSeekbar extends View {

    /**
     * 基础数据
     */
    private int viewWidth, viewHeight;
    /**
     * Alpha from 0 to 255 for the fill layer; setTheme picks 125 or 100.
     */
    private int fillAlpha = 125;
    /**
     * Passed to the listener with each change. Touch events overwrite it (false on down, up and
     * cancel, true on move), so a value from setFromUser lasts only until the next touch event.
     */
    private boolean fromUser;

    /**
     * 进度管理
     */
    private int progress = 0;
    /**
     * Upper bound of progress and the divisor in every position formula; progress is kept within 0
     * to max.
     */
    private int max = 200;

    /**
     * 滑动
     */
    private int knobOffset = 0;

    /**
     * 交互状态
     */
    private boolean touchingKnob;
    /**
     * True while a press that began on the knob lasts; it makes drawKnob use knobPressed.
     */
    private boolean pressed;
    /**
     * While true, changes are not reported as settled; touch moves and running animations set it.
     */
    private boolean dragging;

    /**
     * 图片资源：背景、填充、旋钮、标签、字符串
     */
    private Bitmap background;   // bg_vol_01_bottom_default1：可见部分
    private Bitmap fill;         // bg_vol_01_bottom_default3：填充部分，会被裁剪
    private Bitmap knob, knobPressed; // btn_vol_off / schedule_01：旋钮
    private Bitmap labelOn, labelMax;     // btn_vol_101_on_01 / max_off_01：标签
    private Bitmap stringOn, stringOff; // btn_vol_string / shut：字符串

    private float bgScaledWidth; // background 在 fitCenter 后的实际宽度
    private float bgScaledHeight;

    /**
     * 绘制参数缓存
     */
    private float fillWidth;
    private float trackHeight; // bgScaledHeight * 0.6f
    /**
     * Taken from knobPressed, so both knob images are positioned by its size.
     */
    private float knobWidth;
    private float knobHeight;
    private float labelOnWidth, labelOnHeight;

    /**
     * 绑定数据
     */
    private int textColor;
    private PaintFlagsDrawFilter drawFilter;
    private Paint bitmapPaint;
    private Path clipPath;
    private Matrix matrix;
    /**
     * Background bounds and view bounds. Both are null until the first positive size and are then
     * reused by every draw step.
     */
    private RectF srcRect, dstRect;
    private OnVolumeSeekbarListener listener;
    private TextPaint textPaint;
    private ValueAnimator animator;


    public VolumeSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources(context, attrs);
    }

    public void setFromUser(boolean fromUser) {
        this.fromUser = fromUser;
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public void setOnVolumeSeekbarListener(OnVolumeSeekbarListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        // 设置当前值
        setProgressInternal(progress);
    }

    /**
     * 是否触摸在旋钮上
     */
    private boolean isTouchOnKnob(float touchX, float touchY) {
        // 计算knob在slide上的y
        float maxDist = trackHeight;
        // The knob centre moves up the track as progress grows. With view height 1000, track 600,
        // max 200 and progress 100, dist is 300 and the centre y is 800 - 300 = 500; progress 0
        // puts it at 800 and max at 200.
        float dist = progress * maxDist / max;
        float knobCenterX = viewWidth * 0.5f;
        float knobCenterY = (viewHeight + maxDist) * 0.5f - dist;
        // The hit area is a square reaching knobHeight to each side of the centre, so it is twice
        // the knob's height across.
        float slop = knobHeight; // 触摸热区半径
        return touchX >= knobCenterX - slop && touchX <= knobCenterX + slop &&
                touchY >= knobCenterY - slop && touchY <= knobCenterY + slop;
    }

    private void drawBackground(Canvas canvas) {
        // CENTER keeps the aspect ratio and centres the background in the view.
        matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(background, matrix, null);
    }

    private void drawLabel(Canvas canvas) {
        // textColor holds a color resource id, resolved on each draw, so a theme change shows at
        // the next redraw.
        textPaint.setColor(ContextCompat.getColor(getContext(), textColor));
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);

        float textX = (viewWidth - textWidth) * 0.5f;
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // The baseline is raised by the font's bottom extent so the text's lowest point sits on
        // the vertical centre.
        float textY = viewHeight * 0.5f - fontMetrics.bottom;
        canvas.drawText(text, textX, textY, textPaint);

        // 确定要绘制的标签图片
        Bitmap labelBitmap = (progress == max) ? labelMax : labelOn;
        // START with the background rectangles gives the same scale as the background's fit but no
        // offset, so translate alone places each overlay; drawFill, drawKnob and drawString use
        // the same scheme.
        matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.START);
        canvas.save();
        // Both label images are placed by labelOn's size: centred horizontally, with the top 0.3
        // of its height above the vertical centre.
        canvas.translate((viewWidth - labelOnWidth) * 0.5f, viewHeight * 0.5f - labelOnHeight * 0.3f);
        canvas.drawBitmap(labelBitmap, matrix, null);
        canvas.restore();

    }

    private void drawFill(Canvas canvas) {
        matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.START);
        canvas.save();
        // The circle from updateLayout has diameter trackHeight and keeps the fill inside the
        // round track.
        canvas.clipPath(clipPath);
        float maxDist = trackHeight;
        float dist = progress * maxDist / max;
        // Cast to int so the position snaps to whole pixels.
        int knobCenterY = (int) ((viewHeight + maxDist) * 0.5f - dist);
        // With trackHeight at 0.6 of bgScaledHeight this is 0.2 of it. The fill's top edge sits
        // that far above the knob centre, so the fill rises by the same distance as the knob.
        float offsetY = (bgScaledHeight - maxDist) * 0.5f;
        canvas.translate((viewWidth - fillWidth) * 0.5f, knobCenterY - offsetY);
        // bitmapPaint is used only here, so setting its alpha on each draw applies the current
        // fillAlpha.
        bitmapPaint.setAlpha(fillAlpha);
        canvas.drawBitmap(fill, matrix, bitmapPaint);
        canvas.restore();
    }

    private void drawKnob(Canvas canvas) {
        matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.START);
        canvas.save();
        float maxDist = trackHeight;
        float dist = progress * maxDist / max;
        int knobCenterY = (int) ((viewHeight + maxDist) * 0.5f - dist);
        canvas.translate((viewWidth - knobWidth) * 0.5f, knobCenterY - knobHeight * 0.5f + knobOffset);
        canvas.drawBitmap(pressed ? knobPressed : knob, matrix, null);
        canvas.restore();
    }

    private void drawString(Canvas canvas) {
        matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.START);
        canvas.save();
        canvas.clipPath(clipPath);
        float maxDist = trackHeight;
        float dist = progress * maxDist / max;
        int knobCenterY = (int) ((viewHeight + maxDist) * 0.5f - dist);
        // Same top-left as the knob, so the string image moves with it and is clipped like the
        // fill.
        canvas.translate((viewWidth - knobWidth) * 0.5f, knobCenterY - knobHeight * 0.5f);
        canvas.drawBitmap(this.isEnabled() ? stringOn : stringOff, matrix, null);
        canvas.restore();
    }

    private void initResources(Context context, AttributeSet attrs) {
        textColor = R.color.colorDefault01;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false; // 关闭自动缩放,加载原始分辨率,不缩放
        options.inPreferredConfig = Bitmap.Config.RGB_565; // 使用更省内存的 RGB_565 格式
        background = BitmapFactory.decodeResource(getResources(), R.drawable.bg_vol_01_bottom_default1, options);
        fill = BitmapFactory.decodeResource(getResources(), R.drawable.bg_vol_01_bottom_default3, options);
        knob = BitmapFactory.decodeResource(getResources(), R.drawable.btn_vol_off, options);
        knobPressed = BitmapFactory.decodeResource(getResources(), R.drawable.btn_vol_schedule_01, options);
        labelOn = BitmapFactory.decodeResource(getResources(), R.drawable.btn_vol_101_on_01, options);
        labelMax = BitmapFactory.decodeResource(getResources(), R.drawable.btn_vol_max_off_01, options);
        stringOn = BitmapFactory.decodeResource(getResources(), R.drawable.btn_vol_string, options);
        stringOff = BitmapFactory.decodeResource(getResources(), R.drawable.btn_vol_string_shut, options);
        matrix = new Matrix();
        // 初始化文本画笔
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(DimensionUtils.dpToPx(context, 23.0F));
        textPaint.setColor(ContextCompat.getColor(context, textColor));
        bitmapPaint = new Paint();
        clipPath = new Path();
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    private void updateLayout() {
        if (viewWidth <= 0 || viewHeight <= 0) return;
        // Rebuilt only here, so these cached values follow the background's dimensions at the last
        // positive size change.
        srcRect = new RectF(0, 0, background.getWidth(), background.getHeight());
        dstRect = new RectF(0, 0, viewWidth, viewHeight);
        // 计算 background 实际缩放和偏移（fitCenter 行为）
        matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
        // Matrix.getValues fills nine entries, and only the scale indices are read.
        float[] values = new float[10];
        matrix.getValues(values);
        // CENTER scales both axes by one factor, so scaleX equals scaleY.
        float scaleX = values[Matrix.MSCALE_X];
        float scaleY = values[Matrix.MSCALE_Y];
        bgScaledWidth = background.getWidth() * scaleX;
        bgScaledHeight = background.getHeight() * scaleY;
        knobWidth = knobPressed.getWidth() * scaleX;
        knobHeight = knobPressed.getHeight() * scaleY;
        labelOnWidth = labelOn.getWidth() * scaleX;
        labelOnHeight = labelOn.getHeight() * scaleY;
        fillWidth = fill.getWidth() * scaleX;
        // For example, a background scaled to 1000 high gives a 600 pixel track, which bounds both
        // the knob's travel and the clip circle.
        trackHeight = bgScaledHeight * 0.6f;
        clipPath.reset();
        clipPath.addCircle(viewWidth * 0.5f, viewHeight * 0.5f, trackHeight * 0.5f, Path.Direction.CCW);
        // Only a listener set before this point receives it; a listener set later waits for the
        // next size change.
        if (listener != null) listener.onTrackHeightChanged((int) trackHeight);
    }

    /**
     * 由Y坐标设置进度
     */
    private void setProgressFromY(float touchY) {
        // 按对应的比例设置进度
        float maxDist = trackHeight;
        // This is the inverse of the knob formula and truncates toward zero. With view height
        // 1000, track 600 and max 200, y 500 gives ratio 0.5 and progress 100; y 900 gives -33,
        // which setProgressInternal raises to 0.
        float dDist = (viewHeight + maxDist) * 0.5f - touchY;
        float ratio = dDist / maxDist;
        int newProgress = (int) (ratio * max);
        setProgressInternal(newProgress);
    }

    /**
     * 真正设置通过边界检测的进度
     */
    private void setProgressInternal(int newProgress) {
        // 确保数值合理
        newProgress = Math.min(Math.max(newProgress, 0), max);
        // 无变化
        if (progress == newProgress) return;
        // 设置当前进度
        progress = newProgress;
        // 更新当前进度
        if (listener != null) {
            // Reached only for a real change, so a clamped value equal to the current progress
            // reports nothing. For example, setProgress(250) with max 200 stores 200 and reports
            // it here, then reports settled unless dragging, then calls the user callback if
            // fromUser.
            listener.onProgressChanged(this, progress, fromUser);
            // 非拖动中,通知进度已确定
            if (!dragging) listener.onProgressSettled(this);
            // 用户触发时通知
            if (fromUser) listener.onProgressChangedByUser();
        }
        // 刷新
        invalidate();
    }

    /**
     * 设置进度,可选择使用动画
     */
    public void setProgressAnimated(int target, boolean animated) {
        // An earlier animation is ended first; end() jumps it to its final value, so its target is
        // applied and reported before the new animation starts.
        if (animated) {
            // 结束上一次动画
            if (animator != null && animator.isRunning()) animator.end();
            // 锁定
            dragging = true;
            // Starts from the current progress; dragging, set just before, keeps intermediate
            // values from being reported as settled.
            animator = ValueAnimator.ofInt(progress, target);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = (int) valueAnimator.getAnimatedValue();
                    // Clearing dragging on the final value lets that last change report settled;
                    // if the target equals the current progress, nothing is reported at all.
                    if (value == target) dragging = false;
                    setProgressInternal(value);
                }
            });
            // Runs for 300 ms with the animator's default interpolator.
            animator.setDuration(300).start();
        } else {
            setProgressInternal(target);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ending jumps the animation to its target, and no further updates follow.
        if (animator != null && animator.isRunning()) animator.end();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a positive size, srcRect and dstRect are still null, so drawing waits for
        // onSizeChanged.
        if (viewWidth <= 0 || viewHeight <= 0) return;
        canvas.setDrawFilter(drawFilter);

        drawFill(canvas);       // 裁剪绘制填充
        // A disabled slider shows no percentage text or label image.
        if (this.isEnabled()) {
            drawLabel(canvas);  // fill 上方
        }
        drawString(canvas);
        drawBackground(canvas); // background 覆盖在填充、标签和字符串上
        drawKnob(canvas);       // 旋钮
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        updateLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 不可交互时,屏蔽触摸事件
        if (!this.isEnabled()) {
            // Consuming events while disabled keeps them from reaching the views behind.
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 默认从非用户触发开始
                fromUser = false;
                dragging = false;
                // 检查是否触控
                touchingKnob = isTouchOnKnob(event.getX(), event.getY());
                if (touchingKnob) {
                    pressed = true;
                    invalidate();
                    // Stops a scrolling parent from taking over a drag that started on the knob.
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 从用户触发开始
                fromUser = true;
                // Moves report each change, but not as settled, because dragging is true.
                dragging = true;
                if (touchingKnob) setProgressFromY(event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reported on every up or cancel, even when progress did not change.
                if (listener != null) listener.onProgressSettled(this);
                // 默认从非用户触发开始
                fromUser = false;
                dragging = false;
                pressed = false;
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Returning true for every action keeps this view receiving the rest of the gesture.
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false; // 关闭自动缩放,加载原始分辨率,不缩放
        // Swaps the resting knob image, decoding it again on each call and without RGB_565.
        if (enabled) {
            knob = BitmapFactory.decodeResource(getResources(), R.drawable.btn_vol_off, options);
        } else {
            knob = BitmapFactory.decodeResource(getResources(), R.drawable.btn_vol_off_shut, options);
        }
    }

    public void setMax(int max) {
        // max is set before clamping, so setProgressInternal bounds progress by the new value; a
        // lowered max that cuts progress also reports that change.
        this.max = max;
        postInvalidate();
        if (progress > this.max) {
            setProgressInternal(max);
        }
    }

    public void setTheme(NotificationTheme theme) {
        // Fields are set one by one, so if a step throws, those assigned before it keep their new
        // values and the rest keep the old ones.
        try {
            int backgroundId = theme.volBottomDefault1;
            int fillId = theme.volBottomDefault3;
            int knobPressedId = theme.volSchedule;
            int labelId = theme.vol101On;
            int labelMaxId = theme.volMax;
            // volColor is used as a color resource id and resolved in drawLabel.
            textColor = theme.volColor;
            // A themeId of 1 uses a stronger fill of 125; any other value uses 100.
            if (theme.themeId == 1) {
                fillAlpha = 125;
            } else {
                fillAlpha = 100;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false; // 关闭自动缩放,加载原始分辨率,不缩放
            // Decoded without RGB_565, unlike at construction.
            background = BitmapFactory.decodeResource(getResources(), backgroundId, options);
            fill = BitmapFactory.decodeResource(getResources(), fillId, options);
            knobPressed = BitmapFactory.decodeResource(getResources(), knobPressedId, options);
            labelOn = BitmapFactory.decodeResource(getResources(), labelId, options);
            labelMax = BitmapFactory.decodeResource(getResources(), labelMaxId, options);
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnVolumeSeekbarListener {
        /**
         * Sent after a change made while not dragging or animating, and at every touch up or
         * cancel.
         */
        void onProgressSettled(VolumeSeekbar seekBar);

        /**
         * Receives the track height truncated to int whenever updateLayout runs with a listener
         * set.
         */
        void onTrackHeightChanged(int height);

        /**
         * Sent for every actual progress change, before the other progress callbacks.
         */
        void onProgressChanged(VolumeSeekbar seekBar, int progress, boolean fromUser);

        /**
         * Sent last, only when the change came with fromUser true.
         */
        void onProgressChangedByUser();
    }
}
