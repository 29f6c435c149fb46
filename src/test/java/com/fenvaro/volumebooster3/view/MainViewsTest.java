/*
 * Drives the volume seekbar, the level button and the bottom view under Robolectric and checks
 * what they report to listeners or draw. seekbar builds a bar inside a FrameLayout and hooks a
 * listener that writes every callback as a string into the shared heard list. It then lays the bar
 * out at a fixed size, so the tests can use known y coordinates, and touch hands raw events
 * straight to onTouchEvent. The two drawing tests run in native graphics mode, so pixels read back
 * from a Bitmap come from real drawing.
 */
package com.fenvaro.volumebooster3.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.theme.ThemeManager;
import model.NotificationTheme;
import volume.booster.R;

@RunWith(RobolectricTestRunner.class)
public class MainViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so every test starts with an empty list; entries
     * are kept in call order, which the assertions compare exactly.
     */
    private final List<String> heard = new ArrayList<>();

    private VolumeSeekbar seekbar() {
        VolumeSeekbar bar = new VolumeSeekbar(context, null);
        new FrameLayout(context).addView(bar);
        bar.setOnVolumeSeekbarListener(new VolumeSeekbar.OnVolumeSeekbarListener() {
            public void onProgressSettled(VolumeSeekbar s) { heard.add("settled"); }
            public void onTrackHeightChanged(int height) { heard.add("track " + height); }
            // Each entry is the progress and the user flag, so a drag to 100 gives "100 true" and
            // setProgress(100) gives "100 false".
            public void onProgressChanged(VolumeSeekbar s, int p, boolean user) { heard.add(p + " " + user); }
            public void onProgressChangedByUser() { heard.add("user"); }
        });
        // A 40x300 background fits 500 px high, so the track is 300 px and progress 0 sits at y 400.
        bar.layout(0, 0, 100, 500);
        return bar;
    }

    private void touch(VolumeSeekbar bar, int action, float y) {
        // Down time and event time are both 0, and x is 50, the middle of the 100 px wide bar;
        // only y changes between calls. Calling onTouchEvent directly skips dispatch through the
        // parent.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, action, 50, y, 0));
    }

    @Test
    public void aDragFromTheKnobSetsAClampedProgressAndOthersDoNot() {
        VolumeSeekbar bar = seekbar();
        // The track maps 150 px to 100 progress. The down at y 400 lands on the knob at 0, and the
        // move to 250 gives (400 − 250) / 1.5 = 100. y −100 lies above the track top at y 100 and
        // clamps to 200, and y 900 lies below the track and clamps to 0. Each move reports the
        // value and then "user", and the up reports "settled".
        touch(bar, MotionEvent.ACTION_DOWN, 400);
        touch(bar, MotionEvent.ACTION_MOVE, 250);
        touch(bar, MotionEvent.ACTION_MOVE, -100);
        touch(bar, MotionEvent.ACTION_MOVE, 900);
        touch(bar, MotionEvent.ACTION_UP, 900);
        bar.setProgress(100);
        // The knob is now at y 250, so a drag from y 50 misses it.
        touch(bar, MotionEvent.ACTION_DOWN, 50);
        touch(bar, MotionEvent.ACTION_MOVE, 400);
        touch(bar, MotionEvent.ACTION_UP, 400);
        assertEquals(100, bar.getProgress());
        // "track 300" comes from the layout in seekbar, before any touch. The missed drag adds no
        // progress entries, only the last "settled" from its up, which follows the "100 false" and
        // "settled" of setProgress.
        assertEquals(List.of("track 300", "100 true", "user", "200 true", "user", "0 true", "user", "settled",
                "100 false", "settled", "settled"), heard);
    }

    @Test
    public void anAnimationThatEndsAnotherSettlesOnlyAtItsTarget() {
        VolumeSeekbar bar = seekbar();
        bar.setProgressAnimated(150, true);
        // This call starts while the animation towards 150 is still running, so it has to end that
        // one; 50 is the value the bar must finally reach.
        bar.setProgressAnimated(50, true);
        // Advancing the main looper clock by a second lets the animation run out; exactly two
        // "settled" entries are expected in all.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(50, bar.getProgress());
        assertEquals(2, Collections.frequency(heard, "settled"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void levelButtonSwapsImagesOnSelectionAndTheme() {
        LevelButton button = new LevelButton(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.showIcon, "true").build());
        // getCreatedFromResId names the resource a drawable was loaded from, so the image is
        // checked by id rather than by pixels.
        assertEquals(R.drawable.btn_vol_choose_default_01, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.setSelected(true);
        assertEquals(R.drawable.btn_vol_choose_schedule_01, shadowOf(button.getDrawable()).getCreatedFromResId());
        // The icon on top is tinted with the selected colour.
        button.layout(0, 0, 60, 60);
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(bitmap));
        // (30, 30) is the centre of the 60 by 60 button, where the icon lies.
        assertEquals(context.getColor(R.color.colorLight01), bitmap.getPixel(30, 30));

        // The expected ids are read from the same theme object that the button receives, so the
        // test does not depend on which images theme 0 holds.
        ThemeManager.getInstance().initialize(context);
        ThemeManager.getInstance().setCurrentIndex(context, 0);
        NotificationTheme theme = ThemeManager.getInstance().getCurrentTheme();
        button.setTheme(theme);
        // After setTheme, the selected state still picks the schedule image, now taken from the
        // theme; clearing the selection picks the theme's default image.
        assertEquals(theme.volChooseSchedule, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.setSelected(false);
        assertEquals(theme.volChooseDefault, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void volumeBottomFitsANewThemeImageAndKeepsItForOneThatIsNoImage() {
        VolumeBottom bottom = new VolumeBottom(context, null);
        bottom.layout(0, 0, 240, 680);
        NotificationTheme theme = new NotificationTheme();
        theme.volBottomDefault2 = R.drawable.bg_music_cover_01;
        bottom.setTheme(theme);
        // The same theme object now points at a raw sound resource and is set again; the view is
        // expected to keep the image it fitted on the first call.
        theme.volBottomDefault2 = R.raw.tone;
        bottom.setTheme(theme);
        Bitmap bitmap = Bitmap.createBitmap(240, 680, Bitmap.Config.ARGB_8888);
        bottom.draw(new Canvas(bitmap));
        // The 60 px square is scaled four times and centred, from y 220 to 460.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(60, 100));
        assertNotEquals(Color.TRANSPARENT, bitmap.getPixel(120, 340));
    }
}
