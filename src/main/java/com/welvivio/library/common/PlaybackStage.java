package com.welvivio.library.common;

import com.welvivio.library.provider.SongInfo;

/**
 * One state of the player, as delivered by {@code StarrySky.with().playbackState()}. The screens
 * switch on {@link #getStage()}, which is always one of the constants below.
 */
public class PlaybackStage {

    /** The prepared song is playing. */
    public static final String START = "START";
    /** Playback was paused; playing the same id again resumes it. */
    public static final String PAUSE = "PAUSE";
    /** Playback was stopped and nothing is loaded any more. */
    public static final String STOP = "STOP";
    /** The song could not be played; {@link #getErrorMessage()} tells why. */
    public static final String ERROR = "ERROR";
    /** The song is being prepared, or playback waits for more data. */
    public static final String BUFFERING = "BUFFERING";
    /** Nothing has been played yet. */
    public static final String NONE = "NONE";
    /** The song played to its end. */
    public static final String COMPLETION = "COMPLETION";
    /** Another song was chosen; it is loaded next. */
    public static final String SWITCH = "SWITCH";

    private final String stage;
    private final SongInfo songInfo;
    private final String errorMessage;

    public PlaybackStage(String stage, SongInfo songInfo, String errorMessage) {
        this.stage = stage;
        this.songInfo = songInfo;
        this.errorMessage = errorMessage;
    }

    public String getStage() {
        return stage;
    }

    /**
     * The song this state is about, or null when no song is loaded.
     */
    public SongInfo getSongInfo() {
        return songInfo;
    }

    /**
     * Set only for {@link #ERROR}, null otherwise.
     */
    public String getErrorMessage() {
        return errorMessage;
    }
}
