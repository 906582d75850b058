/*
 * Queues one song with Android's DownloadManager as soon as an instance is built. The constructor
 * calls downloadSong, which reads the SwitchUtils settings for allowed networks, notification
 * style and target folder, then enqueues the request. The file extension comes from
 * getFileNameWithEnd. Any exception while building or enqueueing only shows a failure toast.
 */
package com.melmetec.musicdownloader.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.welvivio.library.provider.SongInfo;
import com.melmetec.musicdownloader.R;

import java.io.File;

public class DownloadUtil {
    private DownloadManager downloadManager;
    private long downloadId;
    private SongInfo songInfo;

    private Context mContext;

    public DownloadUtil(Context context, SongInfo songInfo) {
        this.mContext = context;
        this.songInfo = songInfo;
        downloadSong(songInfo);
    }

    /**
     * 下载歌曲
     *
     * @param info
     */
    private void downloadSong(SongInfo info) {
        try {
            ToastUtils.showShort(mContext.getString(R.string.toast_start_download));
            /*创建下载任务,downloadUrl就是下载链接*/
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(info.getDownloadUrl()));
            /*指定下载网络*/
            if (SwitchUtils.isNetWorkDownload()) {
                // Mobile data is allowed only when the setting permits it; otherwise the download
                // waits for Wi-Fi and the user is told so.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            } else {
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                ToastUtils.showShort(mContext.getString(R.string.str_download_only_wifi));
            }
            request.setAllowedOverRoaming(false);

            // There are three outcomes. The notification is hidden when the setting is off. It is
            // VISIBLE, shown only while running, when the clean-after-download setting is on.
            // Otherwise it is VISIBLE_NOTIFY_COMPLETED, which stays after completion.
            if (SwitchUtils.isShowDownloadNoti()) {
                if (SwitchUtils.isCleanNotiAfterDownload()) {
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                } else {
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                }
            } else {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            }
            /*设置下载时通知栏的标题*/
            request.setTitle(info.getSongName());
            /*设置下载时通知栏的描述*/
            request.setDescription(mContext.getString(R.string.str_downloading));


            /*允许该记录在下载管理界面可见*/
            request.setVisibleInDownloadsUi(true);

            /*允许媒体扫描器扫描下载的文件*/
            request.allowScanningByMediaScanner();


            //告诉DownloadManager文件的下载地址
            File dir = new File(SwitchUtils.getDownloadPath());
            // Creates the folder if it is missing, before a file URI inside it is handed to
            // DownloadManager.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            request.setDestinationUri(Uri.fromFile(new File(SwitchUtils.getDownloadPath(),
                    getFileNameWithEnd(info.getDownloadUrl(), info.getSongName()))));
            // The service is looked up lazily. If it is unavailable, nothing is enqueued and no
            // toast reports it.
            if (downloadManager == null) {
                downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            }
            if (downloadManager != null) {
                downloadId = downloadManager.enqueue(request);
            }
        } catch (Exception e) {
            ToastUtils.showShort(mContext.getString(R.string.download_fail));
        }

    }

    /**
     * Appends an extension chosen by how the lowercased URL ends, trailing slash included. For
     * example, ".../OGG2/" gives name plus ".ogg" and ".../flac/" gives ".flac". Any other
     * non-empty URL gives ".mp3", and a null or empty URL returns the name unchanged.
     */
    public String getFileNameWithEnd(String downloadUrl, String fileName) {
        if (!TextUtils.isEmpty(downloadUrl)) {
            if (downloadUrl.toLowerCase().endsWith("mp3/")
                    || downloadUrl.toLowerCase().endsWith("mp31/")
                    || downloadUrl.toLowerCase().endsWith("mp32/")) {
                return fileName + ".mp3";
            } else if (downloadUrl.toLowerCase().endsWith("ogg/")
                    || downloadUrl.toLowerCase().endsWith("ogg1/")
                    || downloadUrl.toLowerCase().endsWith("ogg2/")) {
                return fileName + ".ogg";
            } else if (downloadUrl.toLowerCase().endsWith("flac/")) {
                return fileName + ".flac";
            }  else {
                return fileName + ".mp3";
            }
        }
        return fileName;
    }
}
