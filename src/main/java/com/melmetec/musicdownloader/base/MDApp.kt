/*
 * Sets up process-wide services once at startup: onCreate stores the application as a static
 * context, then initialises preferences, screen helpers, the xUtils HTTP layer, Flurry,
 * notification channels, the StarrySky player and Audience Network ads, in that order.
 * getAppContext returns null until onCreate has run. Errors from Flurry and ad setup are caught
 * and dropped, so startup still finishes.
 */
package com.melmetec.musicdownloader.base

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.multidex.MultiDexApplication

import com.facebook.ads.AudienceNetworkAds
import com.welvivio.library.StarrySky
import com.welvivio.library.StarrySkyBuilder
import com.welvivio.library.StarrySkyConfig
import com.welvivio.library.registry.StarrySkyRegistry
import com.flurry.android.FlurryAgent
import com.melmetec.musicdownloader.R
import com.melmetec.musicdownloader.util.GlideLoader
import com.melmetec.musicdownloader.util.SPUtils
import com.melmetec.musicdownloader.util.ScreenUtils

import org.xutils.x

class MDApp : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        // Set before the helpers run, so getAppContext returns the application from here on and
        // the two !! below cannot throw.
        mdContext = this
        SPUtils.createInstance(mdContext!!)
        ScreenUtils.init(mdContext!!)
        initHttpInfo();
        initFlurry()
        initNotificationChannel()

        initMusicLibrary()

        try {
            AudienceNetworkAds.initialize(this);
        } catch (e:Exception) {

        }
    }

    private fun initMusicLibrary() {
        // TestConfig adds notifications and Glide image loading to StarrySky's defaults.
        StarrySky.init(this, TestConfig())
    }

    private fun initNotificationChannel() {
        //init notification channel when sdk_int >= 26
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val id = getString(R.string.notification_channel_id)
        val name = "MD_CHENNEL"
        val description = getString(R.string.notification_channel_description)
        val importance = NotificationManager.IMPORTANCE_LOW
        val channel = NotificationChannel(id, name, importance)
        channel.description = description
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Running this on every start is harmless, because re-creating an existing channel id
        // keeps the importance the user chose.
        notificationManager.createNotificationChannel(channel)

        setUpUpdateNotificationChannel(importance)
    }

    /**
     * Creates a second channel for app update notices, using the same importance level as the
     * caller.
     */
    private fun setUpUpdateNotificationChannel(importance: Int) {
        val id = getString(R.string.app_update_notification_channel_id)
        val name = getString(R.string.app_update_notification_channel_name)
        val description = getString(R.string.app_update_notification_channel_description)

        val channel = NotificationChannel(id, name, importance)
        channel.description = description

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    private fun initFlurry() {
        // configure Flurry
        try {
            FlurryAgent.Builder()
                .withLogEnabled(false)
                .build(this, "YOUR_FLURRY_API_KEY")
        } catch (e:Exception) {

        }
    }

    private fun initHttpInfo() {
        // xUtils needs the application before any of its HTTP calls can run; debug output is
        // turned off.
        x.Ext.init(this);
        x.Ext.setDebug(false);
    }

    companion object {
        /**
         * The private setter means only MDApp can assign this, and onCreate does so once.
         */
        var mdContext: Context? = null
            private set

        fun getAppContext():Context? {
            return mdContext
        }
    }

    /**
     * Both overrides call super first, so StarrySky's default options and registry stay and only
     * these additions apply.
     */
    private class TestConfig : StarrySkyConfig() {
        override fun applyOptions(context: Context, builder: StarrySkyBuilder) {
            super.applyOptions(context, builder)
            builder.setOpenNotification(true)
        }

        override fun applyStarrySkyRegistry(context: Context, registry: StarrySkyRegistry) {
            super.applyStarrySkyRegistry(context, registry)
            registry.registryImageLoader(GlideLoader())
        }

        companion object {
            private var ACTION_PLAY_OR_PAUSE = "ACTION_PLAY_OR_PAUSE"
            private var ACTION_NEXT = "ACTION_NEXT"
            private var ACTION_PRE = "ACTION_PRE"
            private var ACTION_FAVORITE = "ACTION_FAVORITE"
            private var ACTION_LYRICS = "ACTION_LYRICS"
        }
    }
}
