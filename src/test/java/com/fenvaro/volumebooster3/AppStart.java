/*
 * Each step takes the intent that the previous activity started and builds that activity with
 * open. open lets the main looper run, then hands the window's root view to shot, which draws it
 * into a bitmap and writes a PNG, while say prints progress. The steps must keep this order,
 * because every intent comes from the screen before it, and the drawer must be open before the VIP
 * and rating rows are used.
 */
package com.fenvaro.volumebooster3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import volume.booster.R;

/**
 * Starts the app as a user would, from the launcher, and walks through the screens that follow,
 * writing a PNG of each to target/start/. It is not part of the test run; start it with
 * mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /**
     * The path is relative to the working directory the run starts in.
     */
    private final File dir = new File("target/start");

    @Test
    public void start() throws IOException {
        dir.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        // This is the same intent a launcher sends, so the first activity is the one the manifest
        // marks as the launcher.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launch = open(launcher, "1-launch", "the launcher's splash screen with its privacy-policy link");
        // Eight seconds of main-looper time, the same wait LaunchAndThemeTest uses, lets the
        // splash start its next activity.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);

        // With no theme saved yet, the splash starts the theme choice.
        Activity theme = open(shadowOf(launch).getNextStartedActivity(), "2-theme",
                "the theme choice that a first start opens");
        RecyclerView themes = theme.findViewById(R.id.rv_theme);
        // Row 0 exists as a child only once the list has laid it out.
        themes.getChildAt(0).performClick();
        theme.findViewById(R.id.tv_ok).performClick();
        say("chose the first theme and pressed OK");

        // A null name takes no picture, because the drawer is opened first.
        FragmentActivity main = (FragmentActivity) open(shadowOf(theme).getNextStartedActivity(), null, null);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // Lets the drawer's opening animation finish before the picture is taken.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        shot(main.getWindow().getDecorView(), "3-main", "the main screen with its drawer open");

        NavigationView navigation = main.findViewById(R.id.navigation);
        navigation.getMenu().performIdentifierAction(R.id.nav_vip, 0);
        open(shadowOf(main).getNextStartedActivity(), "4-vip", "the VIP page, from the drawer's VIP row");

        navigation.getMenu().performIdentifierAction(R.id.nav_rate, 0);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The rating dialog is looked up among the fragments. get throws if no dialog has appeared
        // after the five-second wait.
        DialogFragment rating = (DialogFragment) main.getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof DialogFragment).findFirst().get();
        // The dialog's own view is drawn, because a dialog has its own window and is not part of
        // the activity's decor view.
        shot(rating.requireView(), "5-rating", "the rating dialog, from the drawer's rate row");
    }

    private Activity open(Intent intent, String name, String what) throws IOException {
        // setup runs create, start and resume before the activity is returned.
        Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        if (name != null) {
            shot(activity.getWindow().getDecorView(), name, what);
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void shot(View view, String name, String what) throws IOException {
        // The bitmap takes the view's laid-out size, and createBitmap rejects a width or height of
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored. The stream is closed even if
            // writing fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        say("showed " + what + ": " + file);
    }

    private static void say(String line) {
        System.out.println("[start] " + line);
    }
}
