package com.melmetec.musicdownloader.appui.adapter;

import android.widget.BaseAdapter;

/**
 * Base abstract class for adapters used in ListView, GridView, Spinner and so on.
 * 
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
}
