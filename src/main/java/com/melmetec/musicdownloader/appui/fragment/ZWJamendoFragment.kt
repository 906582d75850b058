/*
 * Shows paged song search results for the keyword held by the hosting SearchActivity, 20 rows per
 * request through HttpRequest.getJdSongs, and offers a menu of actions for each row. startSearch
 * issues the request and records whether it is a fresh search or a load-more. setResultData then
 * either replaces or appends rows and advances size, which sets the offset of the next page.
 * Tapping a row stores the playable rows in DataHolder and opens a MenuDialog whose buttons open
 * the song's page, download it or start PlayerActivity. initViews must run before initData or any
 * search, because the lateinit views and the adapter are created there.
 */
package com.melmetec.musicdownloader.appui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.welvivio.library.provider.SongInfo
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.melmetec.musicdownloader.R
import com.melmetec.musicdownloader.appui.activity.BaseActivity
import com.melmetec.musicdownloader.appui.activity.PlayerActivity
import com.melmetec.musicdownloader.appui.activity.SearchActivity
import com.melmetec.musicdownloader.appui.adapter.SearchResultAdapter
import com.melmetec.musicdownloader.appui.dialog.MenuDialog
import com.melmetec.musicdownloader.bean.response.TrackResponse
import com.melmetec.musicdownloader.holder.DataHolder
import com.melmetec.musicdownloader.net.api.HttpRequest
import com.melmetec.musicdownloader.util.ActivityUtils
import com.melmetec.musicdownloader.util.BtnUtils
import com.melmetec.musicdownloader.util.DataUtils
import com.melmetec.musicdownloader.util.DownloadUtil
import com.melmetec.musicdownloader.util.ExtensionUtils
import com.melmetec.musicdownloader.util.KeyBoradUtils
import com.melmetec.musicdownloader.util.NetWorkUtils
import com.melmetec.musicdownloader.util.SwitchUtils
import com.melmetec.musicdownloader.util.ToastUtils
import com.melmetec.musicdownloader.util.WidgetUtils
import com.melmetec.musicdownloader.widget.EmptyView
import com.melmetec.musicdownloader.widget.refresh.MdRefreshLayout

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.ArrayList

/**
 * Expects its host to be both a SearchActivity and a BaseActivity, since getActivity() is cast to
 * each of these types when reading the keyword and when reporting events.
 */
class ZWJamendoFragment : BaseFragment() {

    private lateinit var search_list: RecyclerView
    private lateinit var progress_bar: ProgressBar
    /**
     * Built in initAdapter and reused for both the no-network state and the no-results state.
     */
    private var mEmptyView: EmptyView? = null

    private var menuDialog: MenuDialog? = null
    private var adapter: SearchResultAdapter? = null
    /**
     * End of the next page to request: it starts at 20, grows by 20 after each non-empty page, and
     * returns to 20 on a fresh search or clearData.
     */
    private var size = 20
    private var mLoadMore = false
    /**
     * Load-more stops once size reaches this value, so at most nine pages load (offsets 0 to 160,
     * 180 rows).
     */
    private var mTotalNum = 200
    /**
     * Holds the pending request so a new search or onDestroy can cancel it.
     */
    private var disposable: Disposable? = null

    companion object {
        fun newInstance(): ZWJamendoFragment {
            return ZWJamendoFragment()
        }
    }

    override fun initViews(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.fragment_jamendo, container, false)
        search_list = view.findViewById(R.id.search_list)
        val searchRefreshView = view.findViewById<MdRefreshLayout>(R.id.search_refresh_view)
        progress_bar = view.findViewById(R.id.progress_bar)
        search_list.layoutManager = LinearLayoutManager(requireContext())
        search_list.setHasFixedSize(true)
        search_list.overScrollMode = View.OVER_SCROLL_NEVER
        // Only load-more is active; it reuses the activity keyword and falls back to the trimmed
        // typed text when that keyword is empty.
        searchRefreshView.setEnableRefresh(false)
        searchRefreshView.setOnLoadMoreListener { refreshLayout: RefreshLayout? ->
            if (!TextUtils.isEmpty((getActivity() as SearchActivity).keyword)) {
                startSearch(true, (getActivity() as SearchActivity).keyword)
            } else {
                startSearch(true, (getActivity() as SearchActivity).input?.text.toString().trim())
            }
        }
        WidgetUtils.setScreenNoMore(searchRefreshView, search_list)
        adapter = initAdapter()
        search_list.adapter = adapter
        adapter?.setOnItemClickListener { clickedAdapter: BaseQuickAdapter<*, *>, _: View?, position: Int ->
            //保存需要播放的歌曲
            val list = clickedAdapter.data
            // Only rows with a non-blank songUrl are saved, so indexes in this list can differ
            // from the clicked position; the player is given songId instead.
            val savePlayList = ArrayList<Any>()
            for (s in list) {
                val info = s as SongInfo
                if (info.songUrl.isNotBlank()) {
                    savePlayList.add(s)
                }
            }
            DataHolder.getInstance().setListData("song_info_list", savePlayList)

            //显示弹窗
            val item = clickedAdapter.data[position] as SongInfo
            showMenuDialog(item, position)
        }
        return view
    }

    private fun startAudioPlayerActivity(info: SongInfo) {
        val intent = Intent(getActivity(), PlayerActivity::class.java)
        // The song is identified by songId rather than by list index, despite the extra's key.
        intent.putExtra("EXTRA_INDEX", info.songId)
        intent.putExtra("source_from", "search_page")
        startActivity(intent)
    }

    private fun initAdapter(): SearchResultAdapter {
        // Starts with no rows; they are filled in by setResultData.
        val adapter = SearchResultAdapter(null)
        mEmptyView = EmptyView(getActivity()!!)
        // Tapping the empty view retries a fresh search, using the same keyword fallback as
        // load-more.
        mEmptyView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!TextUtils.isEmpty((getActivity() as SearchActivity).keyword)) {
                    startSearch(false, (getActivity() as SearchActivity).keyword)
                } else {
                    startSearch(false, (getActivity() as SearchActivity).input?.text.toString().trim())
                }
            }
        })
        // Looked up from the inflated page, which is not yet the fragment's view here.
        val refreshLayout = search_list.rootView.findViewById<MdRefreshLayout>(R.id.search_refresh_view)
        // Load-more stays off until a successful response turns it on, so the user can't page
        // before the first results arrive.
        refreshLayout?.setEnableLoadMore(false)
        mEmptyView!!.setEmptyBg(R.color.gray_f8f8)
        return adapter
    }

    override fun initData() {
        // The first load uses only the activity keyword; an empty keyword makes startSearch return
        // without a request.
        startSearch(false, (getActivity() as SearchActivity).keyword)
    }

    /**
     * @Description 显示<MenuDialog>
     */
    private fun showMenuDialog(item: SongInfo, position: Int) {
        val builder = MenuDialog.Builder(requireContext())
        if (menuDialog != null) menuDialog = null
        // Each action first passes the fast-click check and the network check, then closes the
        // dialog and reports its event; a rejected tap reports nothing.
        menuDialog = builder.setTitle(item.songName)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setCCListener { v ->
                    //判断是否快速点击
                    if (BtnUtils.isClickAccepted()) {
                        //判断有无网络
                        if (!NetWorkUtils.isNetworkAvailable(requireContext())) {
                            ToastUtils.showShort(getString(R.string.str_no_network))
                            cancelMenuDialog()
                            return@setCCListener
                        }
                        // The item's description is what gets opened as the page address.
                        ActivityUtils.startUrl(getActivity(), item.description)
                        cancelMenuDialog()
                        val params = Bundle()
                        params.putString("jump_click", "yes")
                        (getActivity() as BaseActivity).report("search_cc_title", params)
                        (getActivity() as BaseActivity).reportFb(getActivity(), "search_cc_click")
                    }
                }
                .setDownloadListener { v ->
                    if (BtnUtils.isClickAccepted()) {
                        if (!NetWorkUtils.isNetworkAvailable(requireContext())) {
                            ToastUtils.showShort(getString(R.string.str_no_network))
                            cancelMenuDialog()
                            return@setDownloadListener
                        }
                        if (item.downloadUrl.isNotBlank()) {
                            // Constructing DownloadUtil is what starts the download for this item.
                            DownloadUtil(getActivity(), item)
                        } else {
                            ToastUtils.showShort(getActivity()?.getString(R.string.download_fail))
                        }
                        cancelMenuDialog()
                        val params = Bundle()
                        params.putString("download_click", "yes")
                        (getActivity() as BaseActivity).report("search_download", params)
                        (getActivity() as BaseActivity).reportFb(getActivity(), "search_download_click")
                    }
                }
                .setPlayListener { v ->
                    if (BtnUtils.isClickAccepted()) {
                        if (!NetWorkUtils.isNetworkAvailable(requireContext())) {
                            ToastUtils.showShort(getString(R.string.str_no_network))
                            cancelMenuDialog()
                            return@setPlayListener
                        }
                        // Without the network-play switch, playback is allowed only over Wi-Fi.
                        if (!SwitchUtils.isNetWorkPlay() && !NetWorkUtils.isWifiConnected(requireContext())) {
                            ToastUtils.showShort(getString(R.string.str_play_only_wifi))
                            cancelMenuDialog()
                            return@setPlayListener
                        }
                        if (item.songUrl.isNotBlank()) {
                            startAudioPlayerActivity(item)
                        } else {
                            ToastUtils.showShort(getActivity()?.getString(R.string.not_play))
                        }
                        cancelMenuDialog()
                        val params = Bundle()
                        params.putString("play_click", "yes")
                        (getActivity() as BaseActivity).report("search_play", params)
                        (getActivity() as BaseActivity).reportFb(getActivity(), "search_play_click")
                    }
                }
                .show()
    }

    /**
     * @Description 关闭弹窗
     */
    private fun cancelMenuDialog() {
        // Safe to call when no dialog has been built yet, or when it is already closed.
        if (menuDialog != null) {
            if (menuDialog!!.isShowing) {
                menuDialog?.dismiss()
            }
        }
    }

    private fun startSearch(isLoadMore: Boolean, keyword: String?) {
        // Exceptions raised while starting the request, for example by requireContext when the
        // fragment is detached, are discarded, so the call then does nothing.
        try {
            // Stored so setResultData can tell whether to append or replace. It holds the value
            // from the latest call, the only request left to answer.
            mLoadMore = isLoadMore
            KeyBoradUtils.hideSystemInputMethod(requireContext(), (getActivity() as SearchActivity).input)
            if (isLoadMore) {
                // With size at 200 the list is full, so the footer is set to its no-more-data
                // state and no request is sent.
                if (size >= mTotalNum) {
                    val refreshLayout = requireView().findViewById<MdRefreshLayout>(R.id.search_refresh_view)
                    refreshLayout?.finishLoadMoreWithNoMoreData()
                    return
                }
            } else {
                // size is reset before the empty-keyword check, so an empty fresh search still
                // rewinds paging to the first page.
                size = 20
                if (TextUtils.isEmpty(keyword)) return
                (getActivity() as SearchActivity).input?.clearFocus()
            }
            if (!isLoadMore) {
                // The spinner replaces the list only on fresh searches; load-more relies on the
                // refresh footer instead.
                progress_bar.visibility = View.VISIBLE
                search_list.visibility = View.GONE
            }

            // Page size 20 and offset size - 20, for example size 60 gives offset 40. A request
            // still pending is dropped, so only the latest one answers.
            disposable?.dispose()
            disposable = HttpRequest.getInstance().getJdSongs(getActivity(), 20.toString(), "",
        (size - 20).toString(), "",
                "", "",
                "", ExtensionUtils.getPlayAudioType(), "",
                keyword, "popularity_total", !isLoadMore, Consumer<TrackResponse> {
            // The success path runs for any response, including a failed code or empty results, so
            // the spinner is always cleared before setResultData decides what to show.
            progress_bar.visibility = View.GONE
            search_list.visibility = View.VISIBLE
            val refreshLayout = requireView().findViewById<MdRefreshLayout>(R.id.search_refresh_view)
            refreshLayout?.finishLoadMore()
            // Load-more is turned on here; setResultData may switch it off again when a page comes
            // back empty.
            refreshLayout?.setEnableLoadMore(true)
            setResultData(it)
                }, Consumer<Throwable> {
            progress_bar.visibility = View.GONE
            search_list.visibility = View.VISIBLE
            val refreshLayout = requireView().findViewById<MdRefreshLayout>(R.id.search_refresh_view)
            refreshLayout?.finishLoadMore()
            // Counts the rows already shown.
            val shownCount = adapter?.data?.size ?: 0
            // On error the rows already shown are kept, and the no-network view appears only when
            // the list is empty.
            if (shownCount == 0) {
                mEmptyView?.showNoNetwork()
                adapter?.setEmptyView(mEmptyView)
                refreshLayout?.setEnableLoadMore(false)
            }
        })
        } catch (e: Exception) {
        }
    }

    private fun setResultData(result: TrackResponse?) {
        // A null response, missing headers or a non-zero code leaves the list and size unchanged.
        if (result != null && result.headers != null && result.headers!!.code == 0) {
            if (null != result.results && result.results.isNotEmpty()) {
                if (mLoadMore) {
                    adapter?.addData(DataUtils.convertData(result.results))
                } else {
                    adapter?.setNewData(DataUtils.convertData(result.results))
                }
                // Advanced only when a page actually arrived. For example, after the first page
                // size goes from 20 to 40, so the next load-more asks for offset 20.
                size += 20
            } else {
                // An empty page also ends paging, even during load-more, because load-more is
                // switched off here.
                mEmptyView?.showEmpty()
                adapter?.setEmptyView(mEmptyView)
                val refreshLayout = requireView().findViewById<MdRefreshLayout>(R.id.search_refresh_view)
                refreshLayout?.setEnableLoadMore(false)
            }
        }
    }

    /**
     * @Description 重新刷新数据
     */
    fun refreshData() {
        // When hidden, it only sets the force-load flag instead of requesting now.
        if (isFragmentVisible()) {
            initData()
        } else {
            setForceLoad(true)
        }
    }

    override fun onDestroy() {
        // Cancels the pending request and closes the dialog before the base teardown, so no
        // callback touches views afterwards.
        disposable?.dispose()
        cancelMenuDialog()
        super.onDestroy()
    }

    fun clearData() {
        if (adapter != null) {
            if (adapter!!.data != null) {
                // Empties the adapter's own list in place, and the notify call then redraws the
                // list as empty.
                adapter!!.data.clear()
            }
            adapter!!.notifyDataSetChanged()
        }
        // With size back at 20, a following load-more requests offset 0 again.
        size = 20
    }
}
