/*
 * Shows a paged ranking of tracks fetched through HttpRequest.getPopTracks, ordered by downloads
 * when the launching intent's source_type is 1 and by popularity otherwise. startSearch asks for
 * 20 rows at an offset derived from size, and setResultData either replaces or appends the adapter
 * data, depending on mLoadMore, before advancing size. Tapping a row stores the playable songs in
 * DataHolder and opens a MenuDialog with three actions: open the description URL, download, or
 * play. Each action checks the click guard and the network first, then dismisses the dialog and
 * reports an event. The menuDialog field lets cancelMenuDialog and onDestroy reach the dialog that
 * is showing.
 */
package com.melmetec.musicdownloader.appui.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.welvivio.library.provider.SongInfo
import com.melmetec.musicdownloader.R
import com.melmetec.musicdownloader.appui.adapter.SongsDetailAdapter
import com.melmetec.musicdownloader.appui.dialog.MenuDialog
import com.melmetec.musicdownloader.bean.response.TrackResponse
import com.melmetec.musicdownloader.holder.DataHolder
import com.melmetec.musicdownloader.net.api.HttpRequest
import com.melmetec.musicdownloader.util.ActivityUtils
import com.melmetec.musicdownloader.util.BtnUtils
import com.melmetec.musicdownloader.util.DataUtils
import com.melmetec.musicdownloader.util.DownloadUtil
import com.melmetec.musicdownloader.util.ExtensionUtils
import com.melmetec.musicdownloader.util.NetWorkUtils
import com.melmetec.musicdownloader.util.ProgressDialogUtils
import com.melmetec.musicdownloader.util.SwitchUtils
import com.melmetec.musicdownloader.util.ToastUtils
import com.melmetec.musicdownloader.util.WidgetUtils
import com.melmetec.musicdownloader.widget.EmptyView

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_song_detail.*

class SongsDetailActivity : BaseActivity() {
    // Stays -1 when the intent carries no source_type, and getType and getTypeTitle treat that the
    // same as any value other than 1.
    private var sourceType = -1
    private var adapter: SongsDetailAdapter? = null
    private var mEmptyView: EmptyView? = null
    // Records whether the request in flight is a load-more, so setResultData knows whether to
    // append or replace.
    private var mLoadMore = false
    // Equals the next request's offset plus 20: at 20 the request uses offset 0, and after one
    // successful page it becomes 40, so the next offset is 20.
    private var size = 20
    // Load-more stops once size reaches 200, which allows at most nine pages (offsets 0 to 160),
    // or 180 rows.
    private var mTotalNum = 200
    private var menuDialog: MenuDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getIntentData()
        setContentView(R.layout.activity_song_detail)
        initView()
    }

    private fun initView() {
        detail_toolbar.setBackgroundResource(R.drawable.ic_home_bg)
        detail_toolbar.title = getTypeTitle()
        setSupportActionBar(detail_toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        detail_toolbar.setNavigationOnClickListener { onBackPressed() }

        val layoutManager = LinearLayoutManager(this)
        detail_list.layoutManager = layoutManager
        detail_list.setHasFixedSize(true)
        detail_list.overScrollMode = View.OVER_SCROLL_NEVER
        // Pull-to-refresh is off, so pages only come from load-more; the first page is requested
        // at the end of initView.
        detail_refresh_view.setEnableRefresh(false)
        detail_refresh_view.setOnLoadMoreListener { startSearch(true) }
        WidgetUtils.setScreenNoMore(detail_refresh_view, detail_list)

        adapter = initAdapter()
        detail_list.adapter = adapter
        adapter!!.setOnItemClickListener { adapter, view, position ->
            DataHolder.getInstance().setListData("song_info_list", (adapter.data as MutableList<SongInfo>).filter { (it.songUrl != null && !it.songUrl.isBlank()) })
            showMenuDialog((adapter.data as MutableList<SongInfo>)[position], position)
        }
        startSearch(false)
    }

    private fun showMenuDialog(item: SongInfo, position: Int) {
        val menuBuilder = MenuDialog.Builder(this)
        if (null != menuDialog) {
            menuDialog = null
        }
        menuDialog = menuBuilder
                .setTitle(item.songName)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setCCListener {
                    // An action runs only when BtnUtils.isClickAccepted returns true; otherwise
                    // the tap is ignored and the dialog stays open.
                    if (BtnUtils.isClickAccepted()) {
                        if (!NetWorkUtils.isNetworkAvailable(this)) {
                            ToastUtils.showShort(getString(R.string.str_no_network))
                            cancelMenuDialog()
                            return@setCCListener
                        }
                        ActivityUtils.startUrl(this, item.description)
                        cancelMenuDialog()
                        val params = Bundle()
                        params.putString("jump_click", "yes")
                        report("song_detail_cc_title", params)
                        reportFb(this, "song_detail_cc_click")
                    }
                }
                .setDownloadListener {
                    if (BtnUtils.isClickAccepted()) {
                        if (!NetWorkUtils.isNetworkAvailable(this)) {
                            ToastUtils.showShort(getString(R.string.str_no_network))
                            cancelMenuDialog()
                            return@setDownloadListener
                        }
                        // A blank downloadUrl gives a failure toast instead of a download, but the
                        // dialog is dismissed and the event reported either way.
                        if (!item.downloadUrl.isBlank()) {
                            DownloadUtil(this, item)
                        } else {
                            ToastUtils.showShort(getString(R.string.download_fail))
                        }
                        cancelMenuDialog()
                        val params = Bundle()
                        params.putString("download_click", "yes")
                        report("song_detail_download", params)
                        reportFb(this, "song_detail_download_click")
                    }
                }
                .setPlayListener {
                    if (BtnUtils.isClickAccepted()) {
                        if (!NetWorkUtils.isNetworkAvailable(this)) {
                            ToastUtils.showShort(getString(R.string.str_no_network))
                            cancelMenuDialog()
                            return@setPlayListener
                        } else if (!SwitchUtils.isNetWorkPlay() && !NetWorkUtils.isWifiConnected(this)) {
                            ToastUtils.showShort(getString(R.string.str_play_only_wifi))
                            cancelMenuDialog()
                            return@setPlayListener
                        }
                        if (!item.songUrl.isBlank()) {
                            startAudioPlayerActivity(item)
                        } else {
                            ToastUtils.showShort(getString(R.string.not_play))
                        }
                        cancelMenuDialog()
                        val params = Bundle()
                        params.putString("play_click", "yes")
                        report("song_detail_play", params)
                        reportFb(this, "song_detail_play_click")
                    }
                }.show()
    }

    private fun startAudioPlayerActivity(info: SongInfo) {
        val intent = Intent(this@SongsDetailActivity, PlayerActivity::class.java)
        // The player receives the song's id under "EXTRA_INDEX", plus a tag naming this page as
        // the source.
        intent.putExtra("EXTRA_INDEX", info.songId)
        intent.putExtra("source_from", "song_detail_page")
        startActivity(intent)
    }

    private fun cancelMenuDialog() {
        // Checks both null and isShowing, so this can be called from every listener and from
        // onDestroy whether or not a dialog is up.
        if (menuDialog != null && menuDialog!!.isShowing) {
            menuDialog!!.dismiss()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // sourceType is read only in onCreate, so a new intent arriving here does not change the
        // list already shown.
        this.setIntent(intent)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is consumed here after going through onBackPressed.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    private fun getIntentData() {
        sourceType = intent.getIntExtra("source_type", -1)
    }

    private fun initAdapter(): SongsDetailAdapter {
        // The adapter starts with no data, and load-more stays off until a request succeeds; the
        // empty view is attached only after an empty or failed result, and tapping it reloads the
        // first page.
        val adapter = SongsDetailAdapter(null)
        mEmptyView = EmptyView(this)
        mEmptyView!!.setOnClickListener { startSearch(false) }
        detail_refresh_view.setEnableLoadMore(false)
        mEmptyView!!.setEmptyBg(R.color.gray_f8f8)
        return adapter
    }

    private fun getType(): String {
        return if (sourceType == 1) {
            "downloads_total"
        } else {
            "popularity_total"
        }
    }

    private fun getTypeTitle(): String {
        return if (sourceType == 1) {
            getString(R.string.home_top_download)
        } else {
            getString(R.string.home_top_listen)
        }
    }

    private fun startSearch(isLoadMore: Boolean) {
        mLoadMore = isLoadMore
        if (isLoadMore) { // 是否加载更多
            // Example: after nine successful pages size is 200, so a further load-more call just
            // marks the list as having no more data.
            if (size >= mTotalNum) {
                detail_refresh_view.finishLoadMoreWithNoMoreData()
                return
            }
        } else {
            // A fresh search restarts from offset 0; the new rows replace the old ones in
            // setResultData.
            size = 20
        }
        HttpRequest.getInstance().getPopTracks(this@SongsDetailActivity, 20.toString(), getType(), (size - 20).toString(), "", "", "", "", ExtensionUtils.getPlayAudioType(), "", "", "", !isLoadMore,
                Consumer { responseData ->
                    ProgressDialogUtils.closeProgressDialog()
                    detail_refresh_view.finishLoadMore()
                    // Load-more is enabled on any successful response, even one that setResultData
                    // then ignores.
                    detail_refresh_view.setEnableLoadMore(true)
                    setResultData(responseData)
                }, Consumer {
            ProgressDialogUtils.closeProgressDialog()
            detail_refresh_view.finishLoadMore()
            // A failure shows the no-network view only when nothing is listed; rows already loaded
            // stay when a load-more fails.
            if ((adapter?.data?.size ?: 0) == 0) {
                mEmptyView?.showNoNetwork()
                adapter?.emptyView = mEmptyView
                detail_refresh_view.setEnableLoadMore(false)
            }
        })
    }

    private fun setResultData(response: TrackResponse?) {
        // A response without headers, or with a non-zero code, leaves the list and size unchanged.
        if (response?.headers == null) return
        if (response.headers!!.code != 0) return
        if (response.results != null && response.results!!.isNotEmpty()) {
            if (mLoadMore) {
                adapter?.addData(DataUtils.convertData(response.results!!))
            } else {
                adapter?.setNewData(DataUtils.convertData(response.results!!))
            }
            // size only grows on a non-empty page, so a later request after an empty or failed one
            // asks for the same offset again.
            size += 20
        } else {
            // An empty page shows the empty view and turns load-more off, even when it arrives as
            // a load-more, where the rows already listed stay in the adapter.
            mEmptyView?.showEmpty()
            adapter?.emptyView = mEmptyView
            detail_refresh_view.setEnableLoadMore(false)
        }
    }

    override fun onDestroy() {
        // Dismisses any open menu before the activity goes away.
        cancelMenuDialog()
        super.onDestroy()
    }
}
