/*
 * Opens ExitGiftDialogFragment through showForGift in a new FragmentActivity and drives its rating
 * and gift views. One to four stars then rate shows the feedback toast and starts nothing, while a
 * low rating then feedback mails a subject ending in the version. Five stars opens the store page,
 * and rate with no star chosen saves nothing and closes the dialog. The gift title follows the
 * package name, with the first gift as fallback, and a second showForGift keeps one dialog.
 */
package promo.exitgift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import volume.booster.R;

@RunWith(RobolectricTestRunner.class)
public class ExitGiftDialogFragmentTest {
    /**
     * Set by each call to show, so appRateSaved and the assertions act on the activity of the last
     * dialog shown.
     */
    private FragmentActivity activity;

    private View show(String giftName) {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ExitGiftDialogFragment.showForGift(activity.getSupportFragmentManager(), "feedback@mail.example", giftName);
        // Idling the main looper commits the show transaction, so the fragment and its view exist
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is expected to be the only fragment, so the first one is taken.
        return ((DialogFragment) activity.getSupportFragmentManager().getFragments().get(0)).requireView();
    }

    /**
     * The star is tapped before rate; tapping rate with no star chosen saves nothing.
     */
    private void rate(View dialog, int star) {
        dialog.findViewById(star).performClick();
        dialog.findViewById(R.id.rate_layout).performClick();
    }

    private boolean appRateSaved() {
        // A missing key reads as false, so this turns true only once the dialog has written
        // APP_RATE.
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("APP_RATE", false);
    }

    @Test
    public void oneToFourStarsShowTheFeedbackToast() {
        rate(show("volume.booster.sound.enhance"), R.id.star_4);
        assertEquals(activity.getString(R.string.rate_feedback_toast), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(appRateSaved());
    }

    @Test
    public void feedbackAfterALowRatingMailsTheAppsVersion() {
        View dialog = show("volume.booster.sound.enhance");
        dialog.findViewById(R.id.star_2).performClick();
        dialog.findViewById(R.id.feedback_button).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The subject is expected to end with the app's version, here " v1.0".
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" v1.0"));
    }

    @Test
    public void fiveStarsAlsoOpenTheStorePage() {
        rate(show(null), R.id.star_5);
        assertEquals(activity.getString(R.string.rate_market_toast), ShadowToast.getTextOfLatestToast());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=volume.booster", store.getDataString());
    }

    @Test
    public void appRateIsSavedOnlyAfterAStarWasTapped() {
        show(null).findViewById(R.id.rate_layout).performClick();
        // Idling lets the dismissal commit, after which no fragment remains.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(appRateSaved());
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void theGiftIsTheMatchingAppElseTheFirst() {
        TextView title = show("equalizer.bass.booster").findViewById(R.id.gift_title);
        assertEquals("Bass Equalizer", title.getText().toString());
        // show builds a new activity each time, so the second dialog is checked on its own; a
        // package that matches no gift falls back to the first gift.
        title = show("no.such.app").findViewById(R.id.gift_title);
        assertEquals("Sound Enhancer", title.getText().toString());
    }

    @Test
    public void showingItAgainWhileShownKeepsOneDialog() {
        show("volume.booster.sound.enhance");
        // These are the same arguments as the dialog already showing; after idling, only one
        // fragment may exist.
        ExitGiftDialogFragment.showForGift(activity.getSupportFragmentManager(), "feedback@mail.example", "volume.booster.sound.enhance");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }
}
