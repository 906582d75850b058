package com.melmetec.musicdownloader.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import com.melmetec.musicdownloader.R;

import java.io.File;

public class AppUtils {

    /**
     * The maker's name as it appears on the store, used for the "more apps" page.
     */
    private static final String DEVELOPER_NAME = "Melmetec";

    /**
     * True from Android 10 (API 29) up, where the download folder is the fixed public one.
     */
    public static boolean isAbove29() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Opens this app's page in the store.
     */
    public static void jumpGp(Activity activity) {
        if (activity == null) {
            return;
        }
        jumpGp(activity, activity.getPackageName());
    }

    /**
     * Opens the store page of the given package; without a store app the web page is opened
     * instead. A blank package name means this app.
     */
    public static void jumpGp(Activity activity, String packageName) {
        if (activity == null) {
            return;
        }
        String pkg = TextUtils.isEmpty(packageName) ? activity.getPackageName() : packageName;
        openStore(activity, "market://details?id=" + pkg,
                "https://play.google.com/store/apps/details?id=" + pkg);
    }

    /**
     * Opens the store page listing all of the maker's apps.
     */
    public static void jumpGpAll(Activity activity) {
        if (activity == null) {
            return;
        }
        openStore(activity, "market://search?q=pub:" + DEVELOPER_NAME,
                "https://play.google.com/store/apps/developer?id=" + DEVELOPER_NAME);
    }

    private static void openStore(Activity activity, String marketUri, String webUrl) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)));
            return;
        } catch (ActivityNotFoundException e) {
            MLog.w("store app not found: " + e.getMessage());
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        } catch (ActivityNotFoundException e) {
            MLog.w("no browser for " + webUrl);
        }
    }

    /**
     * Shares the app: its name and store address as plain text, through the system chooser.
     */
    public static void doShare(Activity activity) {
        if (activity == null) {
            return;
        }
        String text = activity.getString(R.string.app_name) + " "
                + "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startChooser(activity, intent);
    }

    /**
     * Shares a downloaded song. The path is the file path (or content address) MediaStore gave
     * for it.
     */
    public static void shareMusic(Activity activity, String path) {
        if (activity == null) {
            return;
        }
        Uri uri = getAudioUri(activity, path);
        if (uri == null) {
            ToastUtils.showShort(activity.getString(R.string.own_share_music_fail));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(activity, intent);
    }

    private static void startChooser(Activity activity, Intent intent) {
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.own_share_title)));
        } catch (ActivityNotFoundException e) {
            MLog.w("no app to share with: " + e.getMessage());
        }
    }

    /**
     * Makes the song the phone's ringtone. Without the "modify system settings" permission the
     * system page that grants it is opened instead, and the user is asked to try again.
     */
    public static void requestSetRingtone(Activity activity, String path) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
            ToastUtils.showShort(activity.getString(R.string.own_ringtone_permission_tip));
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName()));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                MLog.w("no write settings page: " + e.getMessage());
            }
            return;
        }
        Uri uri = getAudioUri(activity, path);
        if (uri == null) {
            ToastUtils.showShort(activity.getString(R.string.own_ringtone_fail));
            return;
        }
        try {
            RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri);
            ToastUtils.showShort(activity.getString(R.string.own_ringtone_success));
        } catch (Exception e) {
            MLog.w("set ringtone fail: " + e.getMessage());
            ToastUtils.showShort(activity.getString(R.string.own_ringtone_fail));
        }
    }

    /**
     * The MediaStore address of the audio file at this path when it is known there, otherwise
     * the file address. A content address is returned as it is; a blank path gives null.
     */
    private static Uri getAudioUri(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.startsWith("content://")) {
            return Uri.parse(path);
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID},
                    MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            }
        } catch (Exception e) {
            MLog.w("media query fail: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (path.startsWith("file://")) {
            return Uri.parse(path);
        }
        return Uri.fromFile(new File(path));
    }

    /**
     * The versionName of this app, or "" when it cannot be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
