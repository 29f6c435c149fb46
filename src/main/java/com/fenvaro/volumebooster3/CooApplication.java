/*
 * Sets up the app after the base class: it loads the theme manager and the vibration setting, then
 * supplies the base class with configuration values. These are a name, a type code, a list with
 * one ad source from the factory, and a pair of feedback strings.
 */
package com.fenvaro.volumebooster3;

import sources.AdSource;

import adplatform.AdSourceFactory;

import app.theme.ThemeManager;
import app.theme.VibrationSettings;

import application.BaseApplication;

import appconfig.AppConfig;

import pair.ValuePair;

import java.util.ArrayList;
import java.util.List;

public class CooApplication extends BaseApplication implements AppConfig {

    @Override
    public void onCreate() {
        super.onCreate();
        // Loading at startup means the current theme index is ready when LaunchActivity decides
        // which screen comes next.
        ThemeManager.getInstance().initialize(this);
        VibrationSettings.getInstance().loadVibration(this);
    }

    @Override
    public String getAppName() {
        return "VolumeBooster3";
    }

    @Override
    public int getAppType() {
        return 2;
    }

    @Override
    public List<AdSource> getAdSources() {
        List<AdSource> adSources = new ArrayList<>();
        // Each call builds a new list holding a single source.
        adSources.add(AdSourceFactory.getInstance().createAdSource());
        return adSources;
    }

    @Override
    public ValuePair<String, String> getFeedbackInfo() {
        return new ValuePair<>("volume.booster.sound.enhance", "feedback@mail.example");
    }
}
