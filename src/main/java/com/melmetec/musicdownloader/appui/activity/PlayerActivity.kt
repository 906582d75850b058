/*
 * Shows a full-screen player that reads a song id, a source tag and a dialog flag from the
 * launching Intent, can load a new play list from DataHolder and start the chosen song, and then
 * mirrors StarrySky playback onto its views. A playback-stage observer refreshes the title, artist
 * and art, switches between spinner and play button, and starts or stops a TimerTaskManager that
 * copies position and duration into the seek bar. The seek bar and the play, next, previous and
 * download buttons call back into StarrySky. getIntentData must run before initMusicPlay, because
 * isNeedRePlay reads sourceFrom.
 */
package com.melmetec.musicdownloader.appui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import android.widget.Toast
import androidx.lifecycle.Observer
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.welvivio.library.StarrySky
import com.welvivio.library.common.PlaybackStage
import com.welvivio.library.provider.SongInfo
import com.welvivio.library.utils.TimerTaskManager
import com.melmetec.musicdownloader.R
import com.melmetec.musicdownloader.base.GlideApp
import com.melmetec.musicdownloader.holder.DataHolder
import com.melmetec.musicdownloader.util.BtnUtils
import com.melmetec.musicdownloader.util.DownloadUtil
import com.melmetec.musicdownloader.util.ScreenUtils
import com.melmetec.musicdownloader.util.StatusBarUtils
import com.melmetec.musicdownloader.util.TimeFormatUtil
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.android.synthetic.main.activity_play.*

class PlayerActivity : BaseActivity() {



    private var selectedId: String? = ""
    // Only the exact value "home_page" matters; any other value, including null from a missing
    // extra, makes isNeedRePlay return true.
    private var sourceFrom: String? = "" //home_page
    private var isNeedDialog = false
    // Replaced with a new instance on each initMusicPlay; the observer and the listeners read this
    // property, so they act on whichever instance is current.
    private var mTimerTask: TimerTaskManager? = null


    companion object {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before initMusicPlay so that sourceFrom is set when isNeedRePlay is checked.
        getIntentData()
        setContentView(R.layout.activity_play)
        StatusBarUtils.transitionStatusBar(this)
        // post waits until the title row is attached, then pads it down by the status bar height
        // so it sits below the status bar.
        ll_play_title.post { ll_play_title.setPadding(0, ScreenUtils.getStatusBarHeight(), 0, 0) }

        initMusicPlay()
    }

    private fun initMusicPlay() {
        // When replaying, the old progress task and player listeners are dropped before a new
        // TimerTaskManager takes the field; on a first onCreate mTimerTask is still null, so only
        // clearPlayerEventListener has an effect.
        if (isNeedRePlay()) {
            mTimerTask?.removeUpdateProgressTask()
            StarrySky.with().clearPlayerEventListener()
        }
        mTimerTask = TimerTaskManager()

        if (isNeedRePlay()) {
            val list =
                DataHolder.getInstance().getListData<SongInfo>("song_info_list")

            // With a missing or empty list, nothing is loaded, but the observer, the progress task
            // and every click listener are still set up.
            if (list != null && list.size >= 1) {
//                播放列表
                StarrySky.with().updatePlayList(list)
                // With a null selectedId the play list is still replaced, but nothing is started.
                selectedId?.let { StarrySky.with().playMusicById(it) } //按照规则 传入音乐id
            }

        }


        // The initial sync lets the seek bar show the current position at once, for example when
        // opened from home_page with a song already playing; a duration of 215000 ms gives a max
        // of 215000.
        val currentPosition = StarrySky.with().getPlayingPosition()
        val duration = StarrySky.with().getDuration()

        // max is an Int and duration a Long, so they are compared as Longs, and max is set only
        // when they differ.
        if (sb_progress.max.toLong() != duration) {
            sb_progress.max = duration.toInt()
        }
        sb_progress.progress = currentPosition.toInt()
        tv_current_time.text = TimeFormatUtil.formatMs(currentPosition)
        tv_total_time.text = TimeFormatUtil.formatMs(duration)

        // The observer is bound to this activity's lifecycle, so it receives stages only while the
        // activity is alive.
        StarrySky.with().playbackState()
            .observe(this, Observer<PlaybackStage> { stage ->
                if (stage == null) {
                    return@Observer
                }
                // Runs for every non-null stage before the switch, so song details refresh on all
                // stages, including SWITCH, which does nothing else.
                updateUIInfo(stage)
                when (stage.stage) {
                PlaybackStage.SWITCH -> {

                }
                PlaybackStage.START -> {
                    loading_play.visibility = View.GONE
                    iv_play.visibility = View.VISIBLE
                    // Only START begins polling; PAUSE, STOP, ERROR and COMPLETION stop it, and
                    // BUFFERING and NONE leave it unchanged.
                    mTimerTask?.startToUpdateProgress()
                    iv_play.setImageResource(R.drawable.ic_play_pause)
                    iv_play_cover.setPlaying(true)
                }
                PlaybackStage.PAUSE -> {
                    loading_play.visibility = View.GONE
                    iv_play.visibility = View.VISIBLE
                    mTimerTask?.stopToUpdateProgress()
                    iv_play.setImageResource(R.drawable.ic_play_play)
                    iv_play_cover.setPlaying(false)
                }
                PlaybackStage.STOP -> {
                    loading_play.visibility = View.GONE
                    iv_play.visibility = View.VISIBLE
                    mTimerTask?.stopToUpdateProgress()
                    iv_play.setImageResource(R.drawable.ic_play_play)
                    iv_play_cover.setPlaying(false)
                }
                PlaybackStage.ERROR -> {
                    // On error, the play button replaces the spinner so the user can try again.
                    loading_play.visibility = View.GONE
                    iv_play.visibility = View.VISIBLE
                    mTimerTask?.stopToUpdateProgress()
                    iv_play.setImageResource(R.drawable.ic_play_play)
                    Toast.makeText(this, stage.errorMessage, Toast.LENGTH_SHORT).show()
                    iv_play_cover.setPlaying(false)
                }
                PlaybackStage.BUFFERING -> {
                    loading_play.visibility = View.VISIBLE
                    iv_play.visibility = View.GONE
                    iv_play_cover.setPlaying(false)
                }
                PlaybackStage.NONE -> {
                    loading_play.visibility = View.VISIBLE
                    iv_play.visibility = View.GONE
                    // Because updateUIInfo has already run, this clearing wins: on NONE the title
                    // stays empty even when the stage carries a song.
                    tv_play_title.text = ""
                    iv_play_cover.setPlaying(false)
                }
                PlaybackStage.COMPLETION -> {
                    loading_play.visibility = View.GONE
                    iv_play.visibility = View.VISIBLE
                    mTimerTask?.stopToUpdateProgress()
                    // Resets the position to zero, while the total-time label keeps the last
                    // duration.
                    sb_progress.progress = 0
                    tv_current_time.text = "00:00"
                    iv_play.setImageResource(R.drawable.ic_play_play)
                    iv_play_cover.setPlaying(false)
                }
                else -> {
                }
            }
           })

        // Repeats the initial sync on each tick between startToUpdateProgress and
        // stopToUpdateProgress.
        mTimerTask?.setUpdateProgressTask {
            val currentPositions = StarrySky.with().getPlayingPosition()
            val durations = StarrySky.with().getDuration()

            if (sb_progress.max.toLong() != durations) {
                sb_progress.max = durations.toInt()
            }

            sb_progress.progress = currentPositions.toInt()
            tv_current_time.text = TimeFormatUtil.formatMs(currentPositions)
            tv_total_time.text = TimeFormatUtil.formatMs(durations)
        }

        sb_progress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Fires for both user drags and programmatic progress changes, so the time label
                // follows the thumb while it is dragged.
                tv_current_time.text = TimeFormatUtil.formatMs(progress.toLong())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Seeks only when the thumb is released, so a whole drag produces one seekTo;
                // progress is in the same milliseconds that getPlayingPosition returns.
                StarrySky.with().seekTo(seekBar.progress.toLong())
            }
        })

        iv_play.setOnClickListener {
            // Each button acts only when BtnUtils.isClickAccepted() returns true.
            if (BtnUtils.isClickAccepted()) {
                // Nothing happens when isIdle() is true.
                if (StarrySky.with().isIdle()) {
                    return@setOnClickListener
                }
                if (StarrySky.with().isPlaying()) {
                    StarrySky.with().pauseMusic()
                } else {
                    // Resumes by calling playMusicById with the current song's id.
                    val id = StarrySky.with().getNowPlayingSongId()
                    StarrySky.with().playMusicById(id)
                }
            }
        }

        iv_next.setOnClickListener {
            if (BtnUtils.isClickAccepted()) {
                StarrySky.with().skipToNext()
            }
        }

        iv_prev.setOnClickListener {
            if (BtnUtils.isClickAccepted()) {
                StarrySky.with().skipToPrevious()
            }
        }

        iv_back.setOnClickListener { onBackPressed() }

        // A blank download URL shows download_fail and stops; a null song does nothing at all;
        // otherwise a DownloadUtil is built with this activity and the song.
        iv_download.setOnClickListener {
            if (BtnUtils.isClickAccepted()) {
                val nowPlayingSongInfo = StarrySky.with().getNowPlayingSongInfo()
                if (nowPlayingSongInfo != null) {
                    if (nowPlayingSongInfo.getDownloadUrl().isBlank()) {
                        val toast = Toast.makeText(
                            this,
                            R.string.download_fail,
                            Toast.LENGTH_SHORT
                        )
                        toast.show()
                        return@setOnClickListener
                    }
                }
                nowPlayingSongInfo?.let { songinfo: SongInfo ->
                    DownloadUtil(this, songinfo)
                }
            }
        }
    }

    // Picks the art source: a non-null albumIcon feeds both the circle-cropped cover and the
    // blurred background; otherwise a non-blank songCover feeds the cover, a blank one gives the
    // default_art, and the background loads songCover either way.
    private fun updateUIInfo(stage: PlaybackStage) {
        if (stage.songInfo != null) {
            tv_play_title.text = stage.songInfo!!.songName
            tv_play_artist.text = stage.songInfo!!.albumArtist

            if (stage.songInfo!!.albumIcon != null) {
                GlideApp.with(this)
                    .asBitmap()
                    .load(stage.songInfo!!.albumIcon)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .placeholder(R.drawable.default_art) //占位图
                    .into(object : SimpleTarget<Bitmap>() {
                        // The bitmap is handed to the cover view through setBmp rather than loaded
                        // straight into an ImageView.
                        override fun onResourceReady(
                            resource: Bitmap,
                            glideAnimation: Transition<in Bitmap>?
                        ) {
                            iv_play_cover.setBmp(resource)
                        }
                    })

                GlideApp.with(this)
                    .load(stage.songInfo!!.albumIcon)
                    .placeholder(R.drawable.play_page_default_bg) //占位图
                    .apply(
                        RequestOptions.bitmapTransform(
                            BlurTransformation(40, 20)
                        )
                    )
                    .into(iv_play_page_bg)
            }else{
                if (!stage.songInfo!!.songCover.isBlank()) {
                    GlideApp.with(this)
                        .asBitmap()
                        .load(stage.songInfo!!.songCover)
                        .apply(RequestOptions.bitmapTransform(CircleCrop()))
                        .placeholder(R.drawable.default_art) //占位图
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                glideAnimation: Transition<in Bitmap>?
                            ) {
                                iv_play_cover.setBmp(resource)
                            }
                        })
                } else {
                    // No cover available: show the default art on the gramophone
                    GlideApp.with(this)
                        .asBitmap()
                        .load(R.drawable.default_art)
                        .apply(RequestOptions.bitmapTransform(CircleCrop()))
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                glideAnimation: Transition<in Bitmap>?
                            ) {
                                iv_play_cover.setBmp(resource)
                            }
                        })
                }

                GlideApp.with(this)
                    .load(stage.songInfo!!.songCover)
                    .placeholder(R.drawable.play_page_default_bg) //占位图
                    .apply(
                        RequestOptions.bitmapTransform(
                            BlurTransformation(40, 20)
                        )
                    )
                    .into(iv_play_page_bg)
            }
        } else {
            // Only the title is cleared; the artist and art keep their previous values.
            tv_play_title.text = ""
        }
    }

    private fun isNeedRePlay(): Boolean {
        // Returns false only for the exact string "home_page"; a null sourceFrom returns true.
        return sourceFrom != "home_page"
    }

    private fun getIntentData() {
        val intent = intent
        if (null != intent) {
            // Missing extras leave selectedId and sourceFrom null.
            selectedId = intent.getStringExtra("EXTRA_INDEX")
            sourceFrom = intent.getStringExtra("source_from")
            isNeedDialog = intent.getBooleanExtra("isNeedDialog", false)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent return the new one; the fields are refreshed here,
        // but initMusicPlay is not called again.
        setIntent(intent)
        getIntentData()
    }

    override fun onDestroy() {
        // Removes the progress task before super.onDestroy, so no further ticks reach the views
        // during teardown.
        mTimerTask?.removeUpdateProgressTask()
        super.onDestroy()
    }
}
