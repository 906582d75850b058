/*
 * Shows the results of an online song search for the keyword held by the hosting SearchActivity,
 * and offers per-song actions from a menu dialog. initViews builds the list, its adapter and the
 * empty view. initData then reads the keyword and calls startSearch, which issues one request and
 * fills the adapter or shows an empty or no-network state. Tapping a row stores the whole result
 * list in DataHolder and opens a MenuDialog whose three actions each pass a click throttle and a
 * network check before running. onDestroy drops any pending request and closes the dialog.
 */
package com.melmetec.musicdownloader.sildi

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welvivio.library.provider.SongInfo
import com.melmetec.musicdownloader.R
import com.melmetec.musicdownloader.appui.activity.PlayerActivity
import com.melmetec.musicdownloader.appui.activity.SearchActivity
import com.melmetec.musicdownloader.appui.dialog.MenuDialog
import com.melmetec.musicdownloader.appui.fragment.BaseFragment
import com.melmetec.musicdownloader.cons.Cons
import com.melmetec.musicdownloader.holder.DataHolder
import com.melmetec.musicdownloader.net.api.HttpRequest
import com.melmetec.musicdownloader.util.ActivityUtils
import com.melmetec.musicdownloader.util.BtnUtils
import com.melmetec.musicdownloader.util.DownloadUtil
import com.melmetec.musicdownloader.util.KeyBoradUtils
import com.melmetec.musicdownloader.util.NetWorkUtils
import com.melmetec.musicdownloader.util.SwitchUtils
import com.melmetec.musicdownloader.util.ToastUtils
import com.melmetec.musicdownloader.widget.EmptyView

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.net.URLEncoder

class ServerSiFragment : BaseFragment() {

    private var progress_bar: ProgressBar? = null
    private var si_search_list: RecyclerView? = null
    /**
     * Holds the single request in flight; startSearch replaces it and onDestroy disposes it, so a
     * late answer cannot touch views after destruction.
     */
    private var disposable: Disposable? = null
    private var adapter: SildiResultAdapter? = null
    private var mEmptyView: EmptyView? = null
    private var mLoadMore = false
    /**
     * Rebuilt on every row tap, so it refers only to the most recently shown dialog.
     */
    private var menuDialog: MenuDialog? = null

    override fun initViews(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.si_fragment, container, false)
        progress_bar = view.findViewById(R.id.progress_bar)
        si_search_list = view.findViewById(R.id.si_search_list)
        val layoutManager = LinearLayoutManager(requireContext())
        si_search_list?.layoutManager = layoutManager
        si_search_list?.setHasFixedSize(true)
        si_search_list?.overScrollMode = View.OVER_SCROLL_NEVER
        // initAdapter also creates mEmptyView, so it must run before the next line; with the order
        // swapped, setEmptyView would receive null.
        adapter = initAdapter()
        adapter?.setEmptyView(mEmptyView)
        si_search_list?.adapter = adapter
        //设置点击监听
        adapter?.setOnItemClickListener { adapter, view, position ->
            // The whole adapter list is stored, including entries with a blank songUrl, so the
            // position still refers to the same list that was stored.
            DataHolder.getInstance().setListData("song_info_list", adapter.data as MutableList<SongInfo>)
            // The position indexes adapter.data directly, the same list that was just stored.
            val songInfo = (adapter.data as MutableList<SongInfo>)[position]
            showMenuDialog(songInfo, position)
        }
        return view
    }

    override fun initData() {
        // The host must be a SearchActivity; this cast is outside any try, so any other host
        // throws here.
        val activity = activity as SearchActivity
        startSearch(false, activity.keyword)
    }

    private fun startAudioPlayerActivity(
        data :SongInfo,
        position: Int
    ){
        val intent = Intent(activity, PlayerActivity::class.java)
        // EXTRA_INDEX carries the song id, not the list position.
        intent.putExtra("EXTRA_INDEX",data.songId)
        //告诉播放器来自哪里 在线搜索或者 离线音乐、、、，根据位置播放不同列表
        intent.putExtra("source_from", "sildi_page")
        startActivity(intent)
    }

    private fun initAdapter(): SildiResultAdapter {
        val adapter = SildiResultAdapter(null)
        mEmptyView = activity?.let { EmptyView(it) }
        return adapter
    }

    /**
     * isLoadMore decides only whether the spinner replaces the list while waiting; an empty
     * keyword returns before any view or request changes.
     */
    fun startSearch(isLoadMore: Boolean, keyword: String) {
        // Any exception thrown while preparing the request, such as a failed cast of the host, is
        // caught and ignored, leaving the views as they were.
        try {
            if (TextUtils.isEmpty(keyword)) {
                return
            }
            if (!isLoadMore) {
                progress_bar?.visibility = View.VISIBLE
                si_search_list?.visibility = View.GONE
            }
            val input = (activity as SearchActivity).input
            input?.clearFocus()
            mLoadMore = isLoadMore
            KeyBoradUtils.hideSystemInputMethod(requireContext(), ((activity as SearchActivity).input));
            // The keyword is URL-encoded as UTF-8 so spaces and non-ASCII text survive in the
            // query, e.g. "a b" becomes "a+b". A request still pending is dropped, so only the
            // latest one answers.
            disposable?.dispose()
            disposable = HttpRequest.getInstance().getSildiData(
                activity,
                Cons.url("https://rilds.com/api/search?query=") + URLEncoder.encode(keyword, "UTF-8"),
                Consumer { data ->
                    if (data != null) {
                        // An empty result only switches the empty view to its empty state; rows
                        // from a previous search are not cleared here.
                        if (data.isEmpty()) {
                            mEmptyView?.showEmpty()
                            adapter?.emptyView = mEmptyView
                        } else {
                            //刷新数据
                            adapter?.setNewData(data)
                        }
                    }
                    // Reached for null, empty and non-empty results alike, so the list is always
                    // revealed once an answer arrives.
                    progress_bar?.visibility = View.GONE
                    si_search_list?.visibility = View.VISIBLE
                },
                Consumer<Throwable> {
                    progress_bar?.visibility = View.GONE
                    si_search_list?.visibility = View.VISIBLE
                    mEmptyView?.showNoNetwork()
                    adapter?.setEmptyView(mEmptyView)
                }
            )
        }catch (e: Exception){

        }
    }


    fun refreshData() {
        //1、页面显示了 直接刷新数据
        if (isFragmentVisible) {
            initData()
        } else { //2、页面没显示，设置强制加载，通知他 需要强制加载数据
            setForceLoad(true)
        }
    }

    //对话框显示
    private fun showMenuDialog(data: SongInfo, position: Int) {
        val builder = MenuDialog.Builder(requireContext())
        if (menuDialog != null) {
            menuDialog = null
        }
        // Each action checks the network first and closes the dialog on every exit path, whether
        // it ran or was refused.
        menuDialog = builder
            .setTitle(data.songName)
            .setCancelable(true)
            .setCanceledOnTouchOutside(true)
            .hideCC(true)
            .setCCListener(View.OnClickListener {
                // The action runs only when isClickAccepted() returns true.
                if (BtnUtils.isClickAccepted()) {
                    if (!NetWorkUtils.isNetworkAvailable(requireContext())) {
                        ToastUtils.showShort(getString(R.string.str_no_network))
                        cancelMenuDialog()
                        return@OnClickListener
                    }
                    // Opens the song's description value through ActivityUtils.startUrl.
                    ActivityUtils.startUrl(
                        activity,
                        data.description
                    )
                    cancelMenuDialog()
                }
            })
            .setDownloadListener(View.OnClickListener {
                if (BtnUtils.isClickAccepted()) {
                    if (!NetWorkUtils.isNetworkAvailable(requireContext())) {
                        ToastUtils.showShort(getString(R.string.str_no_network))
                        cancelMenuDialog()
                        return@OnClickListener
                    }
                    DownloadUtil(
                        activity,
                        data
                    )
                    cancelMenuDialog()
                }
            })
            .setPlayListener(View.OnClickListener {
                if (BtnUtils.isClickAccepted()) {
                    if (!NetWorkUtils.isNetworkAvailable(requireContext())) {
                        ToastUtils.showShort(getString(R.string.str_no_network))
                        cancelMenuDialog()
                        return@OnClickListener
                    }

                    // Playback over a non-Wi-Fi network is refused unless the network-play switch
                    // is on; for example, switch off on mobile data gives the Wi-Fi-only toast.
                    if (!SwitchUtils.isNetWorkPlay() && !NetWorkUtils.isWifiConnected(requireContext())) {
                        ToastUtils.showShort(getString(R.string.str_play_only_wifi))
                        cancelMenuDialog()
                        return@OnClickListener
                    }

                    // A row with a blank songUrl can be tapped, but it only produces the
                    // not-playable toast.
                    if (!TextUtils.isEmpty(data.songUrl)) {
                        startAudioPlayerActivity(data, position)
                    } else {
                        ToastUtils.showShort(getActivity()?.getString(R.string.not_play))
                    }
                    cancelMenuDialog()
                }
            })
            .show()
    }

    /**
     * Can be called when no dialog was ever built, and dismisses only one that is still showing.
     */
    private fun cancelMenuDialog() {
        if (menuDialog != null && menuDialog!!.isShowing) {
            menuDialog?.dismiss()
        }
    }

    /**
     * The request and dialog are released before super.onDestroy() so neither outlives the
     * fragment.
     */
    override fun onDestroy() {
        disposable?.dispose()
        cancelMenuDialog()
        super.onDestroy()
    }

    /**
     * Clears the adapter's own backing list in place and then redraws; before initViews the
     * adapter is null and nothing happens.
     */
    fun clearData() {
        if (adapter != null) {
            adapter?.data?.clear()
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {

        /**
         * Takes no arguments; the keyword is read from the host activity in initData.
         */
        fun newInstance(): ServerSiFragment {
            return ServerSiFragment()
        }
    }
}
