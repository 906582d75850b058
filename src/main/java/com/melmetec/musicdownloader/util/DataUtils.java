/*
 * Converts TrackModel and Mp3Model lists into SongInfo lists, and builds fixed lists of GenesModel
 * name-and-drawable pairs. Every method builds a new ArrayList per call, so callers can change the
 * result without affecting later calls. The two converters differ on empty input: convertData
 * returns an empty list, while convertMp3Data returns null.
 */
package com.melmetec.musicdownloader.util;

import android.text.TextUtils;

import com.welvivio.library.provider.SongInfo;
import com.melmetec.musicdownloader.R;
import com.melmetec.musicdownloader.bean.model.GenesModel;
import com.melmetec.musicdownloader.bean.model.Mp3Model;
import com.melmetec.musicdownloader.bean.model.TrackModel;

import java.util.ArrayList;
import java.util.List;

public class DataUtils {

    /**
     * Maps each TrackModel to one SongInfo in the same order. data must not be null, and an empty
     * list yields an empty list.
     */
    public static List<SongInfo> convertData(List<TrackModel> data) {
        // Pre-sized to the input because the loop adds exactly one SongInfo per model.
        List<SongInfo> list = new ArrayList<>(data.size());
        for (int i = 0, iMax = data.size(); i < iMax; i++) {
            SongInfo info = new SongInfo();
            TrackModel model = data.get(i);
            info.setSongId(model.getId());
            info.setSongName(model.getName());
            info.setSongCover(model.getImage());
            // Scaled by 1000, so a model duration of 215 is stored as 215000.
            info.setDuration(model.getDuration() * 1000L);
            info.setAlbumId(model.getAlbum_id());
            info.setAlbumCover(model.getAlbum_image());
            info.setAlbumName(model.getAlbum_name());
            // The artist name fills both the album artist and the artist field.
            info.setAlbumArtist(model.getArtist_name());
            info.setArtist(model.getArtist_name());
            info.setArtistId(model.getArtist_id());
            info.setSongUrl(model.getAudio());
            info.setDownloadUrl(model.getAudiodownload());

            // The next two setters put URLs into fields named for other data: the share URL goes
            // into country and the license URL into description. Code reading this SongInfo must
            // look for them there.
            info.setPublishTime(model.getReleasedate());
            info.setCountry(model.getShareurl());
            info.setDescription(model.getLicense_ccurl());
            list.add(info);
        }
        return list;
    }

    /**
     * Returns 9 entries in insertion order, each pairing a name with its drawable resource. Every
     * one of them also appears in getAllGenes.
     */
    public static List<GenesModel> getHome6Genes() {
        List<GenesModel> data = new ArrayList<>();
        data.add(new GenesModel("Pop", R.drawable.pop));
        data.add(new GenesModel("Jazz", R.drawable.jazz));
        data.add(new GenesModel("Blues", R.drawable.blues));
        data.add(new GenesModel("Rock", R.drawable.rock));
        data.add(new GenesModel("Hiphop", R.drawable.hip_hop));
        data.add(new GenesModel("Dance", R.drawable.dance));
        data.add(new GenesModel("Country", R.drawable.country));
        data.add(new GenesModel("Classical", R.drawable.classic));
        data.add(new GenesModel("Electronic", R.drawable.electro));
        return data;
    }

    /**
     * Returns 32 entries, a superset of getHome6Genes in a different order.
     */
    public static List<GenesModel> getAllGenes() {
        List<GenesModel> data = new ArrayList<>();
        data.add(new GenesModel("Pop", R.drawable.pop));
        data.add(new GenesModel("Jazz", R.drawable.jazz));
        data.add(new GenesModel("Electronic", R.drawable.electro));
        data.add(new GenesModel("Experimental", R.drawable.experimental));
        data.add(new GenesModel("Rock", R.drawable.rock));
        data.add(new GenesModel("Blues", R.drawable.blues));
        data.add(new GenesModel("Chillout", R.drawable.chillout));
        data.add(new GenesModel("Hiphop", R.drawable.hip_hop));
        data.add(new GenesModel("Dance", R.drawable.dance));
        data.add(new GenesModel("Poprock", R.drawable.poprock));
        data.add(new GenesModel("Ambient", R.drawable.ambient));
        data.add(new GenesModel("Instrumental", R.drawable.instrumental));
        // Indie is paired with the indiepop drawable; as with Classical and classic, names and
        // drawable names do not always match.
        data.add(new GenesModel("Indie", R.drawable.indiepop));
        data.add(new GenesModel("World", R.drawable.world));
        data.add(new GenesModel("Metal", R.drawable.metal));
        data.add(new GenesModel("Triphop", R.drawable.triphop));
        data.add(new GenesModel("Country", R.drawable.country));
        data.add(new GenesModel("Classical", R.drawable.classic));
        data.add(new GenesModel("Reggae", R.drawable.reggae));
        data.add(new GenesModel("Dnb", R.drawable.dnb));
        data.add(new GenesModel("Alternative", R.drawable.alternative));
        data.add(new GenesModel("Lounge", R.drawable.lounge));
        data.add(new GenesModel("Dubstep", R.drawable.dubstep));
        data.add(new GenesModel("Techno", R.drawable.techno));
        data.add(new GenesModel("Trance", R.drawable.trance));
        data.add(new GenesModel("Rap", R.drawable.rap));
        data.add(new GenesModel("Latin", R.drawable.latin));
        data.add(new GenesModel("Punk", R.drawable.punk));
        data.add(new GenesModel("Soundtrack", R.drawable.soundtrack));
        data.add(new GenesModel("Ethnic", R.drawable.ethnic));
        data.add(new GenesModel("Newage", R.drawable.newage));
        data.add(new GenesModel("Other", R.drawable.other));
        return data;
    }

    /**
     * Returns 9 entries; each name also appears in getAllInstrument with the same drawable.
     */
    public static List<GenesModel> getHome6Instrument() {
        List<GenesModel> data = new ArrayList<>();
        data.add(new GenesModel("Accousticguitar", R.drawable.inst_accousticguitar));
        data.add(new GenesModel("Piano", R.drawable.inst_piano));
        data.add(new GenesModel("Saxophone", R.drawable.inst_saxophone));
        data.add(new GenesModel("Cello", R.drawable.inst_cello));
        data.add(new GenesModel("Drum", R.drawable.inst_drum));
        data.add(new GenesModel("Electroguitar", R.drawable.inst_electroguitar));
        data.add(new GenesModel("Harmonica", R.drawable.inst_harmonica));
        data.add(new GenesModel("Rhodes", R.drawable.inst_rhodes));
        data.add(new GenesModel("Trombone", R.drawable.inst_trombone));
        return data;
    }

    /**
     * Returns 30 entries in insertion order.
     */
    public static List<GenesModel> getAllInstrument() {
        List<GenesModel> data = new ArrayList<>();
        data.add(new GenesModel("Synthesizer", R.drawable.inst_synthesizer));
        data.add(new GenesModel("Bass", R.drawable.inst_bass));
        data.add(new GenesModel("Flute", R.drawable.inst_flute));
        data.add(new GenesModel("Keyboard", R.drawable.inst_keyboard));
        data.add(new GenesModel("Accousticguitar", R.drawable.inst_accousticguitar));
        data.add(new GenesModel("Organ", R.drawable.inst_organ));
        data.add(new GenesModel("Piano", R.drawable.inst_piano));
        data.add(new GenesModel("Saxophone", R.drawable.inst_saxophone));
        data.add(new GenesModel("Cello", R.drawable.inst_cello));
        data.add(new GenesModel("Drum", R.drawable.inst_drum));
        data.add(new GenesModel("Electroguitar", R.drawable.inst_electroguitar));
        data.add(new GenesModel("Computer", R.drawable.inst_computer));
        data.add(new GenesModel("Violin", R.drawable.inst_violin));
        // Classicalguitar reuses the inst_accousticguitar drawable, so two entries share one
        // image.
        data.add(new GenesModel("Classicalguitar", R.drawable.inst_accousticguitar));
        data.add(new GenesModel("Harmonica", R.drawable.inst_harmonica));
        data.add(new GenesModel("Harp", R.drawable.inst_harp));
        data.add(new GenesModel("Clarinet", R.drawable.inst_clarinet));
        data.add(new GenesModel("Accordeon", R.drawable.inst_accordeon));
        data.add(new GenesModel("Banjo", R.drawable.inst_banjo));
        data.add(new GenesModel("Bongo", R.drawable.inst_bongo));
        data.add(new GenesModel("Harpsichord", R.drawable.inst_harpsichord));
        data.add(new GenesModel("Horn", R.drawable.inst_horn));
        data.add(new GenesModel("Mandolin", R.drawable.inst_mandolin));
        data.add(new GenesModel("Oboe", R.drawable.inst_oboe));
        data.add(new GenesModel("Rhodes", R.drawable.inst_rhodes));
        data.add(new GenesModel("Sitar", R.drawable.inst_sitar));
        data.add(new GenesModel("Slideguitar", R.drawable.inst_slideguitar));
        data.add(new GenesModel("Steelpan", R.drawable.inst_steelpan));
        data.add(new GenesModel("Trombone", R.drawable.inst_trombone));
        data.add(new GenesModel("Xylophone", R.drawable.inst_xylophone));
        return data;
    }

    /**
     * Returns null, not an empty list, for null or empty input. Otherwise it returns a list that
     * can still be empty, because models without a URL are skipped.
     */
    public static List<SongInfo> convertMp3Data(List<Mp3Model> data) {
        if (data == null || data.size() < 1) {
            return null;
        }
        List<SongInfo> list = new ArrayList<>(data.size());
        for (int i = 0, iMax = data.size(); i < iMax; i++) {
            Mp3Model model = data.get(i);
            // A model with a null or empty URL is dropped, so the output can be shorter than the
            // input: three models with one blank URL give two SongInfo entries.
            if (TextUtils.isEmpty(model.getUrl())) {
                continue;
            }
            SongInfo info = new SongInfo();
            // Appending an empty string turns the id into its string form, e.g. 42 becomes "42".
            info.setSongId(model.getId() + "");
            // The decoded text can be null; it is replaced with an empty string so that SongInfo
            // gets no null title or artist here.
            String title = UnicodeUtils.decode(model.getTitle());
            info.setSongName(title == null ? "" : title);
            String artist = UnicodeUtils.decode(model.getArtist());
            info.setArtist(artist == null ? "" : artist);
            // The decoded artist also serves as album artist, as in convertData.
            info.setAlbumArtist(artist == null ? "" : artist);
            // Same factor of 1000 as in convertData.
            info.setDuration(model.getDuration() * 1000L);
            info.setSongUrl(model.getUrl());
            // The playback URL is kept as is, while the download URL is derived from it by
            // UrlConvertUtils.convertUrl.
            info.setDownloadUrl(UrlConvertUtils.convertUrl(model.getUrl()));
            list.add(info);
        }

        return list;
    }

}
