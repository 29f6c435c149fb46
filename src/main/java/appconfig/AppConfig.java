package appconfig;

import callbacks.AdsSourceProvider;

import pair.ValuePair;

/**
 * The app's configuration, implemented by the application: its name and type, its ad sources (as
 * AdsHelper's AdsSourceProvider) and its feedback info (the gift package and the mail address).
 */
public interface AppConfig extends AdsSourceProvider {

    String getAppName();

    int getAppType();

    ValuePair<String, String> getFeedbackInfo();
}
