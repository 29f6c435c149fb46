/*
 * start opens this activity, and onCreate gives AdsHelper an empty FrameLayout as the ad's
 * container. The listener finishes the activity when an error is reported or the ad is dismissed,
 * so the screen lives only as long as the ad.
 */
package com.fenvaro.promotion.ads.helper

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import app.ads.AdsHelper
import callbacks.AdEventListener

/** A screen of its own for the app-open ad: shows it and closes when it ends or fails. */
class AppOpenAdsActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        setContentView(container)
        AdsHelper.getInstance(application).showAppOpenAds(this, container, object : AdEventListener {
            // Without finishing here, a failed ad would leave the user on the empty screen.
            override fun onError(message: String) = finish()

            override fun onAdShowedFullScreenContent() {}

            override fun onAdDismissedFullScreenContent() = finish()
        })
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, AppOpenAdsActivity::class.java))
        }
    }
}
