/*
 * Shows audio search results for the keyword held by the host SearchActivity and lets the user
 * play, download or open each result from a menu dialog. A search first asks HttpRequest for auth
 * info and strips fixed prefixes from its id and content. Only then does doRealQuest sign the
 * audio.search query with an MD5 taken over the path, the parameters and the auth content. A
 * captcha reply opens ImageCodeDialog, whose OK button feeds startSearchWithSms with the same auth
 * values, and a flood-control reply restarts the search once with the retry flag set. Results
 * reach SearchResultAdapter through setNewData, while progress_bar and search_mp3_list swap
 * visibility around each request.
 */
package com.melmetec.musicdownloader.freemp3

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
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melmetec.musicdownloader.R
import com.melmetec.musicdownloader.appui.activity.PlayerActivity
import com.melmetec.musicdownloader.appui.activity.SearchActivity
import com.melmetec.musicdownloader.appui.dialog.ImageCodeDialog
import com.melmetec.musicdownloader.appui.dialog.MenuDialog
import com.melmetec.musicdownloader.appui.adapter.SearchResultAdapter
import com.melmetec.musicdownloader.appui.fragment.BaseFragment
import com.melmetec.musicdownloader.aquery.query.QueryNetwork
import com.melmetec.musicdownloader.bean.response.FreeMp3ErrorResponse
import com.melmetec.musicdownloader.bean.response.FreeMp3Response
import com.melmetec.musicdownloader.cons.Cons
import com.melmetec.musicdownloader.holder.DataHolder
import com.melmetec.musicdownloader.net.api.HttpRequest
import com.melmetec.musicdownloader.util.ActivityUtils
import com.melmetec.musicdownloader.util.BtnUtils
import com.melmetec.musicdownloader.util.DataUtils
import com.melmetec.musicdownloader.util.DownloadUtil
import com.melmetec.musicdownloader.util.KeyBoradUtils
import com.melmetec.musicdownloader.util.MD5
import com.melmetec.musicdownloader.util.MLog
import com.melmetec.musicdownloader.util.NetWorkUtils
import com.melmetec.musicdownloader.util.SwitchUtils
import com.melmetec.musicdownloader.util.ToastUtils
import com.melmetec.musicdownloader.util.WidgetUtils
import com.melmetec.musicdownloader.widget.EmptyView
import com.melmetec.musicdownloader.widget.refresh.MdRefreshLayout
import io.reactivex.disposables.Disposable

class MyMp3Fragment : BaseFragment() {
    var adapter: SearchResultAdapter? = null

    private var menuDialog: MenuDialog? = null
    private var mEmptyView: EmptyView? = null

    var progress_bar: ProgressBar? = null

    var search_mp3_list: RecyclerView? = null

    /**
     * Cleared after the first blank reply starts a fresh search, so a second blank reply shows the
     * no-network state instead of searching again.
     */
    private var isFirstRequest = true
    /**
     * Sent as the count parameter and also written into the signed string, so both must read the
     * same value; clearData resets it to 100.
     */
    private var count = 100

    private var gson: Gson? = null

    /**
     * Kept so startSearchWithSms can close the captcha dialog before sending and onDestroy can
     * cancel it.
     */
    private var smsDialog: ImageCodeDialog? = null

    private var aQuery: QueryNetwork? = null

    /**
     * Handle of the pending auth request; it is disposed before each new search and in onDestroy.
     */
    private var requestAuthInfo: Disposable? = null

    override fun initViews(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.free_mp3_fragment, container, false)
        initViews(root)
        return root
    }

    override fun initData() {
        // Searches with the keyword held by the host activity, with isRetry false, which asks for
        // auth type "102".
        startSearch((activity as SearchActivity).keyword, false)
    }

    private fun initViews(root: View) {
        aQuery = QueryNetwork(activity)
        gson = Gson()
        progress_bar = root.findViewById(R.id.progress_bar)

        val refreshLayout = root.findViewById<MdRefreshLayout>(R.id.search_refresh_mp3_view)
        search_mp3_list = root.findViewById(R.id.search_mp3_list)
        // Refresh and load-more stay off because each search replaces the whole list.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableLoadMore(false)

        WidgetUtils.setScreenNoMore(refreshLayout, search_mp3_list)
        val layoutManager = LinearLayoutManager(requireContext())
        search_mp3_list?.layoutManager = layoutManager
        search_mp3_list?.setHasFixedSize(true)
        search_mp3_list?.overScrollMode = View.OVER_SCROLL_NEVER
        // initAdapter fills mEmptyView as a side effect, so it must run before setEmptyView on the
        // next line.
        adapter = initAdapter()
        adapter!!.setEmptyView(mEmptyView)
        search_mp3_list?.adapter = adapter

        adapter!!.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            DataHolder.getInstance().setListData("song_info_list", adapter.data as MutableList<SongInfo>)
            val item = adapter.data[position] as SongInfo
            showMenuDialog(item, position)
        }
    }

    /**
     * 启动音频播放Activity
     *
     * @param index 音频索引
     * @param info  SongInfo
     */
    private fun startAudioPlayerActivity(info: SongInfo, index: Int) {
        val intent = Intent(activity, PlayerActivity::class.java)
        intent.putExtra("EXTRA_INDEX", info.songId)
        intent.putExtra("source_from", "free_mp3_page")
        startActivity(intent)
    }

    private fun initAdapter(): SearchResultAdapter {
        val adapter = SearchResultAdapter(null)
        val emptyView = EmptyView(requireActivity())
        // Looks up the refresh layout from the list's root view to keep load-more off; if
        // search_mp3_list is still null, the lookup and the call do nothing.
        val refresh_layout = search_mp3_list?.rootView?.findViewById<MdRefreshLayout>(R.id.search_refresh_mp3_view)
        refresh_layout?.setEnableLoadMore(false)
        mEmptyView = emptyView
        return adapter
    }

    /**
     * 显示更多操作的菜单Dialog
     */
    private fun showMenuDialog(item: SongInfo, position: Int) {
        val builder = MenuDialog.Builder(requireContext())
        // The old dialog reference is dropped, so cancelMenuDialog only ever closes the newest
        // dialog.
        if (null != menuDialog) menuDialog = null
        menuDialog = builder.setTitle(item.songName)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .hideCC(true)
                .setCCListener(View.OnClickListener {
                    // isClickAccepted gates each of the three actions; each one checks the network
                    // first and closes the menu on every path.
                    if (BtnUtils.isClickAccepted()) {
                        if (!NetWorkUtils.isNetworkAvailable(requireContext())) {
                            ToastUtils.showShort(getString(R.string.str_no_network))
                            cancelMenuDialog()
                            return@OnClickListener
                        }
                        ActivityUtils.startUrl(activity, item.description)
                        cancelMenuDialog()
                    }
                }).setDownloadListener(View.OnClickListener {
                    if (BtnUtils.isClickAccepted()) {
                        if (!NetWorkUtils.isNetworkAvailable(requireContext())) {
                            ToastUtils.showShort(getString(R.string.str_no_network))
                            cancelMenuDialog()
                            return@OnClickListener
                        }
                        DownloadUtil(activity, item)
                        cancelMenuDialog()
                    }
                }).setPlayListener(View.OnClickListener {
                    if (BtnUtils.isClickAccepted()) {
                        if (!NetWorkUtils.isNetworkAvailable(requireContext())) {
                            ToastUtils.showShort(getString(R.string.str_no_network))
                            cancelMenuDialog()
                            return@OnClickListener
                        }
                        // Playing needs either network play switched on in SwitchUtils or a Wi-Fi
                        // connection; on mobile data alone the user gets the Wi-Fi-only toast.
                        if (!SwitchUtils.isNetWorkPlay() && !NetWorkUtils.isWifiConnected(requireContext())) {
                            ToastUtils.showShort(getString(R.string.str_play_only_wifi))
                            cancelMenuDialog()
                            return@OnClickListener
                        }
                        // The player is opened only when songUrl is present; an empty URL gets the
                        // not-playable toast instead.
                        if (!TextUtils.isEmpty(item.songUrl)) {
                            startAudioPlayerActivity(item, position)
                        } else {
                            ToastUtils.showShort(activity?.getString(R.string.not_play))
                        }
                        MLog.d("item play url: " + item.songUrl)
                        cancelMenuDialog()
                    }
                }).show()
    }

    /**
     * 关闭更多菜单dialog
     */
    private fun cancelMenuDialog() {
        if (menuDialog != null && menuDialog!!.isShowing) {
            if (menuDialog != null) {
                menuDialog!!.dismiss()
            }
        }
    }

    /**
     * 开始搜索资源
     *
     * @param keyWord      搜索关键字
     */
    fun startSearch(keyWord: String?, isRetry: Boolean) {
        try {
            // An empty or null keyword sends no request and leaves the screen as it is.
            if (TextUtils.isEmpty(keyWord)) {
                return
            }
            (activity as SearchActivity).input?.clearFocus()
            KeyBoradUtils.hideSystemInputMethod(requireContext(), (activity as SearchActivity).input)
            progress_bar?.visibility = View.VISIBLE
            search_mp3_list?.visibility = View.GONE
            // A retry asks for auth type "101" and a first try for "102"; the string is passed to
            // requestAuthInfo as it is.
            val authType = if (isRetry) "101" else "102"
            // Both values stay empty unless the reply carries the expected prefixes, and if either
            // one is empty the search stops below.
            var auth_id = ""
            var auth_content = ""
            // A pending auth request is dropped, so only the latest search goes on.
            requestAuthInfo?.dispose()
            requestAuthInfo = HttpRequest.getInstance().requestAuthInfo(activity, authType, { authModel ->
                if (null != authModel && authModel.auth_id!!.isNotEmpty()) {
                    if (authModel.auth_id!!.startsWith("uiwsda")) {
                        auth_id = authModel.auth_id!!.replace("uiwsda", "")
                    }
                    if (authModel.auth_content!!.startsWith("wanshd")) {
                        auth_content = authModel.auth_content!!.replace("wanshd", "")
                    }
                    if (auth_id.isNotEmpty() && auth_content.isNotEmpty()) {
                        //真正请求
                        doRealQuest(keyWord, auth_id, auth_content, isRetry)
                        return@requestAuthInfo
                    }
                }
                // Reached when auth info is missing or lacks a prefix: the list comes back with
                // the default empty view and no search is sent.
                progress_bar?.visibility = View.GONE
                search_mp3_list?.visibility = View.VISIBLE
                mEmptyView?.showDefaultEmpty()
                view?.findViewById<MdRefreshLayout>(R.id.search_refresh_mp3_view)?.setEnableLoadMore(false)
            }, {
                // On an auth request error, the no-network view is shown only if the list is
                // empty, so earlier results stay visible.
                if (adapter?.data?.size ?: 0 == 0) {
                    mEmptyView?.showNoNetwork()
                    if (null != mEmptyView) {
                        adapter?.setEmptyView(mEmptyView)
                    }
                    view?.findViewById<MdRefreshLayout>(R.id.search_refresh_mp3_view)?.setEnableLoadMore(false)
                }
                progress_bar?.visibility = View.GONE
                search_mp3_list?.visibility = View.VISIBLE
            })
        } catch (e: Exception) {

        }
    }

    /**
     * 真正的请求搜索资源
     *
     * @param keyWord      搜索关键字
     */
    private fun doRealQuest(keyWord: String?, auth_id: String, auth_content: String, isRetry: Boolean) {
        val params: HashMap<String, String> = HashMap()
        params["count"] = count.toString()
        params["v"] = "5.93"
        params["q"] = keyWord.toString()
        params["access_token"] = auth_id
        // The signed string lists access_token, q, v and count in that order and then appends
        // auth_content with no separator. For example, q "abc" gives
        // "/method/audio.search?access_token=ID&q=abc&v=5.93&count=100" followed by the content.
        // Any change to the parameters must be made in both the map and this string.
        val sig = MD5.md5("/method/audio.search?access_token=$auth_id&q=$keyWord&v=5.93&count=${count}$auth_content")
        params["sig"] = sig
        // The endpoint goes through Cons.url before the GET; the callback receives the body as
        // content and any failure as e.
        aQuery?.setUrl(Cons.url("https://api.vk.com/method/audio.search"))?.get(params)?.response { content, e ->
            try {
                // The spinner is hidden first, so every branch below, the catch included, ends
                // with the list visible.
                progress_bar?.visibility = View.GONE
                search_mp3_list?.visibility = View.VISIBLE

                if (content.isNotBlank()) {
                    // The body is parsed as an error only when both markers appear; then error
                    // code 14 or the message "Captcha needed" opens the captcha dialog, and any
                    // other error shows the default empty view.
                    if (content.contains("Captcha needed") && content.contains("captcha_img")) {
                        val response: FreeMp3ErrorResponse? = gson?.fromJson(content, object : TypeToken<FreeMp3ErrorResponse?>() {}.type)
                        if (null != response) {
                            val error = response.error
                            error?.let { errorModel ->
                                if (errorModel.error_code == 14 || errorModel.error_msg == "Captcha needed") {//need image code
                                    val builder = ImageCodeDialog.Builder(activity)
                                    smsDialog = builder.setImgUrl(errorModel.captcha_img).setOkListener(View.OnClickListener {
                                        // builder.sms holds the text typed into the dialog; blank
                                        // input keeps the dialog open and shows a toast.
                                        val smsInfo = builder.sms
                                        if (smsInfo == null || smsInfo.isBlank()) {
                                            ToastUtils.showShort("Please input image code")
                                            return@OnClickListener
                                        }
                                        // The captcha request reuses this search's auth_id and
                                        // auth_content, so it is signed with the same values.
                                        startSearchWithSms(keyWord, errorModel.captcha_sid, smsInfo, auth_id, auth_content)
                                    }).show()
                                } else {
                                    mEmptyView?.showDefaultEmpty()
                                }
                            }
                        }
                        return@response
                    }
                    // Flood control restarts from the auth step with isRetry true; a second flood
                    // reply during the retry does not match here and falls through to normal
                    // parsing.
                    if (content.contains("Flood control") && !isRetry) {
                        // Rate limited: request new auth info and retry once
                        startSearch((activity as SearchActivity).keyword, true)
                        return@response
                    }
                    val response: FreeMp3Response? = gson?.fromJson(content, object : TypeToken<FreeMp3Response?>() {}.type)

                    val data = response?.response?.items
                    data?.let {
                        // Only a non-empty item list replaces the adapter data; a null or empty
                        // list falls through to the default empty view.
                        if (it.size>=1) {
                            adapter?.setNewData(DataUtils.convertMp3Data(it))
                            // When an error arrives with a non-empty body, the new data is kept
                            // but the no-network view is set as well.
                            if (null != e) {
                                mEmptyView?.showNoNetwork()
                                requireView().findViewById<MdRefreshLayout>(R.id.search_refresh_mp3_view)?.finishLoadMore()
                                requireView().findViewById<MdRefreshLayout>(R.id.search_refresh_mp3_view)?.setEnableLoadMore(false)
                            }
                            return@response
                        }
                    }
                    mEmptyView?.showDefaultEmpty()
                    requireView().findViewById<MdRefreshLayout>(R.id.search_refresh_mp3_view)?.setEnableLoadMore(false)
                } else {
                    // A blank body on the first request starts one more search from scratch; after
                    // that, blank bodies show the no-network state.
                    if (isFirstRequest) {
                        startSearch((activity as SearchActivity).keyword, false)
                        isFirstRequest = false
                    } else {
                        // The no-network view appears only when nothing is listed, so older
                        // results survive a later failure.
                        if (adapter?.data?.size ?: 0 == 0) {
                            mEmptyView?.showNoNetwork()
                            adapter?.setEmptyView(mEmptyView)
                            requireView().findViewById<MdRefreshLayout>(R.id.search_refresh_mp3_view)?.setEnableLoadMore(false)
                        }
                        requireView().findViewById<MdRefreshLayout>(R.id.search_refresh_mp3_view)?.finishLoadMore()
                    }
                }
            } catch (error: Exception) {
                progress_bar?.visibility = View.GONE
                search_mp3_list?.visibility = View.VISIBLE
            }

        }
    }

    /**
     * 开始带图像验证码的搜索资源
     *
     * @param keyWord      搜索关键字
     * @param captcha_sid  验证码sid
     * @param captcha_key  验证码输入的文字
     */
    fun startSearchWithSms(keyWord: String?, captcha_sid: String?, captcha_key: String?, auth_id: String, auth_content: String) {
        try {
            //先取消弹窗
            if (null != smsDialog && smsDialog!!.isShowing) {
                // The dialog is closed before the keyword check, so even an empty keyword
                // dismisses it.
                smsDialog!!.cancel()
            }
            if (TextUtils.isEmpty(keyWord)) {
                ToastUtils.showShort(getString(R.string.search_not_empty_tip))
                return
            }
            (activity as SearchActivity).input?.clearFocus()
            KeyBoradUtils.hideSystemInputMethod(requireContext(), (activity as SearchActivity).input)
            progress_bar?.visibility = View.VISIBLE
            search_mp3_list?.visibility = View.GONE
            val params: HashMap<String, String> = HashMap()
            params["count"] = count.toString()
            params["v"] = "5.93"
            params["q"] = keyWord.toString()
            params["captcha_key"] = captcha_key.toString()
            params["captcha_sid"] = captcha_sid.toString()
            params["access_token"] = auth_id
            // Signed the same way as doRealQuest, with captcha_key and captcha_sid inserted after
            // count and before auth_content; a null value becomes "null" both in the map and in
            // the template, so the two still match.
            val sig = MD5.md5("/method/audio.search?access_token=$auth_id&q=$keyWord&v=5.93&count=${count}&captcha_key=$captcha_key&captcha_sid=$captcha_sid$auth_content")
            params["sig"] = sig
            aQuery?.setUrl(Cons.url("https://api.vk.com/method/audio.search"))?.get(params)?.response { content, e ->
                try {
                    progress_bar?.visibility = View.GONE
                    search_mp3_list?.visibility = View.VISIBLE

                    // This reply is parsed straight as FreeMp3Response, with no captcha or
                    // flood-control check and no retry on a blank body.
                    if (content.isNotBlank()) {
                        val response: FreeMp3Response? = gson?.fromJson(content, object : TypeToken<FreeMp3Response?>() {}.type)
                        val data = response?.response?.items
                        data?.let {
                            if (it.size>=1) {
                                adapter?.setNewData(DataUtils.convertMp3Data(it))
                                if (null != e) {
                                    mEmptyView?.showNoNetwork()
                                    requireView().findViewById<MdRefreshLayout>(R.id.search_refresh_mp3_view)?.finishLoadMore()
                                    requireView().findViewById<MdRefreshLayout>(R.id.search_refresh_mp3_view)?.setEnableLoadMore(false)
                                }
                                return@response
                            }
                        }
                        mEmptyView?.showDefaultEmpty()
                        requireView().findViewById<MdRefreshLayout>(R.id.search_refresh_mp3_view)?.setEnableLoadMore(false)
                    } else {
                        // The no-network view appears only when the list is empty, and load-more
                        // is then switched off.
                        if (adapter?.data?.size ?: 0 == 0) {
                            mEmptyView?.showNoNetwork()
                            adapter?.setEmptyView(mEmptyView)
                            requireView().findViewById<MdRefreshLayout>(R.id.search_refresh_mp3_view)?.setEnableLoadMore(false)
                        }
                        requireView().findViewById<MdRefreshLayout>(R.id.search_refresh_mp3_view)?.finishLoadMore()
                    }
                } catch (error: Exception) {
                    progress_bar?.visibility = View.GONE
                    search_mp3_list?.visibility = View.VISIBLE
                }
            }
        } catch (e: Exception) {

        }
    }

    fun refreshData() {
        // A hidden fragment does not search now; it calls setForceLoad(true) on BaseFragment
        // instead.
        if (isFragmentVisible()) {
            initData()
        } else {
            setForceLoad(true)
        }
    }

    override fun onDestroy() {
        // Closes the menu, disposes any pending auth request and cancels the captcha dialog before
        // the base class is destroyed.
        cancelMenuDialog()
        requestAuthInfo?.dispose()
        smsDialog?.cancel()
        super.onDestroy()
    }

    fun clearData() {
        // Empties the adapter's list in place, notifies the adapter and resets count to 100.
        adapter?.data?.clear()
        adapter?.notifyDataSetChanged()
        count = 100
    }

    companion object {
        /**
         * Takes no arguments; the keyword comes from the host SearchActivity when initData runs.
         */
        fun newInstance(): MyMp3Fragment {
            return MyMp3Fragment()
        }
    }
}
