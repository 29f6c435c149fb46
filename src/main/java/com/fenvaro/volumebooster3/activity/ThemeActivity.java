/*
 * Presents a theme picker whose list is locked unless the app has been purchased. On init it binds
 * the views, paints the message with a horizontal gradient, selects the stored theme index and
 * starts watching purchase results. Pressing OK on a locked entry starts a purchase. Pressing it
 * on an unlocked entry stores that index and opens the main screen through the ad gate. Back also
 * goes through the ad gate, but only once a theme index (zero or above) has been stored.
 */
package com.fenvaro.volumebooster3.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.volumeboost.view.AdLayout;

import base.BaseActivity;

import helper.AdGate;

import r5.ThemeAdapter;

import settings.SettingsUtil;

import volume.booster.R;

import app.theme.PurchaseHelper;
import app.theme.ThemeManager;

import kotlin.Unit;

public class ThemeActivity extends BaseActivity {
    private TextView messageView;
    private RecyclerView themeList;
    private TextView okButton;
    private ThemeAdapter themeAdapter;
    private AdLayout adLayout;

    private void initOkButton() {
        setClickViews(okButton);
    }

    /**
     * Indices outside 0..5 fall back to 0, so a stored index of -1 (no theme chosen yet) selects
     * and scrolls to the first entry.
     */
    private void selectTheme(int indexInput) {
        int index = indexInput;
        if (index < 0 || index > 5) {
            index = 0;
        }
        themeAdapter.setSelectedPosition(index);
        themeList.scrollToPosition(index);
    }

    /**
     * Purchase callback: on success it persists the purchased flag, removes the ad view and
     * unlocks every entry, so the next OK press applies a theme instead of buying one.
     */
    private Unit onPurchaseResult(Boolean purchased) {
        if (purchased) {
            SettingsUtil.setPurchased(ThemeActivity.this, true);
            adLayout.removeAd();
            themeAdapter.unlockAll();
        }
        return null;
    }

    /**
     * Passed to the ad gate from onBackPressed, and only when a theme index is already stored.
     */
    private void exitWithAd() {
        finish();
        super.onBackPressed();
    }

    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void applyGradientText(TextView tvMsg) {
        TextPaint paint = tvMsg.getPaint();
        String text = tvMsg.getText().toString();
        // The gradient runs from x=0 to the measured pixel width of the current text. A null
        // positions array spreads the four colours evenly, and CLAMP keeps the edge colours beyond
        // the ends.
        float width = paint.measureText(text);
        Shader s = new LinearGradient(0f, 0f, width, 0f, new int[]{
                Color.parseColor("#AB46FC"),
                Color.parseColor("#4977FF"),
                Color.parseColor("#4977FF"),
                Color.parseColor("#46FBF6")
        }, null, Shader.TileMode.CLAMP);
        paint.setShader(s);
        // Forces a redraw so the new shader is used.
        tvMsg.invalidate();
    }

    @Override
    public void onViewClick(View view, int id) {
        super.onViewClick(view, id);
        if (id == R.id.tv_ok) {
            int index = themeAdapter.getSelectedPosition();
            // Lock state is checked for the highlighted position, not for the stored theme.
            if (themeAdapter.isLocked(index)) {
                PurchaseHelper.purchase(ThemeActivity.this);
            } else {
                ThemeManager.getInstance().setCurrentIndex(ThemeActivity.this, index);
                AdGate.runAfterAd(this, ThemeActivity.this::openMainActivity);
            }
        }
    }

    @Override
    protected void onInit() {
        messageView = findViewById(R.id.tv_msg);
        themeList = findViewById(R.id.rv_theme);
        okButton = findViewById(R.id.tv_ok);
        adLayout = findViewById(R.id.ad_layout);
        applyGradientText(messageView);
        // The adapter starts locked whenever no purchase is recorded.
        themeAdapter = new ThemeAdapter(!PurchaseHelper.isPurchased(this));
        themeList.setAdapter(themeAdapter);
        // The ad is loaded only when a theme index has been stored.
        if (ThemeManager.getInstance().getCurrentIndex() >= 0) {
            adLayout.loadAd();
        }
        selectTheme(ThemeManager.getInstance().getCurrentIndex());
        initOkButton();
        // Registered last, because the callback touches adLayout and themeAdapter, which are
        // assigned above.
        PurchaseHelper.observePurchase(this, ThemeActivity.this::onPurchaseResult);
    }

    @Override
    public void onBackPressed() {
        int index = ThemeManager.getInstance().getCurrentIndex();
        if (index >= 0) {
            AdGate.runAfterAd(this, ThemeActivity.this::exitWithAd);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme;
    }
}
