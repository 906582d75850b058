package com.welvivio.library.provider;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One song of a play list. Every text field starts as "" and a null passed to a setter is stored
 * as "", so the getters never return null. Durations are in milliseconds.
 */
public class SongInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String songId = "";
    private String songName = "";
    private String songUrl = "";
    private String downloadUrl = "";
    private String songCover = "";
    private String artist = "";
    private String artistId = "";
    private String albumArtist = "";
    private String albumId = "";
    private String albumName = "";
    private String albumCover = "";
    private String description = "";
    private String country = "";
    private String publishTime = "";
    private String modifiedTime = "";
    private String year = "";
    private String size = "";
    private String mimeType = "";
    private String time = "";
    private long duration;
    /**
     * Cover read from the device; a Bitmap is not Serializable, so it is not kept when the song is
     * serialized.
     */
    private transient Bitmap songCoverBitmap;

    private static String text(String value) {
        return value == null ? "" : value;
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = text(songId);
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = text(songName);
    }

    /**
     * The address played: an http(s) URL, a file path or a content:// URI.
     */
    public String getSongUrl() {
        return songUrl;
    }

    public void setSongUrl(String songUrl) {
        this.songUrl = text(songUrl);
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = text(downloadUrl);
    }

    /**
     * Address of the cover image.
     */
    public String getSongCover() {
        return songCover;
    }

    public void setSongCover(String songCover) {
        this.songCover = text(songCover);
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = text(artist);
    }

    public void setArtistId(String artistId) {
        this.artistId = text(artistId);
    }

    public String getAlbumArtist() {
        return albumArtist;
    }

    public void setAlbumArtist(String albumArtist) {
        this.albumArtist = text(albumArtist);
    }

    public void setAlbumId(String albumId) {
        this.albumId = text(albumId);
    }

    public void setAlbumName(String albumName) {
        this.albumName = text(albumName);
    }

    public void setAlbumCover(String albumCover) {
        this.albumCover = text(albumCover);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = text(description);
    }

    public void setCountry(String country) {
        this.country = text(country);
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = text(publishTime);
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = text(modifiedTime);
    }

    public void setYear(String year) {
        this.year = text(year);
    }

    public void setSize(String size) {
        this.size = text(size);
    }

    public void setMimeType(String mimeType) {
        this.mimeType = text(mimeType);
    }

    /**
     * The length as display text (for example "3:35"), when the source gives no number.
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = text(time);
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * The cover bitmap read from the device, or null when there is none (songs from the web have
     * only {@link #getSongCover()}).
     */
    public Bitmap getAlbumIcon() {
        return songCoverBitmap;
    }

    public void setSongCoverBitmap(Bitmap songCoverBitmap) {
        this.songCoverBitmap = songCoverBitmap;
    }
}
