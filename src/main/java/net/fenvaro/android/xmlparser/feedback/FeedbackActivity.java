/*
 * start passes a night mode that onCreate applies before the activity builds itself. Tapping send
 * trims the text, refuses it when empty, and mails it through a chooser. The subject is the app's
 * name.
 */
package net.fenvaro.android.xmlparser.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import appconfig.AppConfig;

import volume.booster.R;

/**
 * Feedback screen: a text field and a send button that mails the text to the feedback address in
 * the application's AppConfig.
 */
public class FeedbackActivity extends AppCompatActivity {

    public static void start(Context context, int nightMode) {
        context.startActivity(new Intent(context, FeedbackActivity.class).putExtra("night_mode", nightMode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without the extra, -1 applies, which is AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM. The
        // mode is set before super.onCreate so the layout inflates with it.
        getDelegate().setLocalNightMode(getIntent().getIntExtra("night_mode", -1));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        EditText text = findViewById(R.id.et_feedback);
        // The text is trimmed, so a field holding only spaces counts as empty in send.
        findViewById(R.id.tv_send).setOnClickListener(v -> send(text.getText().toString().trim()));
    }

    private void send(String text) {
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // getApplication must be an AppConfig, or the cast throws ClassCastException. The second
        // value of the pair is the mail address.
        String address = ((AppConfig) getApplication()).getFeedbackInfo().second;
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address))
                .putExtra(Intent.EXTRA_SUBJECT, ((AppConfig) getApplication()).getAppName())
                .putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(mail, getString(R.string.feedback)));
        // The screen closes once the chooser is started, even if the user then cancels it.
        finish();
    }
}
