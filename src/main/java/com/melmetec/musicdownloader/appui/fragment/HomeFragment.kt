/*
 * Builds the home screen: three ranked track lists fetched through HttpRequest, plus genre and
 * instrument rows built from local DataUtils data. requestData runs on first display, on
 * pull-to-refresh and on taps of either empty view. It fires three independent requests: 30
 * weekly-popular tracks become tags in the trending FlowView, and 9 monthly top downloads and 9
 * monthly top listens fill two horizontal PopDownloadAdapter rows. Tapping a track converts the
 * tapped adapter's data to SongInfo, stores it in DataHolder under "song_info_list", and opens a
 * MenuDialog whose open-page, download and play actions each check connectivity, close the dialog
 * and report an analytics event. The adapters, their empty views and the open dialog are the
 * fragment state those callbacks share.
 */
package com.melmetec.musicdownloader.appui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welvivio.library.provider.SongInfo
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.melmetec.musicdownloader.R
import com.melmetec.musicdownloader.appui.activity.BaseActivity
import com.melmetec.musicdownloader.appui.activity.GenresDetailActivity
import com.melmetec.musicdownloader.appui.activity.PlayerActivity
import com.melmetec.musicdownloader.appui.activity.SongsDetailActivity
import com.melmetec.musicdownloader.appui.adapter.GenresAdapter
import com.melmetec.musicdownloader.appui.dialog.MenuDialog
import com.melmetec.musicdownloader.base.GlideApp
import com.melmetec.musicdownloader.bean.model.TrackModel
import com.melmetec.musicdownloader.bean.model.TrendingSearchData
import com.melmetec.musicdownloader.bean.response.TrackResponse
import com.melmetec.musicdownloader.holder.DataHolder
import com.melmetec.musicdownloader.net.api.HttpRequest
import com.melmetec.musicdownloader.util.ActivityUtils
import com.melmetec.musicdownloader.util.BtnUtils
import com.melmetec.musicdownloader.util.DataUtils
import com.melmetec.musicdownloader.util.DownloadUtil
import com.melmetec.musicdownloader.util.ExtensionUtils
import com.melmetec.musicdownloader.util.MLog
import com.melmetec.musicdownloader.util.NetWorkUtils
import com.melmetec.musicdownloader.util.ProgressDialogUtils
import com.melmetec.musicdownloader.util.SwitchUtils
import com.melmetec.musicdownloader.util.ToastUtils
import com.melmetec.musicdownloader.widget.EmptyView
import com.melmetec.musicdownloader.widget.FlowView
import com.melmetec.musicdownloader.widget.NiceImageView
import com.melmetec.musicdownloader.widget.refresh.MdRefreshLayout

class HomeFragment : Fragment() {

    companion object {
        /**
         * Takes no arguments, so the fragment needs no Bundle setup before it is attached.
         */
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    /**
     * Backs the top-downloads row. It is null until initView creates it, so setDownloadData and
     * its empty-view helpers reach it only through null-safe calls.
     */
    private var downloadAdapter: PopDownloadAdapter? = null

    /**
     * Backs the top-listens row, with the same null-until-initView rule as downloadAdapter.
     */
    private var listenAdapter: PopDownloadAdapter? = null

    /**
     * Holds the menu from the most recent showMenuDialog call. cancelMenuDialog and onDestroy
     * dismiss it through this reference.
     */
    private var menuDialog: MenuDialog? = null

    /**
     * Offline or empty placeholder for the downloads row, handed to downloadAdapter only after a
     * failed or empty response. Tapping it reruns all three requests, not just the downloads one.
     */
    private var mEmptyView: EmptyView? = null

    /**
     * Placeholder for the listens row, with the same retry-all behaviour as mEmptyView.
     */
    private var mListenEmptyView: EmptyView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here because every lookup in initView uses requireView(), which throws before the
        // view exists.
        initView()
    }

    private fun initView() {
        // Only pull-to-refresh is used; nothing on this screen pages in more data.
        requireView().findViewById<MdRefreshLayout>(R.id.home_refresh_view)?.setEnableLoadMore(
            false
        )
        requireView().findViewById<MdRefreshLayout>(R.id.home_refresh_view)
            ?.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // A pull reruns all three requests. The spinner stops as soon as any one of
                    // them calls finishRefresh.
                    requestData()
                }
            })
        // The first load starts before either adapter exists. The data setters tolerate this
        // through their null-safe calls and null checks.
        requestData()

        requireView().findViewById<RecyclerView>(R.id.top_download_list_view).layoutManager =
            LinearLayoutManager(activity as Context).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
        requireView().findViewById<RecyclerView>(R.id.top_download_list_view).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.top_download_list_view).isFocusable = false
        // Starts with no items. setDownloadData supplies the list later through setNewData.
        downloadAdapter = PopDownloadAdapter(null)

        // activity!! throws if the fragment is detached. The same applies to every "activity as
        // ..." cast below.
        mEmptyView = EmptyView(activity!!)
        mEmptyView?.setOnClickListener { requestData() }
        requireView().findViewById<MdRefreshLayout>(R.id.home_refresh_view)?.setEnableLoadMore(
            false
        )
        mEmptyView?.setEmptyBg(R.color.gray_f8f8)

        // The same layout is inflated twice because one View can have only one parent, and the
        // header and footer each need their own.
        val viewHeader = LayoutInflater.from(activity as Context)
            .inflate(R.layout.pop_header_view, null)
        val viewFooter = LayoutInflater.from(activity as Context)
            .inflate(R.layout.pop_header_view, null)

        requireView().findViewById<LinearLayout>(R.id.ll_download_title).setOnClickListener {
            // Opens SongsDetailActivity with source_type 1 for the downloads title; the listens
            // title below passes 2.
            ActivityUtils.startIntent(activity, Bundle().apply {
                putInt("source_type", 1)
            }, SongsDetailActivity::class.java, false)
        }

        // Index -1 appends, and the HORIZONTAL orientation matches the row's LinearLayoutManager.
        downloadAdapter?.addHeaderView(viewHeader, -1, LinearLayout.HORIZONTAL)
        downloadAdapter?.addFooterView(viewFooter, -1, LinearLayout.HORIZONTAL)
        requireView().findViewById<RecyclerView>(R.id.top_download_list_view).adapter =
            downloadAdapter
        downloadAdapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // The tapped position indexes the converted list. This relies on convertData
                // returning one SongInfo per TrackModel in the same order. The whole list is
                // stored in DataHolder before the menu opens, so other screens can read it under
                // "song_info_list".
                val dataGet = DataUtils.convertData(adapter.data as MutableList<TrackModel>)
                DataHolder.getInstance().setListData("song_info_list", dataGet)
                val item = dataGet[position]
                showMenuDialog(item, position)
            }
        }

        listenAdapter = PopDownloadAdapter(null)

        mListenEmptyView = EmptyView(activity!!)
        mListenEmptyView?.setOnClickListener { requestData() }
        requireView().findViewById<MdRefreshLayout>(R.id.home_refresh_view)?.setEnableLoadMore(
            false
        )
        mListenEmptyView?.setEmptyBg(R.color.gray_f8f8)

        requireView().findViewById<RecyclerView>(R.id.top_listen_list_view).layoutManager =
            LinearLayoutManager(activity as Context).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
        requireView().findViewById<RecyclerView>(R.id.top_listen_list_view).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.top_listen_list_view).isFocusable = false;

        val headerListen = LayoutInflater.from(activity as Context)
            .inflate(R.layout.pop_header_view, null)
        val footerListen = LayoutInflater.from(activity as Context)
            .inflate(R.layout.pop_header_view, null)

        requireView().findViewById<LinearLayout>(R.id.ll_listen_title).setOnClickListener {
            ActivityUtils.startIntent(activity, Bundle().apply {
                putInt("source_type", 2)
            }, SongsDetailActivity::class.java, false)
        }

        listenAdapter?.addHeaderView(headerListen, -1, LinearLayout.HORIZONTAL)
        listenAdapter?.addFooterView(footerListen, -1, LinearLayout.HORIZONTAL)
        requireView().findViewById<RecyclerView>(R.id.top_listen_list_view).adapter = listenAdapter
        // Same flow as the downloads click handler, but it reads this row's data, so DataHolder
        // ends up holding the listens list.
        listenAdapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {
                val dataGet =
                    DataUtils.convertData(adapter.data as MutableList<TrackModel>)
                DataHolder.getInstance().setListData("song_info_list", dataGet)
                val item = dataGet[position]
                showMenuDialog(item, position)
            }
        }

        // These two rows use fixed local data, so they need no network and are not redrawn on
        // refresh.
        initGenres()
        initInstrument()
    }

    /**
     * Builds the instrument row like initGenres, with GenresAdapter over
     * DataUtils.getHome6Instrument(), and also makes the trending FlowView non-focusable.
     */
    private fun initInstrument() {
        requireView().findViewById<RecyclerView>(R.id.instrument_list_view).layoutManager =
            LinearLayoutManager(activity as Context).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
        requireView().findViewById<RecyclerView>(R.id.instrument_list_view).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.instrument_list_view).isFocusable = false;

        val viewHeader = LayoutInflater.from(activity as Context)
            .inflate(R.layout.pop_header_view, null)
        val viewFooter = LayoutInflater.from(activity as Context)
            .inflate(R.layout.pop_header_view, null)

        // Opens GenresDetailActivity with type_from "Instrument" and reports the tap. The
        // BaseActivity cast throws if the host activity is any other type.
        requireView().findViewById<LinearLayout>(R.id.ll_instrument_title).setOnClickListener {
            ActivityUtils.startIntent(activity, Bundle().apply {
                putString("type_from", "Instrument")
            }, GenresDetailActivity::class.java, false)
            (activity as BaseActivity).report("home_instrument_title", Bundle().apply {
                putString("jump_click", "yes")
            })
        }

        val adapter = GenresAdapter(DataUtils.getHome6Instrument())
        adapter.addHeaderView(viewHeader, -1, LinearLayout.HORIZONTAL)
        adapter.addFooterView(viewFooter, -1, LinearLayout.HORIZONTAL)
        requireView().findViewById<RecyclerView>(R.id.instrument_list_view).adapter = adapter

        requireView().findViewById<FlowView>(R.id.trending_view).isFocusable = false;
    }

    /**
     * Builds the genres row with GenresAdapter over DataUtils.getHome6Genes(). The title opens
     * GenresDetailActivity with type_from "Genres".
     */
    private fun initGenres() {
        requireView().findViewById<RecyclerView>(R.id.genres_list_view).layoutManager =
            LinearLayoutManager(activity as Context).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
        requireView().findViewById<RecyclerView>(R.id.genres_list_view).setHasFixedSize(true)

        val viewHeader = LayoutInflater.from(activity as Context)
            .inflate(R.layout.pop_header_view, null)
        val viewFooter = LayoutInflater.from(activity as Context)
            .inflate(R.layout.pop_header_view, null)

        requireView().findViewById<LinearLayout>(R.id.ll_genres_title).setOnClickListener {
            ActivityUtils.startIntent(activity, Bundle().apply {
                putString("type_from", "Genres")
            }, GenresDetailActivity::class.java, false)
            (activity as BaseActivity).report("home_genres_title", Bundle().apply {
                putString("jump_click", "yes")
            })
        }

        val adapter = GenresAdapter(DataUtils.getHome6Genes())
        adapter.addHeaderView(viewHeader, -1, LinearLayout.HORIZONTAL)
        adapter.addFooterView(viewFooter, -1, LinearLayout.HORIZONTAL)
        requireView().findViewById<RecyclerView>(R.id.genres_list_view).adapter = adapter
    }

    private fun requestData() {
        // When offline, no request is sent and the spinner stops. Content from an earlier load
        // stays on screen.
        if (!NetWorkUtils.isNetworkAvailable(activity as Context)) {
            ToastUtils.showShort(getString(R.string.str_no_network))
            finishRefresh()
            return
        }
        // 热门搜索
        HttpRequest.getInstance().getPopTracks(
            activity,
            "30",
            "popularity_week",
            "",
            "",
            "",
            "",
            "",
            ExtensionUtils.getPlayAudioType(),
            "",
            "",
            "",
            true,
            { response ->
                ProgressDialogUtils.closeProgressDialog()
                // Each of the three success callbacks closes the progress dialog and stops the
                // refresh spinner before binding its own section.
                finishRefresh()
                setSearchData(response)
            }
        ) { e ->
            ProgressDialogUtils.closeProgressDialog()
            finishRefresh()
            // Trending has no empty view of its own, so a trending failure shows the offline state
            // on the downloads row instead.
            showNoNet()
        }

        // 热门下载
        HttpRequest.getInstance().getPopTracks(
            activity,
            "9",
            "downloads_month",
            "",
            "",
            "",
            "",
            "",
            ExtensionUtils.getPlayAudioType(),
            "",
            "",
            "",
            true,
            { response ->
                ProgressDialogUtils.closeProgressDialog()
                finishRefresh()
                setDownloadData(response)
            }
        ) { e ->
            finishRefresh()
            ProgressDialogUtils.closeProgressDialog()
            showNoNet()
            // Only the downloads failure also shows a toast, on top of the offline state shown in
            // the downloads row.
            ToastUtils.showShort(R.string.str_no_network)
        }

        // 热门试听
        HttpRequest.getInstance().getPopTracks(
            activity,
            "9",
            "listens_month",
            "",
            "",
            "",
            "",
            "",
            ExtensionUtils.getPlayAudioType(),
            "",
            "",
            "",
            true,
            { response ->
                ProgressDialogUtils.closeProgressDialog()
                finishRefresh()
                setListenData(response)
            }
        ) { e ->
            ProgressDialogUtils.closeProgressDialog()
            finishRefresh()
            // A listens failure affects only the listens row.
            showListNoNet()
        }
    }

    private fun finishRefresh() {
        // Uses the nullable view, not requireView(), so a reply that arrives after the view is
        // destroyed does nothing instead of throwing.
        view?.findViewById<MdRefreshLayout>(R.id.home_refresh_view)?.finishRefresh()
    }

    private fun setDownloadData(trackResponse: TrackResponse) {
        // A null or empty results list counts as empty. On success the section is made visible,
        // but nothing here hides it again on a later empty reply.
        if (trackResponse.results != null && trackResponse.results!!.isNotEmpty()) {
            view?.findViewById<LinearLayout>(R.id.ll_top_download)?.visibility = View.VISIBLE
            // setNewData replaces the adapter's whole list, so a refresh never appends to the
            // previous results.
            downloadAdapter?.setNewData(trackResponse.results)
        } else {
            showEmpty()
        }
    }

    private fun showEmpty() {
        // The null checks cover replies that arrive before initView has built the adapter and its
        // empty view.
        if (mEmptyView != null && downloadAdapter != null) {
            mEmptyView?.showDefaultEmpty()
            // BaseQuickAdapter shows the empty view only while it has no items. After a successful
            // load, a later failure leaves the old tracks visible.
            downloadAdapter?.setEmptyView(mEmptyView)
        }
    }

    private fun showNoNet() {
        if (mEmptyView != null && downloadAdapter != null) {
            mEmptyView?.showNoNetwork()
            downloadAdapter?.setEmptyView(mEmptyView)
        }
    }

    private fun showListEmpty() {
        if (mListenEmptyView != null && listenAdapter != null) {
            mListenEmptyView?.showDefaultEmpty()
            listenAdapter?.setEmptyView(mListenEmptyView)
        }
    }

    private fun showListNoNet() {
        if (mListenEmptyView != null && listenAdapter != null) {
            mListenEmptyView?.showNoNetwork()
            listenAdapter?.setEmptyView(mListenEmptyView)
        }
    }

    private fun setListenData(trackResponse: TrackResponse) {
        if (trackResponse.results != null && trackResponse.results!!.isNotEmpty()) {
            view?.findViewById<LinearLayout>(R.id.ll_top_listen)?.visibility = View.VISIBLE
            listenAdapter?.setNewData(trackResponse.results)
        } else {
            showListEmpty()
        }
    }

    private fun setSearchData(trackResponse: TrackResponse) {
        if (trackResponse.results != null && trackResponse.results!!.isNotEmpty()) {
            // Each TrackModel becomes a tag: id is copied, name becomes the title and prourl
            // becomes the url. Three results produce three tags.
            view?.findViewById<LinearLayout>(R.id.ll_top_search)?.visibility = View.VISIBLE
            val trendingList = arrayListOf<TrendingSearchData>()
            trackResponse.results?.map {
                trendingList.add(TrendingSearchData().apply {
                    id = it.id
                    title = it.name
                    url = it.prourl
                })
            }
            val trendingView = view?.findViewById<FlowView>(R.id.trending_view)
            // Old tags are cleared before setData, so a refresh replaces the tags instead of
            // adding to them.
            trendingView?.clearShowData()
            trendingView?.setData(activity as Activity, trendingList)
            trendingView?.updateShowData(false)
        } else {
            // Unlike the two lists, trending has no empty state; the whole section is hidden
            // instead.
            view?.findViewById<LinearLayout>(R.id.ll_top_search)?.visibility = View.GONE
        }
    }

    /**
     * Binds each track as a name plus a Glide-loaded image from item.image, with a placeholder
     * shown until the load finishes. mContext comes from BaseQuickAdapter.
     */
    inner class PopDownloadAdapter(list: MutableList<TrackModel>?) :
        BaseQuickAdapter<TrackModel, BaseViewHolder>(R.layout.home_pop_item, list) {
        override fun convert(helper: BaseViewHolder, item: TrackModel?) {
            val imageView = helper.getView<NiceImageView>(R.id.iv_pop_icon)
            val textView = helper.getView<TextView>(R.id.tv_pop_name)
            // When item is null the holder's views are left as they were, so a recycled holder can
            // still show an earlier track.
            item?.let {
                MLog.d("name: " + it.name)
                MLog.d("image: " + it.image)
                textView.text = it.name
                GlideApp.with(mContext).load(it.image).placeholder(R.drawable.ic_dafault)
                    .into(imageView)
            }
        }
    }

    /**
     * Builds and shows a new menu for the tapped song. The dialog is cancelable by back press or
     * by tapping outside it.
     */
    private fun showMenuDialog(item: SongInfo, position: Int) {
        val builder =
            MenuDialog.Builder(activity as Context)
        if (menuDialog != null) {
            menuDialog = null
        }
        menuDialog = builder.setTitle(item.songName)
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .setCCListener(View.OnClickListener {
                // Taps that BtnUtils.isClickAccepted rejects are ignored entirely, with no toast
                // and no report.
                if (BtnUtils.isClickAccepted()) {
                    if (!NetWorkUtils.isNetworkAvailable(activity as Context)) {
                        ToastUtils.showShort(getString(R.string.str_no_network))
                        cancelMenuDialog()
                        return@OnClickListener
                    }
                    // Opens item.description as a URL through ActivityUtils.startUrl.
                    ActivityUtils.startUrl(activity as Context, item.description)
                    cancelMenuDialog()
                    (activity as BaseActivity).report("home_menu_cc", Bundle().apply {
                        putString("jump_click", "yes")
                    })
                    (activity as BaseActivity).reportFb(activity as Context, "home_menu_cc")
                }
            })
            .setDownloadListener(View.OnClickListener {
                if (BtnUtils.isClickAccepted()) {
                    if (!NetWorkUtils.isNetworkAvailable(activity as Context)) {
                        ToastUtils.showShort(getString(R.string.str_no_network))
                        cancelMenuDialog()
                        return@OnClickListener
                    }
                    // A blank downloadUrl only shows a toast. Either way the dialog closes and the
                    // download event is still reported.
                    if (item.downloadUrl.isNotBlank()) {
                        DownloadUtil(activity as Context, item)
                    } else {
                        ToastUtils.showShort(getString(R.string.download_fail))
                    }
                    cancelMenuDialog()
                    (activity as BaseActivity).report("home_menu_download", Bundle().apply {
                        putString("download_click", "yes")
                    })
                    (activity as BaseActivity).reportFb(activity as Context, "home_menu_download")
                }
            })
            .setPlayListener(View.OnClickListener {
                if (BtnUtils.isClickAccepted()) {
                    if (!NetWorkUtils.isNetworkAvailable(activity as Context)) {
                        ToastUtils.showShort(getString(R.string.str_no_network))
                        cancelMenuDialog()
                        return@OnClickListener
                    }
                    // When SwitchUtils.isNetWorkPlay() is false, playback also requires Wi-Fi; a
                    // connection that is not Wi-Fi is refused here.
                    if (!SwitchUtils.isNetWorkPlay()) {
                        if (!NetWorkUtils.isWifiConnected(activity as Context)) {
                            ToastUtils.showShort(getString(R.string.str_play_only_wifi))
                            cancelMenuDialog()
                            return@OnClickListener
                        }
                    }
                    // A blank songUrl shows a toast instead of opening the player. The play event
                    // is reported either way.
                    if (item.songUrl.isNotBlank()) {
                        startAudioPlayerActivity(item)
                    } else {
                        ToastUtils.showShort(getString(R.string.not_play))
                    }
                    cancelMenuDialog()
                    (activity as BaseActivity).report("home_menu_play", Bundle().apply {
                        putString("play_click", "yes")
                    })
                    (activity as BaseActivity).reportFb(activity as Context, "home_menu_play")
                }
            }).show()
    }

    private fun startAudioPlayerActivity(info: SongInfo) {
        val intent = Intent(activity as Context, PlayerActivity::class.java)
        // Passes songId, not the list position. The song list itself reaches the player side only
        // through DataHolder.
        intent.putExtra("EXTRA_INDEX", info.songId)
        intent.putExtra("source_from", "home_common_page")
        startActivity(intent)
    }

    // 取消弹窗
    private fun cancelMenuDialog() {
        // Dismisses only a dialog that is still showing, so it is harmless to call after the user
        // has already closed the menu.
        if (menuDialog != null && menuDialog!!.isShowing) {
            menuDialog?.dismiss()
        }
    }

    override fun onDestroy() {
        // Closes any open menu so it does not outlive the fragment.
        cancelMenuDialog()
        // the view is already gone by now, so it may be null here
        if (view?.findViewById<FlowView>(R.id.trending_view) != null) {
            view?.findViewById<FlowView>(R.id.trending_view)?.clearShowData()
        }
        super.onDestroy()
    }
}
