/*
 * Stand-in for the xUtils 3 library, which no registry serves here: the object x.http() returns,
 * whose requestSync does the GET on the calling thread with java.net.HttpURLConnection,
 * follows redirects (also between http and https), keeps cookies when the params ask for it,
 * retries a failed connection as many times as the params allow, and answers the body as a
 * String. Only the members the app calls.
 */
package org.xutils.http;

import org.xutils.ex.HttpException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class HttpManager {

    private static final int MAX_REDIRECTS = 5;

    private static final String UTF_8 = "UTF-8";

    /**
     * Cookies set by the servers, shared by every request that uses cookies.
     */
    private final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    public HttpManager() {
    }

    /**
     * Sends the request and answers the body of a 2xx answer. Only String.class is supported as
     * the result type. An answer outside 2xx throws HttpException with its status code; a failure
     * to connect or read is tried again up to the params' retry count, then thrown.
     */
    public <T> T requestSync(HttpMethod method, RequestParams params, Class<T> resultType) throws Throwable {
        if (resultType != String.class) {
            throw new IllegalArgumentException("Unsupported result type: " + resultType);
        }
        IOException failure = null;
        for (int attempt = 0; attempt <= params.getMaxRetryCount(); attempt++) {
            try {
                return resultType.cast(execute(method, params));
            } catch (MalformedURLException e) {
                throw e;
            } catch (IOException e) {
                failure = e;
            }
        }
        throw failure;
    }

    private String execute(HttpMethod method, RequestParams params) throws IOException, HttpException {
        String address = params.getUriWithQuery();
        for (int hop = 0; ; hop++) {
            URL url = new URL(address);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            try {
                conn.setInstanceFollowRedirects(false);
                conn.setConnectTimeout(params.getConnectTimeout());
                conn.setReadTimeout(params.getConnectTimeout());
                conn.setRequestMethod(method.name());
                for (String[] header : params.getHeaders()) {
                    conn.addRequestProperty(header[0], header[1]);
                }
                URI cookieUri = params.isUseCookie() ? toUri(url) : null;
                if (cookieUri != null) {
                    sendCookies(conn, cookieUri);
                }

                int code = conn.getResponseCode();
                if (cookieUri != null) {
                    cookies.put(cookieUri, conn.getHeaderFields());
                }
                String location = conn.getHeaderField("Location");
                if (isRedirect(code) && location != null && hop < MAX_REDIRECTS) {
                    address = new URL(url, location).toString();
                    continue;
                }
                if (code < 200 || code >= 300) {
                    closeQuietly(conn.getErrorStream());
                    throw new HttpException(code, "HTTP " + code + " " + conn.getResponseMessage() + ", URL: " + address);
                }
                return read(conn.getInputStream(), charsetOf(conn.getContentType()));
            } finally {
                conn.disconnect();
            }
        }
    }

    private void sendCookies(HttpURLConnection conn, URI uri) throws IOException {
        Map<String, List<String>> stored = cookies.get(uri, Collections.<String, List<String>>emptyMap());
        for (Map.Entry<String, List<String>> entry : stored.entrySet()) {
            if (entry.getValue().isEmpty()) {
                continue;
            }
            StringBuilder sb = new StringBuilder();
            for (String value : entry.getValue()) {
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(value);
            }
            conn.addRequestProperty(entry.getKey(), sb.toString());
        }
    }

    /**
     * Addresses that java.net.URI rejects are sent without cookies.
     */
    private static URI toUri(URL url) {
        try {
            return url.toURI();
        } catch (URISyntaxException e) {
            return null;
        }
    }

    private static boolean isRedirect(int code) {
        return code == HttpURLConnection.HTTP_MOVED_PERM
                || code == HttpURLConnection.HTTP_MOVED_TEMP
                || code == HttpURLConnection.HTTP_SEE_OTHER
                || code == 307
                || code == 308;
    }

    /**
     * The charset named in the Content-Type, else UTF-8.
     */
    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.regionMatches(true, 0, "charset=", 0, 8)) {
                    try {
                        return Charset.forName(p.substring(8).replace("\"", "").trim());
                    } catch (RuntimeException e) {
                        break;
                    }
                }
            }
        }
        return Charset.forName(UTF_8);
    }

    private static String read(InputStream in, Charset charset) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), charset);
        } finally {
            in.close();
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException ignored) {
            // nothing to do
        }
    }
}
