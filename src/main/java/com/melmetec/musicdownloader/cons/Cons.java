package com.melmetec.musicdownloader.cons;

import android.os.Environment;

public class Cons {

    public static class APP {
        /** Client id sent to the tracks API. */
        public static final String JD_CLIENT_ID = "5e7a9c13";
        /** Download folder from API 29 up: a public directory type, relative to external storage. */
        public static final String DEFAULT_PATH_Q = Environment.DIRECTORY_MUSIC + "/MusicDownloader";
        /** Default download folder below API 29: the same folder as an absolute path. */
        public static final String DEFAULT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + DEFAULT_PATH_Q;
    }

    // Names the server that stands in for every outside address, e.g. "http://127.0.0.1:8765".
    private static final String SERVER_PROPERTY = "musicdownloader.server";

    /**
     * When the system property {@link #SERVER_PROPERTY} is set, replaces the scheme://host[:port]
     * part of the address with its value and keeps the path and query; otherwise returns the
     * address unchanged.
     */
    public static String url(String address) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.trim().isEmpty() || address == null) {
            return address;
        }
        int hostStart = address.indexOf("://");
        if (hostStart < 0) {
            return address;
        }
        int hostEnd = hostStart + 3;
        while (hostEnd < address.length() && "/?#".indexOf(address.charAt(hostEnd)) < 0) {
            hostEnd++;
        }
        server = server.trim();
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + address.substring(hostEnd);
    }
}
