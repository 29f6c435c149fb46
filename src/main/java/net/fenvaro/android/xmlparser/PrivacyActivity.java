/*
 * start passes a url as the "url" extra, and onCreate loads it in a WebView that fills the screen.
 * The plain WebViewClient keeps links that are followed inside this view instead of passing them
 * to another app.
 */
package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page, such as the privacy policy, in a WebView.
 */
public class PrivacyActivity extends Activity {

    public static void start(Context context, String url) {
        context.startActivity(new Intent(context, PrivacyActivity.class).putExtra("url", url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
