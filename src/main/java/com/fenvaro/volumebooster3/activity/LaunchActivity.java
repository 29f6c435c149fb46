/*
 * Launch screen that sets an 8-second launch timeout and opens the privacy page from a string
 * resource. It picks the next screen: MainActivity once a theme index exists, ThemeActivity
 * otherwise.
 */
package com.fenvaro.volumebooster3.activity;

import app.theme.ThemeManager;

import launch.BaseLaunchActivity;

import net.fenvaro.android.xmlparser.PrivacyActivity;

import volume.booster.R;

public class LaunchActivity extends BaseLaunchActivity {
    @Override
    protected void initLaunchConfig() {
        super.initLaunchConfig();
        // Set after super so it overrides any default the base class assigns.
        launchTimeout = 8000L;
    }

    @Override
    protected void showPrivacyPolicy() {
        PrivacyActivity.start(this, getString(R.string.privacyUrl));
    }

    @Override
    protected Class getMainActivityClass() {
        // A negative index means no theme has been chosen yet.
        if (ThemeManager.getInstance().getCurrentIndex()>=0){
            return MainActivity.class;
        } else {
            //to select a theme
            return ThemeActivity.class;
        }
    }
}
