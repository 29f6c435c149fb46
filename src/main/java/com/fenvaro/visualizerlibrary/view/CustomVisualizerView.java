/*
 * Turns FFT bytes from an AudioCapture into bar heights and hands them to a SpectrumRenderer on
 * the base class's draw thread. computeMagnitudes reduces the FFT to one magnitude per bin.
 * updateBars then scales each by scaleHeight and lets a falling bar drop by a step that doubles
 * every update. drawContent renders once and then turns drawing off until the next update or
 * setter. Without capture or permission, fetchAndAnimate feeds silence every 100 ms until each bar
 * rests at the floor, and then one last frame is requested with needsRedraw set.
 */
package com.fenvaro.visualizerlibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import capture.AudioCapture;

import com.fenvaro.visualizerlibrary.base.VisualizerTextureView;

import java.util.Arrays;

import renderer.SpectrumRenderer;

public class CustomVisualizerView extends VisualizerTextureView {
    private SpectrumRenderer renderer;
    private float[] magnitudes;
    private float[] barHeights;
    private int[] barSpeeds;
    /**
     * Multiplier from magnitude to bar height, e.g. magnitude 10 gives a bar of 30.
     */
    private float scaleHeight = 3;
    private byte[] rawData;
    private AudioCapture dataSource;
    /**
     * Floor that updateBars raises every magnitude to, so silent bins still show a bar of minData
     * * scaleHeight.
     */
    private float minData = 1;
    /**
     * Passed through to the renderer. It becomes true on a size change or when the decay finishes,
     * and false after each live capture.
     */
    private boolean needsRedraw;
    private int viewWidth, viewHeight;

    public CustomVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateBars(byte[] capture) {
        // The first and last entries are skipped. With the 513 entries from a 1024-byte FFT,
        // length is 511 and entries 1 to 511 are read.
        int length = capture.length - 2;
        // The arrays are only grown, never shrunk. A shorter capture leaves entries past its
        // length at their earlier values.
        if (magnitudes == null || magnitudes.length < length) {
            magnitudes = new float[length];
        }
        if (barHeights == null || barHeights.length < length) {
            barHeights = new float[length];
        }
        if (barSpeeds == null || barSpeeds.length < length) {
            barSpeeds = new int[length];
            Arrays.fill(barSpeeds, 1);
        }
        for (int i = 0; i < length; i++) {
            magnitudes[i] = capture[i + 1];
            // Values at or below minData are lifted to it, so the floor holds even when minData is
            // above zero.
            if (magnitudes[i] <= minData) {
                magnitudes[i] = minData;
            }
            float barHeight = magnitudes[i] * scaleHeight;
            // Falling bars drop by a step that doubles, e.g. from 90 toward 30: 89, 87, 83, 75,
            // 59, then 27 is clamped to 30 and the step becomes 64.
            if (barHeights[i] > barHeight) {
                barHeights[i] -= barSpeeds[i];
                if (barHeights[i] < barHeight) {
                    barHeights[i] = barHeight;
                }
                barSpeeds[i] *= 2;
            } else {
                // A bar that rises or stays level jumps straight to its target, and its step
                // resets to 1 for the next fall.
                barHeights[i] = barHeight;
                barSpeeds[i] = 1;
            }
        }
        setDrawing(true);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // Until onSizeChanged has given a size, nothing is rendered and drawing stays on, so the
        // next pass tries again.
        if (viewWidth>0&&viewHeight>0){
            try {
                if (renderer != null) {
                    renderer.render(canvas, viewWidth, viewHeight, magnitudes, barHeights, scaleHeight,needsRedraw);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Turned off after one rendered frame, so the loop idles until updateBars or a setter
            // turns it back on.
            setDrawing(false);
        }
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        dataSource = new AudioCapture();
    }

    private Runnable decayTask = new Runnable() {
        @Override
        public void run() {
            if (barHeights == null) return;
            for (float barHeight : barHeights) {
                // The floor is compared exactly; it is the same product that updateBars gives a
                // silent bin. Any bar off the floor feeds another silent frame, which posts this
                // task again in 100 ms.
                if (barHeight != scaleHeight * minData) {
                    fetchAndAnimate();
                    return;
                }
            }
            // Once every bar is on the floor, the task is not posted again and one final frame is
            // requested.
            needsRedraw = true;
            setDrawing(true);
        }
    };

    /**
     * Feeds a 1024-byte buffer of silence in place of live data, so the bars decay to the floor
     * that updateBars raises silence to, whatever minData is.
     */
    public void fetchAndAnimate() {
        if (rawData == null) {
            rawData = new byte[1024];
        }
        try {
            // A failure is printed so that the decay task is still posted below and the animation
            // keeps running.
            computeMagnitudes(rawData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        postDelayedTask(decayTask, 100);
    }

    public void stopCapture() {
        if (dataSource != null) {
            dataSource.stop();
        }
    }

    public void startVisualizing(int audioSessionId, boolean hasPermission) {
        // The old capture is stopped and any pending decay is cancelled, so silent frames do not
        // mix with live data.
        stopCapture();
        removeTask(decayTask);
        if (hasPermission) {
            if (dataSource != null) {
                dataSource.start(audioSessionId, new AudioCapture.Callback() {
                    @Override
                    public void onUnavailable() {
                        // When capture is unavailable, the bars decay to the floor the same way as
                        // without permission.
                        fetchAndAnimate();
                    }

                    @Override
                    public void onFftDataCapture(byte[] capture) {
                        computeMagnitudes(capture);
                        needsRedraw = false;
                    }
                });
            }
        } else {
            fetchAndAnimate();
        }
    }

    public void pauseCapture() {
        if (dataSource != null) {
            dataSource.release();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs after the base class has dropped pending tasks, so no decay step is left posted
        // once capture is released.
        pauseCapture();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Flags the renderer to redraw fully on the next rendered frame after a resize.
        needsRedraw = true;
    }

    /**
     * Bytes 0 and 1 are each taken as a single value and placed first and last. Every other pair
     * (2i, 2i+1) becomes hypot of the pair, capped at 127 so that it fits a byte. Input is capped
     * at 1024 bytes, for example 1024 bytes give 513 entries, and updateBars then uses entries 1
     * to 511.
     */
    public void computeMagnitudes(byte[] fft) {
        // Input needs at least two bytes, because bytes 0 and 1 are always read.
        if (fft == null) return;
        byte[] fftMagnitudes = new byte[Math.min(fft.length, 1024) / 2 + 1];
        fftMagnitudes[0] = (byte) Math.abs(fft[0]);
        // The loop stops one short of the end, so with 1024 bytes the last i is 511 and reads
        // bytes 1022 and 1023.
        for (int i = 1; i < fftMagnitudes.length - 1; i++) {
            fftMagnitudes[i] = (byte) Math.min(Math.hypot(fft[2 * i], fft[2 * i + 1]), Byte.MAX_VALUE);
        }
        fftMagnitudes[fftMagnitudes.length - 1] =
                (byte) Math.abs(fft[1]);
        updateBars(fftMagnitudes);
    }

    public void setColor(int newColor) {
        if (renderer != null) {
            renderer.setColor(newColor);
            setDrawing(true);
        }
    }

    public void setDiff(float diff) {
        if (renderer != null) {
            renderer.setDiff(diff);
            setDrawing(true);
        }
    }

    /**
     * Bars already computed keep their old heights; the new floor applies from the next
     * updateBars.
     */
    public void setMinData(float newMinValue) {
        minData = newMinValue;
        setDrawing(true);
    }

    public void setPercentHeight(float percentHeight) {
        if (renderer != null) {
            renderer.setPercentHeight(percentHeight);
            setDrawing(true);
        }
    }

    /**
     * A null renderer leaves each frame cleared but empty, and the other renderer setters then do
     * nothing.
     */
    public void setRenderer(SpectrumRenderer renderer) {
        this.renderer = renderer;
        setDrawing(true);
    }

    /**
     * Bar heights change on the next updateBars; the renderer also receives the new value on the
     * next frame.
     */
    public void setScaleHeight(float newScaleHeight) {
        scaleHeight = newScaleHeight;
        setDrawing(true);
    }

    public void setSpectrumCount(int spectrumCount) {
        if (renderer != null) {
            renderer.setSpectrumCount(spectrumCount);
            setDrawing(true);
        }
    }
}
