/*
 * Checks CustomVisualizerView and SpectrumRenderer: how FFT bytes become magnitudes, how bars fall
 * once live data stops, how a destroyed surface ends drawing, and what the renderer paints. The
 * first test swaps in a renderer that records the magnitudes and bar heights the view passes to
 * each render call.
 */
package com.fenvaro.visualizerlibrary.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.fenvaro.visualizerlibrary.base.VisualizerTextureView;

import java.lang.reflect.Field;
import java.time.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import renderer.SpectrumRenderer;

@RunWith(RobolectricTestRunner.class)
public class SpectrumTest {

    @Test
    public void fftPairsBecomeMagnitudesAndAFallingBarDoublesItsSpeedDownToTheFloor() {
        CustomVisualizerView view = new CustomVisualizerView(RuntimeEnvironment.getApplication(), null);
        float[] magnitudes = new float[4];
        List<Float> bar = new ArrayList<>();
        view.setRenderer(new SpectrumRenderer() {
            @Override
            public void render(Canvas c, int w, int h, float[] m, float[] b, float s, boolean r) {
                // Magnitudes are copied on the first call only, while every call appends the
                // height of bar 1.
                if (bar.isEmpty()) System.arraycopy(m, 0, magnitudes, 0, 4);
                bar.add(b[1]);
            }
        });
        view.layout(0, 0, 100, 50);
        byte[] fft = new byte[1024];
        // Bytes 0 and 1 stay zero, and from index 2 each pair of bytes gives one magnitude as the
        // square root of the sum of their squares. The pair (-128, -128) gives about 181 before
        // the cap.
        fft[2] = 3;
        fft[3] = 4;
        fft[4] = 6;
        fft[5] = -8;
        fft[6] = -128;
        fft[7] = -128;
        view.computeMagnitudes(fft);
        view.drawContent(new Canvas());
        // Pairs (3, 4) and (6, -8) give 5 and 10, the loudest pair is capped at 127, and silence is
        // raised to the floor 1.
        assertArrayEquals(new float[] {5, 10, 127, 1}, magnitudes, 0);
        // Without live data the bars decay, one step every 100 ms, until all sit at 1 * scaleHeight.
        view.fetchAndAnimate();
        view.drawContent(new Canvas());
        for (int i = 0; i < 6; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            view.drawContent(new Canvas());
        }
        // Bar 1 has magnitude 10 and a scale height of 3, so the first draw gives 30. Each later
        // draw shows the next step, 29, 27, 23 and 15, as the drop doubles through 1, 2, 4 and 8.
        // A drop of 16 would reach -1, so from then on the bar is held at the floor of 3.
        assertEquals(List.of(30f, 29f, 27f, 23f, 15f, 3f, 3f, 3f), bar);
    }

    @Test
    public void withAHigherFloorTheDecayEndsOnceTheBarsReachIt() {
        CustomVisualizerView view = new CustomVisualizerView(RuntimeEnvironment.getApplication(), null);
        // Raises the floor to 3.
        view.setMinData(3);
        view.fetchAndAnimate();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A next-task time of zero means nothing is left queued on the main looper, so the decay
        // stopped posting steps within that second.
        assertEquals(Duration.ZERO, ShadowLooper.shadowMainLooper().getNextScheduledTaskTime());
    }

    @Test
    public void aDestroyedSurfaceStopsTheDrawThreadAndIsReleased() throws Exception {
        CustomVisualizerView view = new CustomVisualizerView(RuntimeEnvironment.getApplication(), null);
        SurfaceTexture texture = new SurfaceTexture(0);
        // This call creates the surface and the draw thread that the checks below read back.
        view.onSurfaceTextureAvailable(texture, 100, 50);
        // True leaves the SurfaceTexture to TextureView to release.
        assertTrue(view.onSurfaceTextureDestroyed(texture));
        // Both are private fields of VisualizerTextureView, so they are read by reflection.
        Field surface = VisualizerTextureView.class.getDeclaredField("surface");
        Field drawThread = VisualizerTextureView.class.getDeclaredField("drawThread");
        surface.setAccessible(true);
        drawThread.setAccessible(true);
        assertFalse(((Surface) surface.get(view)).isValid());
        assertFalse(((Thread) drawThread.get(view)).isAlive());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rendererClearsAndDrawsSpacedBarsToTheirHeight() {
        Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        // The blue fill shows that render clears the bitmap, since blank pixels come back
        // transparent rather than blue.
        bitmap.eraseColor(Color.BLUE);
        SpectrumRenderer renderer = new SpectrumRenderer();
        renderer.setColor(Color.RED);
        renderer.setSpectrumCount(2);
        renderer.setDiff(10);
        renderer.setPercentHeight(0.5f);
        // With scaleHeight 2, the full magnitude 127 reaches half of the 50 px height, 63.5 a quarter.
        renderer.render(new Canvas(bitmap), 100, 50, null, new float[] {254, 127, 254}, 2, true);
        // A bar value of 254 over a scale of 2 is 127, so the bar at x 20 is 25 px tall and spans
        // y 25 to 50. The value 127 gives 12.5 px, so the bar at x 80 starts at y 37.5. x 50 lies
        // in the gap between the two bars.
        assertEquals(Color.RED, bitmap.getPixel(20, 30));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(20, 20));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(50, 45));
        assertEquals(Color.RED, bitmap.getPixel(80, 45));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(80, 35));
    }
}
