/*
 * Shows vertically centered short toasts from a string or a string resource id, using the context
 * read from MDApp once when the class loads. Each call builds a new Toast. A shared timestamp
 * drops any request that arrives within 2000 ms of the last toast actually shown.
 */
package com.melmetec.musicdownloader.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.melmetec.musicdownloader.base.MDApp;

public class ToastUtils extends Activity{

    private static Toast toast = null;
    private final static Context context = MDApp.Companion.getMdContext();
    /**
     * Time in ms of the last toast actually shown; both show overloads read and update it.
     */
    private static long flagToast = 0;
    public enum ToastDisplayTime {
        /**
         * Toast时长
         */
        TOAST_DISPLAY_LONG,
        TOAST_DISPLAY_SHORT
    }

    private ToastUtils() {
    }

    private static void checkToast() {
        if (context != null) {
            // The toast is replaced only when a context exists; otherwise the previous Toast
            // object is reused.
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);}
    }

    private static void setToastDisplayTime(ToastDisplayTime toastDisplayTime) {
        if (toastDisplayTime == ToastDisplayTime.TOAST_DISPLAY_LONG) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
        }
    }

    private static void show(String msg, ToastDisplayTime toastDisplayTime) {
        checkToast();
        toast.setText(msg);
        setToastDisplayTime(toastDisplayTime);
        // 用于Toast的垂直居中显示
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        // E.g. a toast shown at t=0 blocks a call at t=1500, and a call at t=2100 shows again. A
        // dropped message is lost, not queued.
        if(System.currentTimeMillis() - flagToast >2000){
            flagToast = System.currentTimeMillis();
            toast.show();
        }
    }

    private static void show(int tipsResourceId, ToastDisplayTime toastDisplayTime) {
        checkToast();
        toast.setText(tipsResourceId);
        setToastDisplayTime(toastDisplayTime);
        // 用于Toast的垂直居中显示
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        if(System.currentTimeMillis() - flagToast >2000){
            flagToast = System.currentTimeMillis();
            toast.show();
        }
    }
    public static void showShort(String msg){
        show(msg,ToastDisplayTime.TOAST_DISPLAY_SHORT);
    }
    public static void showShort(int tipsResourceId){
        show(tipsResourceId,ToastDisplayTime.TOAST_DISPLAY_SHORT);
    }

}
