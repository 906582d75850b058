/*
 * Keeps a process-wide stack of open activities, each held through a weak reference so tracking
 * never keeps a destroyed activity alive. Activities are registered with addActivity.
 * finishActivity unregisters and finishes one activity, and finishAllActivity finishes all of
 * them. exitApp finishes them all and then ends the process.
 */
package com.melmetec.musicdownloader.util.activitymanager;

import android.app.Activity;

import com.melmetec.musicdownloader.util.MLog;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */

public class AppManagerDelegate {

    /**
     * Created lazily under the class lock, with the null check repeated inside; volatile so the
     * reference is published only after construction.
     */
    private static volatile AppManagerDelegate sInstance;

    private Stack<WeakReference<Activity>> mActivityStack;

    /**
     * 单例模式
     */
    private AppManagerDelegate() {
        if (mActivityStack == null) {
            mActivityStack = new Stack<>();
        }
    }

    public static AppManagerDelegate getInstance() {
        if (sInstance == null) {
            synchronized (AppManagerDelegate.class) {
                if (sInstance == null) {
                    sInstance = new AppManagerDelegate();
                }
            }
        }
        return sInstance;
    }


    /**
     * 添加Activity到堆栈
     */
    public void addActivity(Activity activity) {
        // Duplicates are not checked, so adding the same activity twice stores two entries.
        mActivityStack.add(new WeakReference<>(activity));
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            Iterator<WeakReference<Activity>> iterator = mActivityStack.iterator();
            while (iterator.hasNext()) {
                Activity item = iterator.next().get();
                if (item == null) {
                    // Entries whose activity has been garbage collected are pruned in the same
                    // pass.
                    iterator.remove();
                    continue;
                }
                if (item == activity) {
                    iterator.remove();
                }
            }
            // The activity is finished even when it was never registered.
            activity.finish();
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        if (mActivityStack != null) {
            for (WeakReference<Activity> activityWeakReference : mActivityStack) {
                Activity activity = activityWeakReference.get();
                if (activity != null) {
                    activity.finish();
                }
            }
            // 必须在遍历完之后才能清空集合，不然会崩
            mActivityStack.clear();
        }
    }

    /**
     * 退出应用程序
     */
    public void exitApp() {
        try {
            finishAllActivity();
        } catch (Exception e) {
            MLog.d("error: " + e.getMessage());
        } finally {
            // The process is ended in finally, so it exits even if finishing an activity throws.
            System.exit(0);
        }
    }

}
