/*
 * Lists tracks for one named source, given by the "source_item_name" extra, in pages of 20, and
 * offers play, download and open-link actions through a MenuDialog. initView wires the refresh
 * layout and adapter, then starts the first search. startSearch requests the page at offset size -
 * 20, and setResultData replaces or appends rows and advances size. The size, mLoadMore and
 * mTotalNum fields are the paging state these steps share.
 */
package com.melmetec.musicdownloader.appui.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.welvivio.library.provider.SongInfo
import com.melmetec.musicdownloader.R
import com.melmetec.musicdownloader.appui.adapter.GenresDetailAdapter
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

class GenresItemDetailActivity : BaseActivity() {

    private var adapter: GenresDetailAdapter? = null
    // Cap on paging: load more stops once size reaches 200, so with 20 rows per page at most nine
    // requests are made (offsets 0 to 160).
    private var mTotalNum = 200
    // Set by each startSearch call and read later in the response callback to choose between
    // appending and replacing rows, so it reflects the request in flight.
    private var mLoadMore = false
    // One page past the next offset: the request offset is size - 20, and each non-empty page adds
    // 20, so 20 gives offset 0, then 40 gives offset 20.
    private var size = 20

    private var menuDialog: MenuDialog? = null

    private var sourceName: String? = null
    private var mEmptyView: EmptyView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initView, which uses sourceName for the title and the search.
        getIntentData()
        setContentView(R.layout.activity_song_detail)
        initView()
    }

    private fun initView() {
        detail_toolbar.setBackgroundResource(R.drawable.ic_home_bg)
        detail_toolbar.title = getTypeTitle()
        setSupportActionBar(detail_toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        this.detail_toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        val linearLayoutManager = LinearLayoutManager(this)
        detail_list.layoutManager = linearLayoutManager
        detail_list.setHasFixedSize(true)
        detail_list.overScrollMode = View.OVER_SCROLL_NEVER
        detail_refresh_view.setEnableRefresh(false)
        detail_refresh_view.setOnLoadMoreListener {
            startSearch(true)
        }
        WidgetUtils.setScreenNoMore(detail_refresh_view, detail_list)
        adapter = initAdapter()
        detail_list.adapter = adapter
        adapter?.let {
            it.setOnItemClickListener { adapter, _, position ->
                val data = adapter.data as MutableList<SongInfo>
                // Only rows with a non-blank songUrl go into the shared list, while the dialog
                // gets the tapped row from the unfiltered data, so position indexes the full list.
                val songInfoList: List<SongInfo> = data.filter { !it.songUrl.isNullOrBlank() }
                DataHolder.getInstance().setListData("song_info_list", songInfoList)
                val item = data[position]
                showMenuDialog(item, position)
            }
        }
        startSearch(false)
    }

    private fun showMenuDialog(item: SongInfo, position: Int) {
        val builder = MenuDialog.Builder(this)
        menuDialog?.run {
            menuDialog = null
        }
        menuDialog = builder.setTitle(item.songName)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setCCListener {
                    if (!BtnUtils.isClickAccepted()) return@setCCListener
                    if (!NetWorkUtils.isNetworkAvailable(this)) {
                        ToastUtils.showShort(getString(R.string.str_no_network))
                        cancelMenuDialog()
                        return@setCCListener
                    }
                    ActivityUtils.startUrl(this, item.description)
                    cancelMenuDialog()
                    report("genres_detail_cc_title", Bundle().apply { putString("jump_click", "yes") })
                    reportFb(this, "genres_detail_cc_click")

                }
                .setDownloadListener {
                    if (!BtnUtils.isClickAccepted()) return@setDownloadListener
                    if (!NetWorkUtils.isNetworkAvailable(this)) {
                        ToastUtils.showShort(getString(R.string.str_no_network))
                        cancelMenuDialog()
                        return@setDownloadListener
                    }
                    if (!item.downloadUrl.isBlank()) {
                        DownloadUtil(this, item)
                    } else {

                        ToastUtils.showShort(getString(R.string.download_fail))
                    }
                    cancelMenuDialog()
                    report("genres_detail_download", Bundle().apply { putString("download_click", "yes") })
                    reportFb(this, "genres_detail_download_click")
                }
                .setPlayListener {
                    if (!BtnUtils.isClickAccepted()) return@setPlayListener
                    if (!NetWorkUtils.isNetworkAvailable(this)) {
                        ToastUtils.showShort(getString(R.string.str_no_network))
                        cancelMenuDialog()
                        return@setPlayListener
                    }
                    // With network play switched off, playback needs Wi-Fi; on mobile data a toast
                    // is shown instead.
                    if (!SwitchUtils.isNetWorkPlay() && !NetWorkUtils.isWifiConnected(this)) {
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
                    report("genres_detail_play", Bundle().apply { putString("play_click", "yes") })
                    reportFb(this, "genres_detail_play_click")
                }.show()
    }

    private fun startAudioPlayerActivity(songInfo: SongInfo) {
        val intent = Intent(this, PlayerActivity::class.java)
        // The player receives only the song id; the list the row belongs to was put in DataHolder
        // by the row click.
        intent.putExtra("EXTRA_INDEX", songInfo.songId)
        intent.putExtra("source_from", "genres_detail_page")
        startActivity(intent)
    }

    private fun cancelMenuDialog() {
        if (menuDialog != null && menuDialog!!.isShowing) {
            menuDialog!!.dismiss()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only the stored intent is replaced; sourceName is not re-read, so the list keeps its
        // original source.
        setIntent(intent)
    }

    private fun getIntentData() {
        sourceName = intent?.getStringExtra("source_item_name")
    }

    private fun initAdapter(): GenresDetailAdapter {
        // Starts with no rows; the empty view is built here but attached only when a search comes
        // back empty or fails, and tapping it reruns a fresh search.
        val adapter = GenresDetailAdapter(null)
        val emptyView = EmptyView(this)
        emptyView.setOnClickListener {
            startSearch(false)
        }
        // Load more stays off until the first successful response enables it, so no page request
        // can start before the initial one returns.
        detail_refresh_view.setEnableLoadMore(false)
        emptyView.setEmptyBg(R.color.gray_f8f8)
        mEmptyView = emptyView
        return adapter
    }

    private fun getTypeTitle(): String? {
        return sourceName
    }

    private fun startSearch(isLoadMore: Boolean) {
        mLoadMore = isLoadMore
        if (isLoadMore) {
            // A load more with size at or past mTotalNum ends with the no-more-data footer and
            // sends no request.
            if (size >= mTotalNum) {
                detail_refresh_view.finishLoadMoreWithNoMoreData()
                return
            }
        } else {
            size = 20
        }
        // Arguments go as strings: page size "20", offset size - 20, and the lowercased
        // sourceName, which must be non-null or the !! throws; the last flag is true only for a
        // fresh search.
        HttpRequest.getInstance().getPopTracksForHome(
                this,
                "20",
                "",
                (size - 20).toString(),
                "",
                "",
                "",
                "",
                ExtensionUtils.getPlayAudioType(),
                "",
                sourceName!!.toLowerCase(),
                "",
                "",
                "",
                "",
                !mLoadMore,
                Consumer { response ->
                    ProgressDialogUtils.closeProgressDialog()
                    detail_refresh_view.finishLoadMore()
                    detail_refresh_view.setEnableLoadMore(true)
                    setResultData(response)
                },
                Consumer {
                    ProgressDialogUtils.closeProgressDialog()
                    detail_refresh_view.finishLoadMore()
                    // On failure, existing rows are kept; the no-network view and disabled load
                    // more apply only while the list is still empty.
                    if ((adapter?.data?.size ?: 0) == 0) {
                        mEmptyView?.showNoNetwork()
                        adapter?.setEmptyView(mEmptyView)
                        detail_refresh_view.setEnableLoadMore(false)
                    }
                })
    }

    private fun setResultData(res: TrackResponse?) {
        // Any other header code, or a null response, leaves the list and size untouched.
        if (res?.headers?.code == 0) {
            // An empty page shows the empty view and disables load more, whether it was the first
            // page or a later one.
            if ((res.results) == null || res.results!!.isEmpty()) {
                //显示“没有数据”
                mEmptyView?.showEmpty()
                adapter?.setEmptyView(mEmptyView)
                detail_refresh_view.setEnableLoadMore(false)
                return
            }
            if (mLoadMore) {
                adapter!!.addData(DataUtils.convertData(res.results))
            } else {
                adapter!!.setNewData(DataUtils.convertData(res.results))
            }
            // Advanced only after a page with rows, so a failed page is requested again at the
            // same offset by the next load more.
            size += 20
        }

    }

    override fun onDestroy() {
        // The dialog is dismissed before super.onDestroy() so it is not left showing over a
        // finishing activity.
        cancelMenuDialog()
        super.onDestroy()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
