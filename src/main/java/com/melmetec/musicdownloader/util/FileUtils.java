/*
 * Deletes songs from storage and from the MediaStore audio table, measures audio duration and
 * strips file extensions. deleteSingle runs both deletions inside an RxJava Observable; the
 * database row is removed only after the file itself was deleted, and the caller receives a single
 * Boolean.
 */
package com.melmetec.musicdownloader.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import com.welvivio.library.provider.SongInfo;
import com.melmetec.musicdownloader.rxjavafun.RxTransformer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;

public class FileUtils {

    /**
     * data must contain a dot: "a.b.mp3" gives "a.b", while a name without a dot makes lastIndexOf
     * return -1 and substring throw.
     */
    public static String getNameWithoutExtension(String data) {
        return data.substring(0, data.lastIndexOf("."));
    }

    /**
     * 删除文件
     *
     * @param path
     * @return
     */
    public static boolean deleteFile(String path) {
        boolean result = false;
        File file = new File(path);
        try {
            // Only an existing regular file is deleted; a missing path, a directory or a thrown
            // exception all yield false.
            if (file.exists() && file.isFile()) {
                result = file.delete();
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 从数据库删除条目
     */
    public static boolean deleteMusicFromDb(Context context, String path) {
        // Removes rows whose DATA column equals path exactly; true means at least one row was
        // removed.
        int nDeleted = context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.DATA + "=?",
                new String[]{path});
        return nDeleted > 0;
    }

    /**
     * 异步删除单个文件
     *
     * @param songInfo
     * @param callback
     */
    public static Disposable deleteSingle(FragmentActivity activity, SongInfo songInfo, Consumer<Boolean> callback,
                                          Consumer<Throwable> throwable) {
        return Observable.create((ObservableEmitter<Boolean> emitter) -> {
            // Skips all work if the subscriber has already disposed.
            if (!emitter.isDisposed()) {
                if (FileUtils.deleteFile(songInfo.getSongUrl())) {
                    emitter.onNext(FileUtils.deleteMusicFromDb(activity, songInfo.getSongUrl()));
                } else {
                    emitter.onNext(false);
                }
                emitter.onComplete();
            }
        }).compose(RxTransformer.observable2Main()).subscribe(callback, throwable);
    }

    public static long getAudioFileDuration(String path) {
        long duration = 0;
        if (path == null || path.isEmpty()) {
            return duration;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            // prepare runs synchronously. On any failure the duration stays 0, and in every case
            // the player is reset and released below.
            player.prepare();
            duration = player.getDuration();
            player.stop();
        } catch (Exception e) {
        }
        player.reset();
        player.release();
        return duration;
    }

}
