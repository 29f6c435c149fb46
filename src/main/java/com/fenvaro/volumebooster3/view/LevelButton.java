/*
 * A button image that swaps between two drawable resources with its selected state and paints a
 * centered overlay on top, either a tinted icon or a bold text label, in a color that also follows
 * selection. init reads the text and showIcon attributes, sets default colors and images, and
 * shows the normal image. setSelected and setTheme both end in updateImage, so the background
 * always matches the current selection. onDraw draws the base image first and then one overlay,
 * chosen by showIcon.
 */
package com.fenvaro.volumebooster3.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;


import utils.DimensionUtils;
import utils.DrawableUtils;
import utils.LayoutUtils;

import model.NotificationTheme;

import volume.booster.R;

public class LevelButton extends AppCompatImageView {
    private boolean showIcon;
    private int normalColor;
    private int selectedColor;
    private TextPaint textPaint;
    private String text;
    private Drawable silentIcon;
    private int normalImage;
    private int selectedImage;

    public LevelButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LevelButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Tints a fresh drawable on each draw with the selected or normal color and centers it by its
     * minimum size; for example, a 100x80 view with a 24x24 icon gives bounds from 38,28 to 62,52.
     * A null drawable draws nothing.
     */
    private void drawIcon(Canvas canvas) {
        Drawable icon = DrawableUtils.getTintedDrawable(getContext(), R.drawable.btn_widget_voiced_shut, isSelected() ? selectedColor : normalColor);
        if (icon != null) {
            int x = (getWidth() - icon.getMinimumWidth()) / 2;
            int y = (getHeight() - icon.getMinimumHeight()) / 2;
            icon.setBounds(x, y, icon.getMinimumWidth() + x, icon.getMinimumHeight() + y);
            icon.draw(canvas);
        }
    }

    private void drawText(Canvas canvas) {
        if (isSelected()) {
            textPaint.setColor(selectedColor);
        } else {
            textPaint.setColor(normalColor);
        }
        if (!TextUtils.isEmpty(text)) {
            // Worked example: with a view width of 100 and text width 40, x is 30 in LTR (the left
            // edge) and 70 in RTL (the right edge), so the label is centered both ways.
            float textWidth = textPaint.measureText(text);
            // In RTL the paint is right-aligned, so the anchor sits on the text's right edge
            float x = 0.5f * (LayoutUtils.isRtl() ? getWidth() + textWidth : getWidth() - textWidth);
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // Ascent is negative, so subtracting ascent plus descent centers the glyph box
            // vertically; with height 100, ascent -14 and descent 4, y is 55 and the glyphs span
            // 41 to 59.
            float y = 0.5f * (getHeight() - (metrics.ascent + metrics.descent));
            canvas.drawText(text, x, y, textPaint);
        }
    }

    /**
     * Called from init, setSelected and setTheme, so each change of state or theme also refreshes
     * the background image.
     */
    private void updateImage() {
        if (isSelected()) {
            setImageResource(selectedImage);
        } else {
            setImageResource(normalImage);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LevelButton);
            // With no attrs, text stays null and nothing is drawn.
            text = array.getString(R.styleable.LevelButton_text);
            showIcon = array.getBoolean(R.styleable.LevelButton_showIcon, false);
            array.recycle();
        }
        // These are defaults, and setTheme replaces them.
        normalColor = getResources().getColor(R.color.colorDefault01);
        selectedColor = getResources().getColor(R.color.colorLight01);
        silentIcon = ContextCompat.getDrawable(context, R.drawable.btn_vol_silent_on_01);
        normalImage = R.drawable.btn_vol_choose_default_01;
        selectedImage = R.drawable.btn_vol_choose_schedule_01;
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        // 15sp is converted to pixels, so the label follows the user's font scale.
        textPaint.setTextSize(DimensionUtils.spToPx(getContext(), 15.0F));
        // Alignment is fixed at construction, and drawText's x formula assumes the same isRtl()
        // result at draw time.
        textPaint.setTextAlign(LayoutUtils.isRtl() ? Paint.Align.RIGHT : Paint.Align.LEFT);
        textPaint.setFakeBoldText(true);
        updateImage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so the icon or text sits on top of it.
        super.onDraw(canvas);
        if (showIcon) {
            drawIcon(canvas);
        } else {
            drawText(canvas);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // The super call runs first so that isSelected() already returns the new state inside
        // updateImage.
        super.setSelected(selected);
        updateImage();
    }

    /**
     * A null theme or a missing resource throws inside the try and is only printed; any
     * assignments made before the failing one stay applied.
     */
    public void setTheme(NotificationTheme theme) {
        try {
            normalColor = ContextCompat.getColor(getContext(), theme.colorDefault);
            selectedColor = ContextCompat.getColor(getContext(), theme.colorLight);
            silentIcon = ContextCompat.getDrawable(getContext(), theme.volSilentOn);
            normalImage = theme.volChooseDefault;
            selectedImage = theme.volChooseSchedule;
            updateImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
