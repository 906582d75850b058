/*
 * Runs the app's main screen: a two-tab pager for the home and download fragments, a bottom
 * mini-player bar that follows the StarrySky playback state, and toolbar menu actions. On create
 * it loads a Facebook interstitial ad if the network is up and shows it as soon as it loads. It
 * then builds the views and asks the server for dialog info that can raise a dialog the user
 * cannot close. Two observers on the same playback-state LiveData drive the bar: one shows or
 * hides the whole bar by idle state, the other sets title, artwork and play icon and starts or
 * stops the TimerTaskManager that moves the progress SeekBar. Back presses go through a two-second
 * double-press exit.
 */
package com.melmetec.musicdownloader.appui.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import com.afollestad.materialdialogs.MaterialDialog
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.welvivio.library.StarrySky
import com.welvivio.library.common.PlaybackStage
import com.welvivio.library.utils.TimerTaskManager
import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.melmetec.musicdownloader.R
import com.melmetec.musicdownloader.appui.fragment.HomeFragment
import com.melmetec.musicdownloader.appui.fragment.SettingFragment
import com.melmetec.musicdownloader.appui.fragment.ZWDownloadFragment
import com.melmetec.musicdownloader.base.GlideApp
import com.melmetec.musicdownloader.net.api.HttpRequest
import com.melmetec.musicdownloader.util.AppUtils
import com.melmetec.musicdownloader.util.BtnUtils
import com.melmetec.musicdownloader.util.MLog
import com.melmetec.musicdownloader.util.NetWorkUtils
import com.melmetec.musicdownloader.util.ProgressView
import com.melmetec.musicdownloader.util.ToastUtils
import com.melmetec.musicdownloader.util.activitymanager.AppManagerDelegate

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.Timer
import java.util.TimerTask

class MainActivity : BaseActivity() {

    /**
     * Created in initView; its update task is set there, playback stages start and stop it, and
     * onDestroy removes the task.
     */
    private var mTimerTask: TimerTaskManager? = null
    private var homeFragment: HomeFragment? = null
    /**
     * Page titles indexed by pager position; getPageTitle indexes it directly, so it needs at
     * least as many entries as the fragments list.
     */
    private var titles: Array<String>? = null
    private var downloadFragment: ZWDownloadFragment? = null
    private var settingFragment: SettingFragment? = null
    private var interstitialAd: InterstitialAd? = null
    /**
     * True for 2000 ms after the first Back press; a second press inside that window exits the
     * app.
     */
    private var mIsExit = false
    /**
     * Counts clicks on the interstitial for the life of the activity; when it reaches 3,
     * onAdClicked calls the dismiss handler.
     */
    private var adClickCount = 0
    /**
     * Holds the dialog-info request so onDestroy can dispose it.
     */
    private var disposable: Disposable? = null

    /**
     * Releases the request, the progress task and the ad before handing over to super.onDestroy().
     */
    override fun onDestroy() {
        disposable?.let {
            it.dispose()
        }
        if (mTimerTask != null) {
            mTimerTask!!.removeUpdateProgressTask()
        }
        interstitialAd?.destroy()
        super.onDestroy()
        findViewById<View>(R.id.ll_bottom_play).visibility = View.GONE

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        if (NetWorkUtils.isNetworkAvailable(this)) {
            loadFBInterAd()
        }
        initView()
        getDialogInfo()
    }

    /**
     * The error consumer is empty, so a failed request shows nothing; the dialog opens only when
     * the result is non-null and dialog_state equals 1002.
     */
    private fun getDialogInfo() {
        disposable = HttpRequest.getInstance().getDialogInfo(this, Consumer { dialogInfo ->
            if (dialogInfo != null && dialogInfo.dialog_state == 1002) {
                showChangeApkDialog(dialogInfo.package_name)
            }
        }, Consumer {

        })
    }


    /**
     * noAutoDismiss, cancelable(false) and cancelOnTouchOutside(false) together keep the dialog
     * up: the button opens the store listing but never closes it. A blank packageName falls back
     * to the fixed package name.
     */
    private fun showChangeApkDialog(packageName: String) {
        val dialog = MaterialDialog(this)
        dialog.noAutoDismiss()
        dialog.title(R.string.app_name)
        dialog.message(R.string.str_dialog_stop_content)
        dialog.positiveButton(R.string.menu_download)
        dialog.positiveButton(click = {
            AppUtils.jumpGp(this@MainActivity, if (packageName.isBlank()) "com.zwmusicnew.musicdownloader" else packageName)
        })
        dialog.cancelable(false)
        dialog.cancelOnTouchOutside(false)
        dialog.show()
    }


    /**
     * A progress dialog covers the screen from the start of loading until onAdLoaded or onError
     * closes it. onAdLoaded shows the ad at once.
     */
    private fun loadFBInterAd() {
        try {
            ProgressView.show(this, "", false, null)
            interstitialAd = InterstitialAd(this, "YOUR_PLACEMENT_ID")
            interstitialAd?.let {
                it.setAdListener(object : InterstitialAdListener {
                    override fun onInterstitialDisplayed(ad: Ad) {
                        MLog.d("onInterstitialDisplayed run")
                    }

                    override fun onInterstitialDismissed(ad: Ad) {
                        MLog.d("onInterstitialDismissed run")
                        // Destroys the ad after it closes; showFBInterAd checks isAdInvalidated
                        // before showing it.
                        interstitialAd?.destroy()
                    }

                    override fun onError(ad: Ad, adError: AdError) {
                        MLog.d("onError run")
                        ProgressView.closeProgressDialog()
                    }

                    override fun onAdLoaded(ad: Ad) {
                        ProgressView.closeProgressDialog()
                        showFBInterAd()
                        MLog.d("onAdLoaded run")
                    }

                    override fun onAdClicked(ad: Ad) {
                        MLog.d("onAdClicked run")
                        // For example, the third click gives count 3 > 2, so the dismiss handler
                        // runs and destroys the ad.
                        adClickCount++
                        if (adClickCount > 2) {
                            onInterstitialDismissed(interstitialAd!!)
                        }
                    }

                    override fun onLoggingImpression(ad: Ad) {
                        MLog.d("onLoggingImpression run")
                    }
                })
            }
            interstitialAd?.loadAd()
        } catch (e: Exception) {

        }

    }

    /**
     * Shows the ad only when it is non-null, loaded and not invalidated; any exception is ignored.
     */
    private fun showFBInterAd() {
        try {
            if (interstitialAd != null && interstitialAd!!.isAdLoaded() && !interstitialAd!!.isAdInvalidated()) {
                interstitialAd?.show()
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Stores the new intent so later getIntent() calls see it rather than the one that created the
     * activity.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    private fun initView() {
        // Must exist before the observers below run, since they call start and stop on it.
        mTimerTask = TimerTaskManager()
        val toolbar = findViewById<Toolbar>(R.id.activity_main_toolbar)
        toolbar.setBackgroundResource(R.drawable.ic_home_bg)
        setSupportActionBar(findViewById(R.id.activity_main_toolbar))
        // Zero padding lets the progress line span the full width of the bar.
        findViewById<SeekBar>(R.id.sb_bottom_progress).setPadding(0, 0, 0, 0)

        findViewById<View>(R.id.ll_bottom_play).setOnClickListener {
            // Opens the player with a source_from extra, then reports an analytics event for the
            // tap.
            startActivity(Intent(this@MainActivity, PlayerActivity::class.java).apply { putExtra("source_from", "home_page") })

            report("home_play_bottom_bar", Bundle().apply { putString("jump_click", "yes") })
        }


        // Hides the whole bottom bar while the player is idle and shows it otherwise.
        StarrySky.with().playbackState().observe(this, Observer {
            if (it == null) {
                return@Observer
            }
            showHidePlayIcon()
        })

        StarrySky.with().playbackState().observe(this, Observer {
            if (it == null) {
                return@Observer
            }
            updateUIInfo(it)
            // Example: PAUSE shows the icon with the play glyph and stops updates. BUFFERING hides
            // the icon and leaves the timer alone. COMPLETION also resets progress to 0. SWITCH
            // changes nothing here beyond updateUIInfo.
            when (it.stage) {
                PlaybackStage.START -> {
                    findViewById<ImageView>(R.id.iv_bottom_play).visibility = View.VISIBLE
                    mTimerTask?.startToUpdateProgress()
                    findViewById<ImageView>(R.id.iv_bottom_play).setImageResource(R.drawable.ic_play_pause)
                }
                PlaybackStage.PAUSE -> {
                    findViewById<ImageView>(R.id.iv_bottom_play).visibility = View.VISIBLE
                    mTimerTask?.stopToUpdateProgress()
                    findViewById<ImageView>(R.id.iv_bottom_play).setImageResource(R.drawable.ic_play_play)
                }
                PlaybackStage.STOP -> {
                    findViewById<ImageView>(R.id.iv_bottom_play).visibility = View.VISIBLE
                    mTimerTask?.stopToUpdateProgress()
                    findViewById<ImageView>(R.id.iv_bottom_play).setImageResource(R.drawable.ic_play_play)
                }
                PlaybackStage.NONE -> {
                    findViewById<ImageView>(R.id.iv_bottom_play).visibility = View.GONE
                }
                PlaybackStage.BUFFERING -> {
                    findViewById<ImageView>(R.id.iv_bottom_play).visibility = View.GONE
                }
                PlaybackStage.ERROR -> {
                    findViewById<ImageView>(R.id.iv_bottom_play).visibility = View.GONE
                    mTimerTask?.stopToUpdateProgress()
                }
                PlaybackStage.COMPLETION -> {
                    findViewById<ImageView>(R.id.iv_bottom_play).visibility = View.VISIBLE
                    mTimerTask?.stopToUpdateProgress()
                    findViewById<SeekBar>(R.id.sb_bottom_progress).progress = 0
                    findViewById<ImageView>(R.id.iv_bottom_play).setImageResource(R.drawable.ic_play_play)
                }
                PlaybackStage.SWITCH -> {
                }
            }

        })

        mTimerTask?.setUpdateProgressTask { //1、获取播放器当前的位置
            val duration = StarrySky.with().getDuration()
            val playingPosition = StarrySky.with().getPlayingPosition()
            //2、判断Seekbar.max 是否与当前歌曲的时长一样，不一样则使用当前的歌曲时长
            if (findViewById<SeekBar>(R.id.sb_bottom_progress).max.toLong() != duration) {
                findViewById<SeekBar>(R.id.sb_bottom_progress).max = duration.toInt()
            }
            //3、当前的播放位置赋值到Seekbar.progress
            findViewById<SeekBar>(R.id.sb_bottom_progress).progress = playingPosition.toInt()
        }

        findViewById<ImageView>(R.id.iv_bottom_play).setOnClickListener {
            // Play/pause acts only when BtnUtils.isClickAccepted() returns true. Nothing happens
            // while StarrySky.with().isIdle() is true.
            if (BtnUtils.isClickAccepted()) {
                if (!StarrySky.with().isIdle()) {
                    // A paused or stopped song resumes by playing the now-playing id again.
                    if (StarrySky.with().isPlaying()) {
                        StarrySky.with().pauseMusic()
                    } else {
                        val nowPlayingSongId = StarrySky.with().getNowPlayingSongId()
                        StarrySky.with().playMusicById(nowPlayingSongId)
                    }
                }
            }
        }

        findViewById<ImageView>(R.id.iv_bottom_next).setOnClickListener {
            // Skips to the next track, throttled by the same click check as play/pause.
            if (BtnUtils.isClickAccepted()) {
                StarrySky.with().skipToNext()
            }
        }

        homeFragment = HomeFragment.newInstance()
        downloadFragment = ZWDownloadFragment.newInstance()
        settingFragment = SettingFragment.newInstance()
        // Two titles to match the two fragments in the pager list.
        titles = arrayOf(getString(R.string.tab_home), getString(R.string.tab_download))
        // With a limit of 2, both pages stay alive when off screen, so neither fragment is torn
        // down when the user switches tabs.
        findViewById<ViewPager>(R.id.home_view_pager).offscreenPageLimit = 2
        findViewById<ViewPager>(R.id.home_view_pager).adapter = MyPagerAdapter(supportFragmentManager)
        findViewById<SlidingTabLayout>(R.id.home_tab_layout).setViewPager(findViewById<ViewPager>(R.id.home_view_pager))
        // Tab taps move the pager; onTabReselect does nothing.
        findViewById<SlidingTabLayout>(R.id.home_tab_layout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                findViewById<ViewPager>(R.id.home_view_pager).currentItem = position
            }

            override fun onTabReselect(position: Int) {

            }
        })
        // Starts on the home tab.
        findViewById<ViewPager>(R.id.home_view_pager).currentItem = 0
    }

    /**
     * When songInfo is null, only the title is cleared; artist and artwork keep their last values.
     * albumIcon wins over songCover, and each has its own placeholder.
     */
    private fun updateUIInfo(stage: PlaybackStage) {
        val songInfo = stage.songInfo
        if (songInfo != null) {
            findViewById<TextView>(R.id.tv_bottom_title).text = songInfo.songName
            findViewById<TextView>(R.id.tv_bottom_artist).text = songInfo.albumArtist
            if (songInfo.albumIcon != null) {
                GlideApp.with(this).load(songInfo.albumIcon)
                        .placeholder(R.drawable.play_page_default_bg)
                        .into(findViewById(R.id.iv_bottom_icon))
            } else {
                GlideApp.with(this).load(songInfo.songCover)
                        .placeholder(R.drawable.default_art)
                        .into(findViewById(R.id.iv_bottom_icon))
            }
        } else {
            findViewById<TextView>(R.id.tv_bottom_title).text = ""
        }
    }

    private fun showHidePlayIcon() {
        if (StarrySky.with().isIdle()) {
            findViewById<View>(R.id.ll_bottom_play).visibility = View.GONE
        } else {
            findViewById<View>(R.id.ll_bottom_play).visibility = View.VISIBLE
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean { // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_search, menu)
        return true
    }

    /**
     * After a menu action it still returns the superclass result. "More app" opens the store
     * listing with no analytics report.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_main_search -> {
                startActivity(Intent(this@MainActivity, SearchActivity::class.java))
                report("home_menu_search", Bundle().apply { putString("jump_click", "yes") })
            }

            R.id.action_main_setting -> {
                startActivity(Intent(this@MainActivity, SettingsActivity::class.java))
                report("home_menu_setting", Bundle().apply { putString("jump_click", "yes") })
            }

            R.id.action_main_more_app -> {
                AppUtils.jumpGpAll(this@MainActivity)
            }

        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Reads the fragments getter on every call, so count and items always match homeFragment and
     * downloadFragment.
     */
    private inner class MyPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles!![position]
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }
    }

    /**
     * Builds a fresh list on each access and unwraps with !!, so it must only be read after
     * initView has created both fragments.
     */
    private val fragments: ArrayList<Fragment>
        get() {
            val fragments = ArrayList<Fragment>()
            fragments.add(homeFragment!!)
            fragments.add(downloadFragment!!)
            return fragments
        }

    /**
     * Example: a press at 0 ms sets mIsExit and shows a toast, and the Timer clears it at 2000 ms.
     * A second press at 1500 ms finishes this activity and exits the app through
     * AppManagerDelegate. The reset runs on the Timer's own thread.
     */
    private fun exitByDoubleClick() {
        if (!mIsExit) {
            mIsExit = true
            ToastUtils.showShort(R.string.str_exit_app)
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    mIsExit = false
                }
            }, 2000)
        } else {
            finish()
            AppManagerDelegate.getInstance().exitApp()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returns true for Back, so the default finish never runs and only exitByDoubleClick
        // decides; other keys go to super.
        return if (keyCode == KeyEvent.KEYCODE_BACK) { //capture the Back Key press
            exitByDoubleClick()
            true
        } else super.onKeyDown(keyCode, event)
    }


}
