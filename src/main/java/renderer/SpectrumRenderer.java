package renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

/**
 * Draws spectrumCount bars side by side, diff pixels apart, rising from the bottom edge. A bar at
 * the largest byte magnitude (127 times scaleHeight) reaches percentHeight of the height.
 */
public class SpectrumRenderer {
    private static final float MAX_MAGNITUDE = 127;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int spectrumCount = 32;
    private float diff = 2;
    private float percentHeight = 1;

    public SpectrumRenderer() {
        paint.setColor(Color.WHITE);
    }

    public void render(Canvas canvas, int width, int height, float[] magnitudes, float[] barHeights, float scaleHeight, boolean needsRedraw) {
        if (needsRedraw) canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // No capture has arrived yet.
        if (barHeights == null) return;
        int count = Math.min(spectrumCount, barHeights.length);
        float barWidth = (width + diff) / count - diff;
        for (int i = 0; i < count; i++) {
            float left = i * (barWidth + diff);
            float barHeight = barHeights[i] / (MAX_MAGNITUDE * scaleHeight) * height * percentHeight;
            canvas.drawRect(left, height - barHeight, left + barWidth, height, paint);
        }
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setDiff(float diff) {
        this.diff = diff;
    }

    public void setPercentHeight(float percentHeight) {
        this.percentHeight = percentHeight;
    }

    public void setSpectrumCount(int spectrumCount) {
        this.spectrumCount = spectrumCount;
    }
}
