/*
 * Wraps outbound HTTP calls and local media queries behind one lazily created instance. Remote
 * calls build xUtils RequestParams inside an RxJava Observable.create block. They run
 * synchronously through doRequest or doRequestList, parse the body with Gson, and emit at most one
 * result before completing. Each public fetcher composes RxTransformer.observable2Main(),
 * subscribes the caller's onNext and onError, and returns the Disposable so the caller can cancel.
 * Local listing queries MediaStore for audio under the download path and attaches covers via
 * getArtwork, which falls back to getArtworkFromFile and getDefaultArtwork. getSildiData instead
 * scrapes an HTML playlist page with Jsoup.
 */
package com.melmetec.musicdownloader.net.api;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.welvivio.library.provider.SongInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melmetec.musicdownloader.R;
import com.melmetec.musicdownloader.bean.BaseResponse;
import com.melmetec.musicdownloader.bean.model.AuthModel;
import com.melmetec.musicdownloader.bean.model.DialogInfo;
import com.melmetec.musicdownloader.bean.response.TrackResponse;
import com.melmetec.musicdownloader.cons.Cons;
import com.melmetec.musicdownloader.rxjavafun.RxTransformer;
import com.melmetec.musicdownloader.util.FileUtils;
import com.melmetec.musicdownloader.util.MLog;
import com.melmetec.musicdownloader.util.NetWorkUtils;
import com.melmetec.musicdownloader.util.ProgressDialogUtils;
import com.melmetec.musicdownloader.util.SwitchUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Holds no per-request state beyond the singleton and Gson fields; each request method builds its
 * own RequestParams, so concurrent calls do not share parameters.
 */
public class HttpRequest {
    /**
     * The single shared instance handed out by getInstance; the constructor is private, so this is
     * the only way to obtain one.
     */
    private static HttpRequest mHttpRequest;
    private Gson gson;

    /**
     * The outer null check avoids taking the lock once the instance exists; the inner check inside
     * the lock handles two threads that both saw null before either created it.
     */
    public static HttpRequest getInstance() {
        if (mHttpRequest == null) {
            synchronized (HttpRequest.class) {
                if (mHttpRequest == null) {
                    mHttpRequest = new HttpRequest();
                }
            }
        }
        return mHttpRequest;
    }

    private HttpRequest() {
    }

    /**
     * Each entry of headerMap is added to params as a request header and also appended to sb in
     * k=v& form.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void addHeader(Context context, RequestParams params) {
        Map<String, String> headerMap = new HashMap<String, String>();
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : headerMap.entrySet()) {
            String k = entry.getKey();
            String v = entry.getValue();
            params.addHeader(k, v);
            sb.append(k);
            sb.append("=");
            sb.append(v);
            sb.append("&");
        }
    }

    /**
     * 设置请求参数
     *
     * @param context
     * @param params
     */
    private void setParams(Context context, RequestParams params) {
        // The value is in milliseconds, so a connection attempt gives up after 30 seconds.
        params.setConnectTimeout(30 * 1000); // 设置连接超时
        // Allows xUtils one retry of a failed request before the failure reaches the catch in
        // doRequest or doRequestList.
        params.setMaxRetryCount(1); // 最大重连次数
        params.setUseCookie(true);// 添加cookie信息
        // 添加头部信息
        addHeader(context, params);
    }

    /**
     * 请求数据，返回单个数据
     *
     * @param context
     * @param params
     * @param method
     * @param dataType 单个数据的数据类型
     * @return
     * @throws Exception
     */
    public <T> T doRequest(Context context, RequestParams params, HttpMethod method, Type dataType) throws Exception {
        // Delegates with entityType null and isParseA true, so the body is parsed purely by
        // dataType; callers pass a TypeToken type such as TrackResponse or AuthModel.
        return doRequest(context, params, method, null, dataType, true);
    }

    /**
     * 请求数据，entityType不为空时按entityType解析，否则按dataType解析
     *
     * @param context
     * @param params
     * @param method
     * @param entityType
     * @param dataType
     * @param isParseA
     * @return
     * @throws Exception
     */
    public <T> T doRequest(Context context, RequestParams params, HttpMethod method, Class<T> entityType, Type dataType, boolean isParseA) throws Exception {
        // Being offline only logs a warning; the request is still attempted, and an unreachable
        // host then surfaces as the empty-result exception below.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            //无法连接到服务器
            MLog.w(context.getString(R.string.str_no_network));
        }

        // Starts empty so that a failed request leaves it empty and leads to the network-error
        // exception rather than to parsing anything.
        String result = "";
        try {
            setParams(context, params);
            // Blocks the current thread until the whole body has been read as a String; the Rx
            // wrappers below call it from inside Observable.create.
            result = x.http().requestSync(method, params, String.class);
        } catch (Throwable e) {
            // Throwable is caught, so runtime failures as well as IO errors are logged with the
            // URI and then converted into the empty-result exception.
            MLog.w(params.getUri() + " : " + e.getMessage());
        }
        // A null or empty body, whether caused by a failure or by a blank server reply, is
        // reported as an Exception whose message carries the URI.
        if (TextUtils.isEmpty(result)) {
            throw new Exception("network error, URL :" + params.getUri());
        }
        try {
            BaseResponse baseResponse;
            Object object = null;

            // With entityType set, the body is read as that class and cast to BaseResponse; a
            // class that is not a BaseResponse throws ClassCastException, which the catch below
            // turns into a generic error.
            if (entityType != null) {
                baseResponse = (BaseResponse) getGson().fromJson(result, entityType);
            } else {
                baseResponse = getGson().fromJson(result, dataType);
            }

            // The second parse, which becomes the return value, only runs when the first one gave
            // a non-null result. A JSON body of null makes Gson return null, so this method can
            // return null and callers check for it.
            if (baseResponse != null) {
                if (entityType != null) {
                    object = getGson().fromJson(result, entityType);
                } else {
                    object = getGson().fromJson(result, dataType);
                }
            }
            // Unchecked cast to the caller's T; a type mismatch only fails later, where the caller
            // uses the value.
            return (T) object;
        } catch (Exception e) {
            // JSON syntax errors and cast failures are logged here and then rethrown as the same
            // generic network error as transport failures, so callers cannot tell them apart by
            // exception type.
            MLog.w("Json parse fail: " + e.toString());
        }
        throw new Exception("network error");
    }

    /**
     * Runs the same transport steps as doRequest, but parses the body directly as dataType with no
     * BaseResponse cast, so it suits payloads that are not BaseResponse subclasses.
     */
    public <T> T doRequestList(Context context, RequestParams params, HttpMethod method, Type dataType) throws Exception {
        if (!NetWorkUtils.isNetworkConnected(context)) {
            //无法连接到服务器
            MLog.w(context.getString(R.string.str_no_network));
        }

        String result = "";
        try {
            setParams(context, params);
            result = x.http().requestSync(method, params, String.class);
            // Logs the entire response body at warn level, together with the URI.
            MLog.w(params.getUri() + ": " + result);
        } catch (Throwable e) {
            MLog.w(params.getUri() + " : " + e.getMessage());
        }
        if (TextUtils.isEmpty(result)) {
            throw new Exception("network error, URL :" + params.getUri());
        }
        try {
            return getGson().fromJson(result, dataType);
        } catch (Exception e) {
            MLog.w("Json parse fail: " + e.toString());
        }
        throw new Exception("network error");
    }

    private Gson getGson() {
        // Returns the field when it is set, otherwise a new default Gson.
        return null == gson ? new Gson() : gson;
    }

    /**
     * Fetches Jamendo tracks with optional filters, first showing a loading dialog if
     * isShowLoading is true. A filter passed as null or an empty string is left out of the
     * request.
     */
    public Disposable getPopTracks(FragmentActivity activity, String limit, String order, String offset,
                                               String id, String name, String namesearch, String imagesize,
                                               String audioformat, String audiodlformat,
                                               String search, String shuffle, boolean isShowLoading,
                                               Consumer<TrackResponse> onNext,
                                               Consumer<Throwable> onError) {
        // The dialog is shown before the Observable is built, so it is already visible when the
        // request starts.
        if (isShowLoading) {
            ProgressDialogUtils.show(activity, activity.getResources().getString(R.string.toast_loading), false, null);
        }
        // The lambda runs on subscription; because doRequest is synchronous, the emitter sees at
        // most one TrackResponse followed by onComplete, or a single error.
        return Observable.create((ObservableEmitter<TrackResponse> emitter) -> {
            try {
                // Skips the network call entirely if the subscriber disposed before the block ran.
                if (!emitter.isDisposed()) {
                    // client_id and format are always sent; each optional filter is added only
                    // when non-empty. For example, limit "20" with order "" sends limit=20 and no
                    // order parameter.
                    RequestParams params = new RequestParams(Cons.url("https://api.jamendo.com/v3.0/tracks"));
                    params.addBodyParameter("client_id", Cons.APP.JD_CLIENT_ID);
                    params.addBodyParameter("format", "jsonpretty");
                    if (!TextUtils.isEmpty(id)) {
                        params.addBodyParameter("id", id);
                    }
                    if (!TextUtils.isEmpty(limit)) {
                        params.addBodyParameter("limit", limit);
                    }
                    if (!TextUtils.isEmpty(order)) {
                        params.addBodyParameter("order", order);
                    }
                    // type is sent on every call with the same fixed value, independent of the
                    // arguments.
                    params.addBodyParameter("type", "single albumtrack");
                    if (!TextUtils.isEmpty(offset)) {
                        params.addBodyParameter("offset", offset);
                    }
                    if (!TextUtils.isEmpty(name)) {
                        params.addBodyParameter("name", name);
                    }
                    if (!TextUtils.isEmpty(namesearch)) {
                        params.addBodyParameter("namesearch", namesearch);
                    }
                    if (!TextUtils.isEmpty(imagesize)) {
                        params.addBodyParameter("imagesize", imagesize);
                    }
                    if (!TextUtils.isEmpty(audioformat)) {
                        params.addBodyParameter("audioformat", audioformat);
                    }
                    if (!TextUtils.isEmpty(audiodlformat)) {
                        params.addBodyParameter("audiodlformat", audiodlformat);
                    }
                    if (!TextUtils.isEmpty(search)) {
                        params.addBodyParameter("search", search);
                    }
                    // The TypeToken captures TrackResponse, so doRequest parses by dataType with
                    // entityType null.
                    TrackResponse buffBeans = doRequest(activity, params, HttpMethod.GET, new TypeToken<TrackResponse>() {}.getType());
                    if (buffBeans != null) {
                        // A null parse result is skipped, so subscribers can get onComplete
                        // without any onNext.
                        emitter.onNext(buffBeans);
                    }
                    emitter.onComplete();
                }
            } catch (Exception e) {
                // tryOnError drops the error silently when the subscriber has already disposed,
                // instead of passing it to RxJava's global error handler.
                emitter.tryOnError(e);
            }

        }).compose(RxTransformer
                .observable2Main())
                .subscribe(onNext
                        , onError);
    }

    /**
     * Builds the same Jamendo track query as getPopTracks, with the same optional filters, but
     * shows no loading dialog whatever isShowLoading holds.
     */
    public Disposable getJdSongs(FragmentActivity activity, String limit, String order, String offset,
                                 String id, String name, String namesearch, String imagesize,
                                 String audioformat, String audiodlformat,
                                 String search, String shuffle, boolean isShowLoading,
                                 Consumer<TrackResponse> onNext,
                                 Consumer<Throwable> onError) {

        return Observable.create((ObservableEmitter<TrackResponse> emitter) -> {
            try {
                if (!emitter.isDisposed()) {
                    RequestParams params = new RequestParams(Cons.url("https://api.jamendo.com/v3.0/tracks"));
                    params.addBodyParameter("client_id", Cons.APP.JD_CLIENT_ID);
                    params.addBodyParameter("format", "jsonpretty");
                    if (!TextUtils.isEmpty(id)) {
                        params.addBodyParameter("id", id);
                    }
                    if (!TextUtils.isEmpty(limit)) {
                        params.addBodyParameter("limit", limit);
                    }
                    if (!TextUtils.isEmpty(order)) {
                        params.addBodyParameter("order", order);
                    }
                    params.addBodyParameter("type", "single albumtrack");
                    if (!TextUtils.isEmpty(offset)) {
                        params.addBodyParameter("offset", offset);
                    }
                    if (!TextUtils.isEmpty(name)) {
                        params.addBodyParameter("name", name);
                    }
                    if (!TextUtils.isEmpty(namesearch)) {
                        params.addBodyParameter("namesearch", namesearch);
                    }
                    if (!TextUtils.isEmpty(imagesize)) {
                        params.addBodyParameter("imagesize", imagesize);
                    }
                    if (!TextUtils.isEmpty(audioformat)) {
                        params.addBodyParameter("audioformat", audioformat);
                    }
                    if (!TextUtils.isEmpty(audiodlformat)) {
                        params.addBodyParameter("audiodlformat", audiodlformat);
                    }
                    if (!TextUtils.isEmpty(search)) {
                        params.addBodyParameter("search", search);
                    }
                    // Parsed and emitted exactly as in getPopTracks: an optional onNext, then
                    // onComplete, or tryOnError on failure.
                    TrackResponse buffBeans = doRequest(activity, params, HttpMethod.GET, new TypeToken<TrackResponse>() {}.getType());
                    if (buffBeans != null) {
                        emitter.onNext(buffBeans);
                    }
                    emitter.onComplete();
                }
            } catch (Exception e) {
                emitter.tryOnError(e);
            }

        }).compose(RxTransformer
                .observable2Main())
                .subscribe(onNext
                        , onError);
    }

    /**
     * Home-screen variant of the track query that also accepts tags, acousticelectric and
     * vocalinstrumental filters, each sent only when non-empty.
     */
    public Disposable getPopTracksForHome(FragmentActivity activity, String limit, String order, String offset,
                                          String id, String name, String namesearch, String imagesize,
                                          String audioformat, String audiodlformat, String tags, String acousticelectric,
                                          String vocalinstrumental, String search, String shuffle, boolean isShowLoading,
                                          Consumer<TrackResponse> onNext,
                                          Consumer<Throwable> onError) {
        if (isShowLoading) {
            ProgressDialogUtils.show(activity, activity.getResources().getString(R.string.toast_loading), false, null);
        }
        return Observable.create((ObservableEmitter<TrackResponse> emitter) -> {
            try {
                if (!emitter.isDisposed()) {
                    RequestParams params = new RequestParams(Cons.url("https://api.jamendo.com/v3.0/tracks"));
                    params.addBodyParameter("client_id", Cons.APP.JD_CLIENT_ID);
                    params.addBodyParameter("format", "jsonpretty");
                    if (!TextUtils.isEmpty(id)) {
                        params.addBodyParameter("id", id);
                    }
                    if (!TextUtils.isEmpty(limit)) {
                        params.addBodyParameter("limit", limit);
                    }
                    if (!TextUtils.isEmpty(order)) {
                        params.addBodyParameter("order", order);
                    }
                    // Here type is the two words joined by a literal plus sign.
                    params.addBodyParameter("type", "single+albumtrack");
                    if (!TextUtils.isEmpty(offset)) {
                        params.addBodyParameter("offset", offset);
                    }
                    if (!TextUtils.isEmpty(name)) {
                        params.addBodyParameter("name", name);
                    }
                    if (!TextUtils.isEmpty(namesearch)) {
                        params.addBodyParameter("namesearch", namesearch);
                    }
                    if (!TextUtils.isEmpty(imagesize)) {
                        params.addBodyParameter("imagesize", imagesize);
                    }
                    if (!TextUtils.isEmpty(audioformat)) {
                        params.addBodyParameter("audioformat", audioformat);
                    }
                    if (!TextUtils.isEmpty(audiodlformat)) {
                        params.addBodyParameter("audiodlformat", audiodlformat);
                    }
                    if (!TextUtils.isEmpty(tags)) {
                        params.addBodyParameter("tags", tags);
                    }
                    if (!TextUtils.isEmpty(acousticelectric)) {
                        params.addBodyParameter("acousticelectric", acousticelectric);
                    }
                    if (!TextUtils.isEmpty(vocalinstrumental)) {
                        params.addBodyParameter("vocalinstrumental", vocalinstrumental);
                    }
                    if (!TextUtils.isEmpty(search)) {
                        params.addBodyParameter("search", search);
                    }

                    // Same emit rules as the other track requests: a null result produces
                    // onComplete only.
                    TrackResponse buffBeans = doRequest(activity, params, HttpMethod.GET, new TypeToken<TrackResponse>() {}.getType());
                    if (buffBeans != null) {
                        emitter.onNext(buffBeans);
                    }
                    emitter.onComplete();
                }
            } catch (Exception e) {
                emitter.tryOnError(e);
            }

        }).compose(RxTransformer
                .observable2Main())
                .subscribe(onNext
                        , onError);
    }

    /**
     * Lists downloaded audio from MediaStore through the same Rx wrapper. There is no try/catch,
     * so Observable.create itself routes any exception thrown by querySongInfoInLocal to onError.
     */
    public Disposable getDownloadSongs(FragmentActivity activity, boolean isShowLoading,
                                       Consumer<List<SongInfo>> onNext,
                                       Consumer<Throwable> onError) {
        if (isShowLoading) {
            ProgressDialogUtils.show(activity, activity.getResources().getString(R.string.toast_loading), false, null);
        }

        return Observable.create((ObservableEmitter<List<SongInfo>> emitter) -> {
            if (!emitter.isDisposed()) {
                // querySongInfoInLocal always returns a list, empty when nothing matches, so an
                // empty download folder yields onNext with an empty list.
                List<SongInfo> buffBeans = querySongInfoInLocal(activity);
                if (buffBeans != null) {
                    emitter.onNext(buffBeans);
                }
                emitter.onComplete();
            }

        }).compose(RxTransformer
                .observable2Main())
                .subscribe(onNext
                        , onError);
    }

    /**
     * Builds one SongInfo per MediaStore audio row whose DATA path starts with the download path;
     * fields whose column value is empty keep SongInfo's own defaults.
     */
    public List<SongInfo> querySongInfoInLocal(Context context) {
        List<SongInfo> songList = new ArrayList<SongInfo>();
        ContentResolver resolver = context.getContentResolver();
        // notifyChange only informs ContentObservers of the media root; it does not scan files or
        // add new ones to MediaStore.
        resolver.notifyChange(Uri.parse("content://media"), null);

        String downloadPath = SwitchUtils.getDownloadPath();
        // The LIKE pattern is the download path plus %, a prefix match: with path /sdcard/Music/ a
        // row at /sdcard/Music/a.mp3 matches. A % or _ inside the path itself also acts as a
        // wildcard.
        String condition = MediaStore.Audio.Media.DATA
                + " like ?";
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, condition, new String[]{downloadPath + "%"}, null);
        // A null cursor returns the empty list, not null.
        if (cursor == null) {
            return songList;
        } else {
            // Column indexes are resolved once before the loop, because they are the same for
            // every row.
            int nameColumn_id = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int nameColumn_displayname = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
            int nameColumn_year = cursor.getColumnIndex(MediaStore.Audio.Media.YEAR);
            int nameColumn_data = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int nameColumn_duration = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            int nameColumn_dateadded = cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);
            int nameColumn_datemodiffied = cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED);
            int nameColumn_album_id = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
            int nameColumn_album = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
            int nameColumn_mimetype = cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
            int nameColumn_artist = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int nameColumn_size = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);

            while (cursor.moveToNext()) {
                SongInfo buff = new SongInfo();
                String tmpStr;
                String songId = cursor.getString(nameColumn_id);
                if (!TextUtils.isEmpty(songId)) {
                    buff.setSongId(songId);
                }
                tmpStr = cursor.getString(nameColumn_displayname);
                // The display name without its extension becomes the song name, while the full
                // display name is kept as the description; song.mp3 gives song and song.mp3.
                String songName = FileUtils.getNameWithoutExtension(tmpStr);
                if (!TextUtils.isEmpty(songName)) {
                    buff.setSongName(songName);
                }
                buff.setDescription(tmpStr);

                // Year, the added and modified dates, and size are read as long and stored as
                // decimal strings.
                buff.setYear(String.valueOf(cursor.getLong(nameColumn_year)));
                tmpStr = cursor.getString(nameColumn_data);
                // When DATA is empty, the song URL falls back to a content URI made from the row
                // id; id 42 gives the external audio content URI ending in /42.
                if (TextUtils.isEmpty(tmpStr)) {
                    Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    tmpStr = contentUri.buildUpon().appendPath(songId).build().toString();
                }
                if (!TextUtils.isEmpty(tmpStr)) {
                    buff.setSongUrl(tmpStr);
                }
                long duration = cursor.getLong(nameColumn_duration);
                // A zero or negative stored duration is recomputed by FileUtils from the path or
                // URI now held in tmpStr.
                if (duration <= 0) {
                    duration = FileUtils.getAudioFileDuration(tmpStr);
                }
                buff.setDuration(duration);
                buff.setPublishTime(String.valueOf(cursor.getLong(nameColumn_dateadded)));
                buff.setModifiedTime(String.valueOf(cursor.getLong(nameColumn_datemodiffied)));
                tmpStr = cursor.getString(nameColumn_album_id);
                // Artwork is looked up only when the row has an album id. Both ids go through
                // Long.parseLong, so they must be numeric. The full-size path is used without a
                // default fallback, so the cover stays unset when no art is found.
                if (!TextUtils.isEmpty(tmpStr)) {
                    buff.setAlbumId(tmpStr);
                    Bitmap curArtwork = getArtwork(context, Long.parseLong(songId), Long.parseLong(tmpStr), false, false);
                    if (null != curArtwork) {
                        buff.setSongCoverBitmap(curArtwork);
                    }
                }
                tmpStr = cursor.getString(nameColumn_album);
                if (!TextUtils.isEmpty(tmpStr)) {
                    buff.setAlbumName(tmpStr);
                }
                tmpStr = cursor.getString(nameColumn_mimetype);
                if (!TextUtils.isEmpty(tmpStr)) {
                    buff.setMimeType(tmpStr);
                }
                tmpStr = cursor.getString(nameColumn_artist);
                if (!TextUtils.isEmpty(tmpStr)) {
                    buff.setAlbumArtist(tmpStr);
                } else {
                    // Rows without an artist get the fixed label Unknown.
                    buff.setAlbumArtist("Unknown");
                }
                tmpStr = String.valueOf(cursor.getLong(nameColumn_size));
                buff.setSize(tmpStr);

                songList.add(buff);

            }
            // Closes the cursor after the last row so the provider's resources are released before
            // the list is returned.
            cursor.close();
            return songList;
        }
    }

    /**
     * A negative album id means the album art table cannot be used, so the song's own art is
     * tried, then the default. Otherwise the album art URI is decoded in two passes, sized for a
     * small (40) or large (600) target. A FileNotFoundException falls back to getArtworkFromFile.
     */
    public static Bitmap getArtwork(Context context, long song_id, long album_id, boolean allowdefall, boolean small) {
        if (album_id < 0) {
            // This is something that is not in the database, so get the album art directly
            // from the file.
            if (song_id >= 0) {
                // Passing -1 as the album id makes getArtworkFromFile read the per-song albumart
                // URI.
                Bitmap bm = getArtworkFromFile(context, song_id, -1);
                if (bm != null) {
                    return bm;
                }
            }
            if (allowdefall) {
                return getDefaultArtwork(context, small);
            }
            return null;
        }
        ContentResolver res = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), album_id);
        if (uri != null) {
            InputStream in = null;
            try {
                in = res.openInputStream(uri);
                BitmapFactory.Options options = new BitmapFactory.Options();

                //First decode with inJustDecodeBounds=true to check dimensions
                options.inSampleSize = 1;
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight and
                // allocates no bitmap, so the size can be measured first.
                BitmapFactory.decodeStream(in, null, options);

                // Small covers aim at about 40 pixels per side and full covers at about 600;
                // computeSampleSize turns the measured size into a downscale factor.
                if (small) {
                    options.inSampleSize = computeSampleSize(options, 40);
                } else {
                    options.inSampleSize = computeSampleSize(options, 600);
                }

                // Decode bitmap with inSampleSize set
                options.inJustDecodeBounds = false;
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // The stream read for the bounds is closed before the second one opens.
                try {
                    // The bounds pass consumed the stream, so it is closed and the URI reopened;
                    // decoding from the used stream would start where the first pass stopped.
                    in.close();
                } catch (Exception ex) {
                }
                in = res.openInputStream(uri);
                return BitmapFactory.decodeStream(in, null, options);
            } catch (FileNotFoundException ex) {
                // The album art thumbnail does not exist, so read it from the file.
                Bitmap bm = getArtworkFromFile(context, song_id, album_id);
                if (bm != null) {
                    // A decoded bitmap with no known config is copied to RGB_565; if that copy
                    // fails and allowdefall is true, the default art is returned instead.
                    if (bm.getConfig() == null) {
                        bm = bm.copy(Bitmap.Config.RGB_565, false);
                        if (bm == null && allowdefall) {
                            return getDefaultArtwork(context, small);
                        }
                    }
                } else if (allowdefall) {
                    // Without any file art, the default is used only when allowdefall is true;
                    // otherwise null is returned.
                    bm = getDefaultArtwork(context, small);
                }
                return bm;
            } finally {
                // Closes whichever stream is open last, covering the normal return and the
                // exception path alike.
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception ex) {
                }
            }
        }

        return null;
    }

    /**
     * Reads art through a file descriptor: a negative album id selects the per-song albumart URI,
     * otherwise the album art URI for albumid. It throws only when both ids are negative; every
     * other failure is swallowed and returns null.
     */
    private static Bitmap getArtworkFromFile(Context context, long songid, long albumid) {
        Bitmap bm = null;

        if (albumid < 0 && songid < 0)
            throw new IllegalArgumentException("Must specify an album or a song id");

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            FileDescriptor fd = null;
            ParcelFileDescriptor pfd;
            if (albumid < 0) {
                Uri uri = Uri.parse("content://media/external/audio/media/"
                        + songid + "/albumart");
                pfd = context
                        .getContentResolver()
                        .openFileDescriptor(uri, "r");
                if (pfd != null) {
                    fd = pfd.getFileDescriptor();
                }
            } else {
                Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumid);
                pfd = context
                        .getContentResolver()
                        .openFileDescriptor(uri, "r");
                if (pfd != null) {
                    fd = pfd.getFileDescriptor();
                }
            }

            //First decode with inJustDecodeBounds=true to check dimensions
            options.inSampleSize = 1;
            options.inJustDecodeBounds = true;
            // Bounds-only pass; the measured size is not used afterwards, because the sample size
            // is fixed on the next line.
            BitmapFactory.decodeFileDescriptor(fd, null, options);

            // BitmapFactory rounds a sample size down to a power of two, so 100 decodes at one
            // sixty-fourth of each side; a 1280 by 1280 image comes out 20 by 20.
            options.inSampleSize = 100;

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;   // 默认是Bitmap.Config.ARGB_8888
            bm = BitmapFactory.decodeFileDescriptor(fd, null, options);
            // Closes the descriptor once the second decode has finished.
            if (pfd != null) {
                pfd.close();
            }

        } catch (Exception e) {
        }
        return bm;
    }

    /**
     * Only the small variant returns the bundled default_art drawable, decoded as RGB_565 at two
     * bytes per pixel; the large variant returns null.
     */
    public static Bitmap getDefaultArtwork(Context context, boolean small) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        if (small) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.default_art, opts);
        }
        return null;

    }

    /**
     * Picks an integer downscale factor from the larger side's ratio to target, then lowers it by
     * one for each side that would fall below target. For 1200 by 900 at target 600, the
     * candidates are 2 and 1, giving 2. Width 1200/2 is 600, not below, but height 900/2 is 450,
     * so the result is 1.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int target) {
        int w = options.outWidth;
        int h = options.outHeight;
        int candidateW = w / target;
        int candidateH = h / target;
        int candidate = Math.max(candidateW, candidateH);

        // When both sides are smaller than target, both ratios are 0; that is raised to 1, meaning
        // no downscaling.
        if (candidate == 0) {
            return 1;
        }

        if (candidate > 1) {
            if ((w > target) && (w / candidate) < target) {
                candidate -= 1;
            }
        }

        // For 2000 by 1000 at target 600, the candidate is 3. Width 2000/3 is 666 and stays, but
        // height 1000/3 is 333, so the result is 2. Each side lowers the value at most once, and
        // the candidate > 1 guards keep it from dropping below 1.
        if (candidate > 1) {
            if ((h > target) && (h / candidate) < target) {
                candidate -= 1;
            }
        }

        return candidate;
    }

    /**
     * Scrapes an HTML page at url rather than calling a JSON API; each li under the playlist ul
     * becomes one SongInfo, and all of them are emitted together as one list.
     */
    public Disposable getSildiData(FragmentActivity activity, String url,
                                                Consumer<ArrayList<SongInfo>> onNext,
                                                Consumer<Throwable> onError) {

        return Observable.create((ObservableEmitter<ArrayList<SongInfo>> emitter) -> {
            try {
                if (!emitter.isDisposed()) {
                    RequestParams params = new RequestParams(url);
                    // The raw url is requested without setParams, so the 30-second connect
                    // timeout, retry count and cookie setting are not applied here.
                    String sliDataString = x.http().requestSync(HttpMethod.GET, params, String.class);
                    ArrayList<SongInfo> lists = new ArrayList<>();
                    // The attribute selector ul[class=playlist] compares the whole class
                    // attribute, so a list that carries extra classes is not selected.
                    Elements allBLockList = Jsoup.parse(sliDataString).select("ul[class=playlist]").select("li");

                    for (Element aBlock : allBLockList) {
                        SongInfo localItemBean = new SongInfo();
                        // Each field comes from a selector inside the li; a missing element gives
                        // an empty string from attr or text, not null.
                        String buffUrl = aBlock.select("a[class=playlist-play no-ajax]").attr("data-url");
                        String duration = aBlock.select("span[class=playlist-duration]").text();
                        String artistName = aBlock.select("span[class=playlist-name-artist]").select("a").text();
                        String songName = aBlock.select("span[class=playlist-name-title]").select("a").text();

                        // Random id from 100000 to 999999: Math.random() in [0,1) times 9 plus 1
                        // lies in [1,10), then times 100000 and truncated to int. Ids are not
                        // checked for repeats within the list.
                        localItemBean.setSongId(String.valueOf(((int)((Math.random() * 9 + 1) * 100000))));
                        localItemBean.setSongName(songName);
                        localItemBean.setArtist(artistName);
                        localItemBean.setAlbumArtist(artistName);
                        localItemBean.setTime(duration);
                        localItemBean.setSongUrl(buffUrl);
                        // The same data-url is used as both the play URL and the download URL.
                        localItemBean.setDownloadUrl(buffUrl);
                        lists.add(localItemBean);
                    }
                    emitter.onNext(lists);
                    emitter.onComplete();
                }
            } catch (Throwable e) {
                // Throwable is caught, so parse errors and network errors alike reach tryOnError.
                emitter.tryOnError(e);
            }

        }).compose(RxTransformer
                .observable2Main())
                .subscribe(onNext
                        , onError);
    }

    /**
     * Fetches DialogInfo from a fixed endpoint through doRequestList, so the body is parsed
     * straight into DialogInfo without the BaseResponse cast.
     */
    public Disposable getDialogInfo(FragmentActivity activity,
                                                Consumer<DialogInfo> onNext,
                                                Consumer<Throwable> onError) {

        return Observable.create((ObservableEmitter<DialogInfo> emitter) -> {
            try {
                if (!emitter.isDisposed()) {
                    RequestParams params = new RequestParams(Cons.url("http://203.0.113.10/judge/melmetec/"));

                    DialogInfo dialogInfo = doRequestList(activity, params, HttpMethod.GET, new TypeToken<DialogInfo>() {}.getType());
                    if (dialogInfo != null) {
                        emitter.onNext(dialogInfo);
                    }
                    emitter.onComplete();
                }
            } catch (Exception e) {
                emitter.tryOnError(e);
            }

        }).compose(RxTransformer
                .observable2Main())
                .subscribe(onNext
                        , onError);
    }

    /**
     * Sends authType as the hu_ysge parameter and parses the reply as AuthModel through doRequest,
     * so the same empty-body and parse errors apply.
     */
    public Disposable requestAuthInfo(FragmentActivity activity, String authType,
                                      Consumer<AuthModel> onNext,
                                      Consumer<Throwable> onError) {
        return Observable.create((ObservableEmitter<AuthModel> emitter) -> {
            try{
                if (!emitter.isDisposed()) {
                    RequestParams params = new RequestParams(Cons.url("http://203.0.113.10/room"));
                    params.addParameter("hu_ysge", authType);

                    AuthModel authModel = doRequest(activity, params, HttpMethod.GET, new TypeToken<AuthModel>() {}.getType());
                    if (authModel != null) {
                        emitter.onNext(authModel);
                    }
                    emitter.onComplete();
                }
            } catch (Exception e) {
                // Failures go through onError here. If the subscriber has already disposed, RxJava
                // hands such an error to its global error handler instead of dropping it.
                emitter.onError(e);
            }

        }).compose(RxTransformer
                .observable2Main())
                .subscribe(onNext
                        , onError);
    }


}
