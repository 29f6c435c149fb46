/*
 * Clicks send on FeedbackActivity twice. With the text empty, it shows the feedback_empty toast
 * and starts nothing. Once text is entered, it starts an intent that wraps a mailto intent
 * carrying the typed text as its body.
 */
package net.fenvaro.android.xmlparser.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import volume.booster.R;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void anEmptyTextIsRefusedAndAFilledOneIsMailedToTheConfiguredAddress() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        activity.findViewById(R.id.tv_send).performClick();
        assertEquals(activity.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity is null when no activity was started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.et_feedback)).setText("Louder, please");
        activity.findViewById(R.id.tv_send).performClick();
        // The started intent holds the mail intent under EXTRA_INTENT, so it is unwrapped before
        // its address and text are checked.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        assertEquals("Louder, please", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
