/*
 * Tests AdsHelper under Robolectric with fake ad sources that the test application reads from
 * static fields. Each test sets those fields and clears the cached helper by reflection, so
 * getInstance builds a new helper from them. The fakes either fail every interstitial load at once
 * or report a ready app-open ad. The tests check how a load falls through the sources, what a
 * refusing display mode reports, how often consent succeeds, that only one app-open ad starts, and
 * how the placeholder layout and the ad gate behave.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import adplatform.AdSourceFactory;
import callbacks.AdEventListener;
import callbacks.AdShowListener;
import callbacks.AppOpenLoadListener;
import callbacks.AdsSourceProvider;
import callbacks.InterstitialLoadListener;
import com.fenvaro.volumeboost.view.AdLayout;
import handlers.AppOpenAdHandler;
import handlers.InterstitialAdHandler;
import helper.AdGate;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import sources.AdSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = AdsHelperTest.App.class)
public class AdsHelperTest {
    /**
     * Static because the application object, which Robolectric creates, has to read them; helper
     * sets them before it builds each AdsHelper.
     */
    static List<AdSource> sources;
    static int mode;
    final List<String> failures = new ArrayList<>();
    /**
     * Records failure messages in order. The list is fresh for each test, since JUnit makes a new
     * instance per test.
     */
    final InterstitialLoadListener<Unit> listener = new InterstitialLoadListener<Unit>() {
        public void onFailed(String errorMsg) { failures.add(errorMsg); }
        public void onLoaded(Unit result) { }
    };

    public static class App extends Application implements AdsSourceProvider {
        public List<AdSource> getAdSources() { return sources; }
        public int getDisplayMode() { return mode; }
    }

    /** Fails every interstitial load with its name. */
    static class NoFill implements AdSource, InterstitialAdHandler {
        final String name;
        int loads;
        NoFill(String name) { this.name = name; }
        public int getType() { return 1; }
        public List<Class<? extends Activity>> getExcludedActivities() { return Collections.emptyList(); }
        /**
         * Only the interstitial kind, 1, gets a handler; every other kind gets null, as for a
         * source that lacks them.
         */
        public Object handler(int kind) { return kind == 1 ? this : null; }
        public void initialize(Context context) { }
        public void reset() { }
        public boolean isCached(int loadDelay) { return false; }
        public boolean isReady(int loadDelay) { return false; }
        public boolean showInterstitial(Activity a, int d, String s, AdShowListener l) { return false; }
        /**
         * Fails at once, so the test can read loads and failures right after the load call
         * returns.
         */
        public void loadInterstitial(Context c, int d, int type, InterstitialLoadListener<Unit> l) { loads++; l.onFailed(name); }
    }

    /** Reports a ready app-open ad that is not preloaded, so showing it starts AppOpenAdsActivity. */
    static class ReadyAppOpen extends NoFill implements AppOpenAdHandler {
        ReadyAppOpen() { super("ready"); }
        /**
         * Answers for every kind, so the same object also serves as the app-open handler.
         */
        public Object handler(int kind) { return this; }
        public boolean isReady(Context c, int d) { return true; }
        public boolean isPreloaded(int d) { return false; }
        public boolean isLoaded(int d) { return true; }
        public boolean isShowing(int d) { return false; }
        public void show(Activity a, int d, ViewGroup v, AdEventListener l) { }
        public void loadAppOpen(Context c, int d, int type, AppOpenLoadListener l) { }
    }

    /** A new AdsHelper for this test's application, made from the given sources and display mode. */
    private static AdsHelper helper(int displayMode, AdSource... adSources) throws Exception {
        sources = Arrays.asList(adSources);
        mode = displayMode;
        // Clears the instance field inside the holder, so that getInstance runs its creator again
        // with the new sources and mode instead of returning an earlier test's helper.
        Field holderField = AdsHelper.class.getDeclaredField("instanceHolder");
        holderField.setAccessible(true);
        Object holder = holderField.get(null);
        Field instance = holder.getClass().getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(holder, null);
        return AdsHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aFailingSourcePassesTheLoadOnAndOnlyTheLastFailureIsReported() throws Exception {
        NoFill first = new NoFill("first");
        NoFill second = new NoFill("second");
        // Each source is tried once, in order. The first failure only moves the load on, so the
        // listener hears "second" alone.
        helper(0, first, second).loadInterstitial(RuntimeEnvironment.getApplication(), listener);
        assertEquals(1, first.loads);
        assertEquals(1, second.loads);
        assertEquals(Collections.singletonList("second"), failures);
    }

    @Test
    public void aRefusingRuleReportsRuleInterception() throws Exception {
        NoFill source = new NoFill("source");
        // With display mode 4, no source is loaded at all and the fixed message "Rule
        // interception" is the only failure reported.
        helper(4, source).loadInterstitial(RuntimeEnvironment.getApplication(), listener);
        assertEquals(0, source.loads);
        assertEquals(Collections.singletonList("Rule interception"), failures);
    }

    @Test
    public void consentFlowCallsOnSuccessOnceUntilResetAds() throws Exception {
        AdsHelper helper = helper(0, AdSourceFactory.getInstance().createAdSource());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] successes = {0};
        ConsentCallback callback = new ConsentCallback() {
            public void onSuccess() { successes[0]++; }
            public void onFailure(String message) { }
        };
        // A second request in a row gives no further success. After resetAds, a request succeeds
        // again, bringing the count to two.
        helper.requestConsentAndShowAppOpen(activity, callback);
        helper.requestConsentAndShowAppOpen(activity, callback);
        assertEquals(1, successes[0]);
        helper.resetAds();
        helper.requestConsentAndShowAppOpen(activity, callback);
        assertEquals(2, successes[0]);
    }

    @Test
    public void onlyTheFirstReadyAppOpenSourceIsShown() throws Exception {
        AdsHelper helper = helper(0, new ReadyAppOpen(), new ReadyAppOpen());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Consent is checked first. Both sources are then ready, yet only one activity is started,
        // so the second source is not shown.
        helper.checkConsent(activity);
        helper.showAppOpenAd(activity);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void adLayoutShowsThePlaceholderAndRemovesIt() throws Exception {
        helper(0, AdSourceFactory.getInstance().createAdSource());
        AdLayout layout = new AdLayout(Robolectric.buildActivity(Activity.class).setup().get(), null);
        // With the factory's source, the first load adds a text placeholder reading Ad as the
        // first child; after removeAd, a load adds no child at all.
        layout.loadAd();
        assertEquals("Ad", ((TextView) layout.getChildAt(0)).getText().toString());
        layout.removeAd();
        layout.loadAd();
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void runAfterAdRunsTheActionAtOnceWhenNothingIsCached() throws Exception {
        helper(0, AdSourceFactory.getInstance().createAdSource());
        boolean[] ran = {false};
        // With nothing cached, the action runs inside the call, before the call returns.
        AdGate.runAfterAd(Robolectric.buildActivity(Activity.class).setup().get(), () -> ran[0] = true);
        assertTrue(ran[0]);
    }
}
