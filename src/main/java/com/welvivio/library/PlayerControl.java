package com.welvivio.library;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.welvivio.library.common.PlaybackStage;
import com.welvivio.library.notification.StarrySkyNotificationManager;
import com.welvivio.library.provider.SongInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The player returned by {@link StarrySky#with()}: a play list and one MediaPlayer for the song now
 * playing. Meant to be used from the main thread, where the MediaPlayer reports back too. Each
 * song gets a fresh MediaPlayer, and reports from a released one are ignored.
 */
public class PlayerControl {

    private final Context context;
    /** Null when the notification is switched off. */
    private final StarrySkyNotificationManager notificationManager;
    private final MutableLiveData<PlaybackStage> playbackState =
            new MutableLiveData<>(new PlaybackStage(PlaybackStage.NONE, null, null));
    private final List<SongInfo> playList = new ArrayList<>();

    private SongInfo nowPlaying;
    private MediaPlayer mediaPlayer;
    /** True from onPrepared until the player is released: position, duration and seek are valid. */
    private boolean prepared;
    private int bufferedPercent;

    PlayerControl(Context context, StarrySkyNotificationManager notificationManager) {
        this.context = context;
        this.notificationManager = notificationManager;
    }

    /**
     * Replaces the play list. The song now playing goes on, even when the new list lacks it; an
     * empty list stops it, as nothing is left to play.
     */
    public void updatePlayList(List<SongInfo> songs) {
        playList.clear();
        if (songs != null) {
            playList.addAll(songs);
        }
        if (playList.isEmpty() && nowPlaying != null) {
            releasePlayer();
            nowPlaying = null;
            dispatch(PlaybackStage.STOP, null);
        }
    }

    /**
     * Plays the song with this id from the play list. For the song already loaded it resumes a
     * pause (or restarts a finished song) instead of loading it again, and retries after an error.
     */
    public void playMusicById(String songId) {
        if (nowPlaying != null && nowPlaying.getSongId().equals(songId)) {
            if (prepared) {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    dispatch(PlaybackStage.START, null);
                }
            } else if (mediaPlayer == null) {
                load(nowPlaying);
            }
            // Otherwise it is still being prepared and starts by itself.
            return;
        }
        int index = indexOf(songId);
        if (index < 0) {
            releasePlayer();
            nowPlaying = null;
            dispatch(PlaybackStage.ERROR, "No song with id " + songId + " in the play list");
            return;
        }
        load(playList.get(index));
    }

    public void pauseMusic() {
        if (isPlaying()) {
            mediaPlayer.pause();
            dispatch(PlaybackStage.PAUSE, null);
        }
    }

    /**
     * Plays the next song of the list, the first one after the last.
     */
    public void skipToNext() {
        if (playList.isEmpty()) {
            return;
        }
        int index = nowPlaying == null ? -1 : indexOf(nowPlaying.getSongId());
        load(playList.get((index + 1) % playList.size()));
    }

    /**
     * Plays the previous song of the list, the last one before the first.
     */
    public void skipToPrevious() {
        if (playList.isEmpty()) {
            return;
        }
        int index = nowPlaying == null ? -1 : indexOf(nowPlaying.getSongId());
        load(playList.get(index <= 0 ? playList.size() - 1 : index - 1));
    }

    /**
     * Ignored until the song is prepared.
     */
    public void seekTo(long position) {
        if (prepared) {
            mediaPlayer.seekTo((int) position);
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    /**
     * True while no song is loaded: before the first play, after a request for an unknown id
     * and after an empty play list.
     */
    public boolean isIdle() {
        return nowPlaying == null;
    }

    /**
     * "" when no song is loaded.
     */
    public String getNowPlayingSongId() {
        return nowPlaying == null ? "" : nowPlaying.getSongId();
    }

    public SongInfo getNowPlayingSongInfo() {
        return nowPlaying;
    }

    /**
     * In milliseconds, 0 until the song is prepared.
     */
    public long getPlayingPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0L;
    }

    /**
     * In milliseconds: the player's once prepared, until then the length the song info gives.
     */
    public long getDuration() {
        if (prepared && mediaPlayer.getDuration() > 0) {
            return mediaPlayer.getDuration();
        }
        return nowPlaying == null ? 0L : nowPlaying.getDuration();
    }

    /**
     * In milliseconds, how far a stream has been loaded; a local song counts as fully loaded.
     */
    public long getBufferedPosition() {
        return prepared ? getDuration() * bufferedPercent / 100 : 0L;
    }

    /**
     * The library reports only through {@link #playbackState()}, whose observers go with their
     * lifecycle, so there are no other event listeners to drop.
     */
    public void clearPlayerEventListener() {

    }

    /**
     * Starts with {@link PlaybackStage#NONE}.
     */
    public LiveData<PlaybackStage> playbackState() {
        return playbackState;
    }

    private int indexOf(String songId) {
        for (int i = 0; i < playList.size(); i++) {
            if (playList.get(i).getSongId().equals(songId)) {
                return i;
            }
        }
        return -1;
    }

    private void load(SongInfo song) {
        releasePlayer();
        boolean switched = nowPlaying != song;
        nowPlaying = song;
        if (switched) {
            dispatch(PlaybackStage.SWITCH, null);
        }
        String url = song.getSongUrl();
        if (url.trim().isEmpty()) {
            dispatch(PlaybackStage.ERROR, "No address to play " + song.getSongName());
            return;
        }
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        bufferedPercent = url.startsWith("http://") || url.startsWith("https://") ? 0 : 100;
        player.setOnPreparedListener(mp -> {
            if (mp == mediaPlayer) {
                prepared = true;
                mp.start();
                dispatch(PlaybackStage.START, null);
            }
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (mp == mediaPlayer) {
                bufferedPercent = percent;
            }
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (mp == mediaPlayer && prepared) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    dispatch(PlaybackStage.BUFFERING, null);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && mp.isPlaying()) {
                    dispatch(PlaybackStage.START, null);
                }
            }
            return false;
        });
        player.setOnCompletionListener(mp -> {
            if (mp == mediaPlayer) {
                dispatch(PlaybackStage.COMPLETION, null);
                int index = indexOf(nowPlaying.getSongId());
                if (index >= 0 && index < playList.size() - 1) {
                    load(playList.get(index + 1));
                }
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (mp == mediaPlayer) {
                fail("Cannot play " + nowPlaying.getSongName() + " (error " + what + ", " + extra + ")");
            }
            return true;
        });
        dispatch(PlaybackStage.BUFFERING, null);
        try {
            if (url.startsWith("content://")) {
                player.setDataSource(context, Uri.parse(url));
            } else {
                player.setDataSource(url);
            }
            player.prepareAsync();
        } catch (Exception e) {
            fail("Cannot play " + song.getSongName() + ": " + e.getMessage());
        }
    }

    /**
     * Drops the player but keeps the song, so playing its id again retries it.
     */
    private void fail(String message) {
        releasePlayer();
        dispatch(PlaybackStage.ERROR, message);
    }

    void releasePlayer() {
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            player.release();
        }
        prepared = false;
    }

    private void dispatch(String stage, String errorMessage) {
        PlaybackStage state = new PlaybackStage(stage, nowPlaying, errorMessage);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            playbackState.setValue(state);
        } else {
            playbackState.postValue(state);
        }
        if (notificationManager == null) {
            return;
        }
        switch (stage) {
            case PlaybackStage.START:
                notificationManager.showNotification(nowPlaying, true);
                break;
            case PlaybackStage.PAUSE:
            case PlaybackStage.COMPLETION:
                notificationManager.showNotification(nowPlaying, false);
                break;
            case PlaybackStage.ERROR:
            case PlaybackStage.STOP:
                notificationManager.cancelNotification();
                break;
            default:
                break;
        }
    }
}
