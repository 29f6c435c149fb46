/*
 * Draws one image, scaled to fit inside the view with its aspect ratio kept and centred, with
 * anti-aliasing and bitmap filtering. The image is decoded once at construction. onSizeChanged
 * records the size and rebuilds the matrix, and onDraw draws with that matrix. setTheme can swap
 * the image and recompute the matrix for its dimensions.
 */
package com.fenvaro.volumebooster3.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import model.NotificationTheme;

import volume.booster.R;

public class VolumeBottom extends View {
    private Bitmap bottomBitmap;
    private Matrix matrix;
    private PaintFlagsDrawFilter drawFilter;

    private int viewWidth;
    private int viewHeight;

    public VolumeBottom(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeBottom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources();
    }

    private void initResources() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at the image's own pixel size without density scaling, in the 16-bit RGB_565
        // format, which has no alpha channel.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        bottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_vol_01_bottom_default2, options);
        matrix = new Matrix();
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    private void updateMatrix() {
        // Before the first positive size there is nothing to fit into; onSizeChanged calls this
        // again once the size is known.
        if (viewWidth <= 0 || viewHeight <= 0) return;

        RectF src = new RectF(0, 0, bottomBitmap.getWidth(), bottomBitmap.getHeight());
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        // CENTER scales by the smaller of the two ratios and centres the rest: a 200x100 image in
        // a 400x400 view scales by 2 to 400x200 and is shifted down by 100.
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (viewWidth <= 0 || viewHeight <= 0) return;

        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(bottomBitmap, matrix, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        updateMatrix();
    }

    public void setTheme(NotificationTheme theme) {
        // A null theme or an unknown resource id is only printed, and the earlier bitmap stays, as
        // it does for a resource that is no image. A new bitmap gets a matrix for its own size.
        try {
            int id = theme.volBottomDefault2;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            // Unlike at construction, no RGB_565 is requested, so the themed image keeps the
            // decoder's default configuration.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id, options);
            if (bitmap != null) {
                bottomBitmap = bitmap;
                updateMatrix();
            }
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
