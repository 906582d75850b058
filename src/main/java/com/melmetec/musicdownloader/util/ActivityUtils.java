/*
 * Launches activities and web pages. Every startIntent overload funnels into the four-argument
 * one, which attaches optional extras, starts the target, applies the slide transition and, if
 * asked, finishes the caller.
 */
package com.melmetec.musicdownloader.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.melmetec.musicdownloader.R;

public class ActivityUtils {

    /**
     * Must run right after startActivity or finish for this animation pair to replace the default
     * transition.
     */
    public static void pushFromRight(Activity activity) {
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 用于启动新页面
     *
     * @param context
     * @param clazz
     */
    public static void startIntent(Context context, Class clazz) {
        startIntent(context, clazz, false);
    }

    /**
     * 用于启动新页面,带退出当前页面开关
     *
     * @param context
     * @param clazz
     * @param finishThisPage
     */
    public static void startIntent(Context context, Class clazz, boolean finishThisPage) {
        startIntent(context, null, clazz, finishThisPage);
    }

    /**
     * 启动Activity
     *
     * @param bundle         传值用
     * @param finishThisPage 是否退出当前页面
     */
    public static void startIntent(Context context, Bundle bundle, Class clazz, boolean finishThisPage) {
        try {
            Intent intent = new Intent(context, clazz);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            context.startActivity(intent);
            // The context is cast to Activity here, so it must be one. Any exception in this block
            // is printed and swallowed, so callers get no failure signal.
            pushFromRight((Activity) context);
            if (finishThisPage) {
                ((Activity) context).finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动网页
     */
    public static void startUrl(Context context, String uri) {
        Uri url = Uri.parse(uri);
        Intent it = new Intent(Intent.ACTION_VIEW, url);
        try {
            // If no app can handle the URI, the exception is dropped silently.
            context.startActivity(it);
        } catch (Exception e) {

        }
    }
}
