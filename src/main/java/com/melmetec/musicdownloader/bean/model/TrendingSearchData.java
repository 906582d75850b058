package com.melmetec.musicdownloader.bean.model;

import java.io.Serializable;

/**
 * One trending word of the home screen. Public fields, as FlowView reads them directly.
 */
public class TrendingSearchData implements Serializable {
    public String id;
    public String title;
    public String url;

    @Override
    public String toString() {
        return "TrendingSearchData(id=" + id + ", title=" + title + ", url=" + url + ")";
    }
}
