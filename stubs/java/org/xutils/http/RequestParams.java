/*
 * Stand-in for the xUtils 3 library, which no registry serves here: one request's address,
 * parameters, headers and connection settings, sent by x.http().requestSync. Only the members the
 * app calls.
 */
package org.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final String uri;

    /**
     * Name and value pairs in the order added, as String[2]; a name may repeat.
     */
    private final List<String[]> params = new ArrayList<>();

    private final List<String[]> headers = new ArrayList<>();

    private int connectTimeout = 15 * 1000;

    private int maxRetryCount = 2;

    private boolean useCookie = true;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    /**
     * The address given to the constructor, without the parameters.
     */
    public String getUri() {
        return uri;
    }

    /**
     * Sent like addParameter, in the query string.
     */
    public void addBodyParameter(String name, String value) {
        addParameter(name, value);
    }

    /**
     * Sent in the query string of the GET.
     */
    public void addParameter(String name, Object value) {
        params.add(new String[]{name, value == null ? "" : String.valueOf(value)});
    }

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value == null ? "" : value});
    }

    /**
     * In milliseconds; used for both connecting and reading.
     */
    public void setConnectTimeout(int connectTimeout) {
        if (connectTimeout > 0) {
            this.connectTimeout = connectTimeout;
        }
    }

    /**
     * How many more times a request that failed to connect or to read is tried.
     */
    public void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = Math.max(0, maxRetryCount);
    }

    /**
     * Whether the cookies the servers set are kept and sent back (on by default).
     */
    public void setUseCookie(boolean useCookie) {
        this.useCookie = useCookie;
    }

    int getConnectTimeout() {
        return connectTimeout;
    }

    int getMaxRetryCount() {
        return maxRetryCount;
    }

    boolean isUseCookie() {
        return useCookie;
    }

    List<String[]> getHeaders() {
        return headers;
    }

    /**
     * The parameters as application/x-www-form-urlencoded text (UTF-8), "" when there are none.
     */
    private String encodeParams() {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] param : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(param[0], "UTF-8"));
                sb.append('=');
                sb.append(URLEncoder.encode(param[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * The address with the parameters added to its query string.
     */
    String getUriWithQuery() {
        String query = encodeParams();
        if (query.isEmpty()) {
            return uri;
        }
        int hash = uri.indexOf('#');
        String base = hash < 0 ? uri : uri.substring(0, hash);
        String fragment = hash < 0 ? "" : uri.substring(hash);
        String sep;
        if (base.indexOf('?') < 0) {
            sep = "?";
        } else if (base.endsWith("?") || base.endsWith("&")) {
            sep = "";
        } else {
            sep = "&";
        }
        return base + sep + query + fragment;
    }
}
