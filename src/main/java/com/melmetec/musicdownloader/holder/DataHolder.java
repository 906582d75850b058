/*
 * Keeps lists under string ids in one lazily created, process-wide instance. Each list is held
 * only through a WeakReference, so getListData returns null when the id was never set or when the
 * list has already been garbage collected.
 */
package com.melmetec.musicdownloader.holder;

import com.welvivio.library.provider.SongInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataHolder {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile DataHolder instance;
    private Map dataList = new HashMap();

    public static DataHolder getInstance() {
        if (instance == null) {
            synchronized (DataHolder.class) {
                if (instance == null) {
                    instance = new DataHolder();
                }
            }
        }
        return instance;
    }

    public void setListData(String id, List<?> data) {
        dataList.put(id, new WeakReference<List<?>>(data));
    }

    public <T> List<T> getListData(String id) {
        WeakReference<List<T>> weakData = (WeakReference<List<T>>) dataList.get(id);
        if (weakData != null)
            return weakData.get();
        else
            return null;
    }
}
