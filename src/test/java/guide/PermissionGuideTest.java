/*
 * Follows PermissionGuide through a refusal. check asks for POST_NOTIFICATIONS alone, and a denied
 * answer opens this app's notification settings for a result. handleActivityResult then returns
 * true for the settings request code and false for the permission request code.
 */
package guide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionGuideTest {

    @Test
    public void aRefusalOpensTheNotificationSettingsWhoseResultIsRecognised() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionGuide.check(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);

        // The request code recorded by the shadow is passed back with one denied result for the
        // one permission asked.
        PermissionGuide.handlePermissionsResult(activity, request.requestCode, new int[]{PackageManager.PERMISSION_DENIED});
        // The recorded entry holds both the intent and the request code the guide chose, and the
        // later lines feed that code to handleActivityResult.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.intent.getAction());
        assertEquals(activity.getPackageName(), settings.intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertTrue(PermissionGuide.handleActivityResult(activity, settings.requestCode));
        // The same activity gives false here, so the permission request and the settings screen
        // use different request codes.
        assertFalse(PermissionGuide.handleActivityResult(activity, request.requestCode));
    }
}
