/*
 * Turns stored preference values into feature switches and picks the download directory. Each
 * integer switch counts as on when its stored value is 0 or 2, and an unset key reads as 0, so
 * each of these switches is on until another value is saved. All reads go through SPUtils, whose
 * instance must already exist.
 */
package com.melmetec.musicdownloader.util;

import android.os.Environment;

import com.melmetec.musicdownloader.cons.Cons;

import java.io.File;

public class SwitchUtils {

    public static boolean isCleanNotiAfterDownload(){
        // Unlike the integer switches, this one reads as off when it was never stored.
        return SPUtils.getInstance().getBooleanKeyValue("status_download_finish_clean_noti");
    }

    public static boolean isNetWorkPlay(){
        int value = SPUtils.getInstance().getIntKeyValue("status_network_play");

        // E.g. a stored 1 gives false; a stored 0, a stored 2 or no value gives true.
        return value == 0||value == 2;
    }

    public static boolean isNetWorkDownload(){
        int value = SPUtils.getInstance().getIntKeyValue("status_network_download");
        return value == 0||value == 2;
    }


    public static boolean isShowDownloadNoti() {
        int value = SPUtils.getInstance().getIntKeyValue("status_noti_show");
        return value == 0||value == 2;
    }

    /***
     * @return 是否显示删除弹窗
     */
    public static boolean isShowDeleteTip() {
        int value = SPUtils.getInstance().getIntKeyValue("status_delete_tip");
        return value == 0||value == 2;
    }

    public static String getDownloadPath(){
        // When AppUtils.isAbove29() is true, the stored download_path is ignored and the public
        // directory is used.
        if (AppUtils.isAbove29()) {
            return publicFileDirectory(Cons.APP.DEFAULT_PATH_Q);
        } else {
            String path = SPUtils.getInstance()
                    .getStringKeyValue("download_path", Cons.APP.DEFAULT_PATH);
            File dir = new File(path);
            // If the stored path is missing and cannot be created, the public directory named by
            // DEFAULT_PATH_Q is used.
            if (!dir.exists() && !dir.mkdirs()) {
                return publicFileDirectory(Cons.APP.DEFAULT_PATH_Q);
            }
            return path;
        }
    }

    private static String publicFileDirectory(String type) {
        //获取公共目录
        File destDir = new File(Environment.getExternalStoragePublicDirectory(type).getPath());
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        // Returns the absolute path of the public external directory for the given type, after
        // trying to create it when it is absent.
        return destDir.getAbsolutePath();
    }

}
