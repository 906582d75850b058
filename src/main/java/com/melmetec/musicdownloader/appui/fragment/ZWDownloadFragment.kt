/*
 * Shows the downloaded songs and a menu of actions for each one. onViewCreated sets up the
 * RecyclerView and adapter, then scanSongs asks HttpRequest for the downloaded songs and fills the
 * adapter sorted by name, or shows an EmptyView. Tapping a row opens DownloadMenuDialog, whose
 * delete, share, play and ringtone actions each run only when BtnUtils.isClickAccepted allows it.
 * A successful delete triggers a rescan. menuDialog is kept so it can be dismissed after an action
 * and in onDestroy.
 */
package com.melmetec.musicdownloader.appui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.welvivio.library.provider.SongInfo
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.melmetec.musicdownloader.R
import com.melmetec.musicdownloader.appui.activity.BaseActivity
import com.melmetec.musicdownloader.appui.activity.PlayerActivity
import com.melmetec.musicdownloader.appui.adapter.DownloadResultAdapter
import com.melmetec.musicdownloader.appui.dialog.DownloadMenuDialog
import com.melmetec.musicdownloader.holder.DataHolder
import com.melmetec.musicdownloader.net.api.HttpRequest
import com.melmetec.musicdownloader.util.AppUtils
import com.melmetec.musicdownloader.util.BtnUtils
import com.melmetec.musicdownloader.util.FileUtils
import com.melmetec.musicdownloader.util.ProgressDialogUtils
import com.melmetec.musicdownloader.util.SwitchUtils
import com.melmetec.musicdownloader.util.ToastUtils
import com.melmetec.musicdownloader.widget.EmptyView
import io.reactivex.functions.Consumer

/**
 * 已下载音乐界面
 */
class ZWDownloadFragment : Fragment() {

    /**
     * Created in initAdapter with null data and refilled by setNewData on each scan, so
     * adapter!!.data in the listeners is the last sorted result.
     */
    private var adapter: DownloadResultAdapter? = null
    /**
     * Created in initAdapter before the first scan, and attached as the adapter's empty view only
     * when a scan returns no songs or fails with no rows shown.
     */
    private var mEmptyView: EmptyView? = null
    /**
     * Holds the latest menu so cancelMenuDialog can close it after an action or when the fragment
     * is destroyed.
     */
    private var menuDialog: DownloadMenuDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_download, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Refresh passes true and the first load passes false; the flag goes to getDownloadSongs
        // as requestJustNow.
        requireView().findViewById<FloatingActionButton>(R.id.refresh_btn).setOnClickListener { scanSongs(true) }

        requireView().findViewById<RecyclerView>(R.id.download_list_view)?.apply {
            layoutManager = LinearLayoutManager(activity)
            setHasFixedSize(true)
        }
        // initAdapter also creates mEmptyView, so it has to run before scanSongs can use the empty
        // view.
        adapter = initAdapter()
        requireView().findViewById<RecyclerView>(R.id.download_list_view).adapter = adapter
        // 数据加载
        scanSongs(false)

        // position indexes the adapter's current data, which is the list after sorting.
        adapter?.setOnItemClickListener { _, _, position ->
            // 显示弹窗底栏
            showMenuDialog(adapter!!.data[position], position)
        }
    }


    /**
     * 查询下载的音乐
     */
    private fun scanSongs(requestJustNow: Boolean) {
        activity?.let {
            // The first Consumer receives the song list and the second is the error path; both
            // close the progress dialog first.
            HttpRequest.getInstance().getDownloadSongs(requireActivity(), requestJustNow, Consumer {
                ProgressDialogUtils.closeProgressDialog()
                // A null or empty result clears the adapter and shows the default empty view.
                if (it != null && it.size > 0) {
                    // 对列表进行排序
                    if (it.size > 1) {
                        // Sorts in place by songName, so names "b", "a" become "a", "b"; a single
                        // song needs no sort.
                        it.sortBy { it.songName }
                    }
                    adapter?.setNewData(it)
                } else {
                    mEmptyView?.showDefaultEmpty()
                    adapter?.setNewData(null)
                    adapter?.emptyView = mEmptyView
                }
            }, Consumer {
                ProgressDialogUtils.closeProgressDialog()
                // 若有网络错误，则提示：网络错误。
                val dataCount = adapter?.data?.size ?: 0
                if (dataCount == 0) {
                    mEmptyView?.showNoNetwork()
                    adapter?.emptyView = mEmptyView
                }
            })
        }
    }

    /**
     * 弹出删除、分享、播放、铃声菜单
     */
    private fun showMenuDialog(songInfo: SongInfo, position: Int) {
        val menuDialogBuilder = DownloadMenuDialog.Builder(activity)
        if (menuDialog != null) {
            menuDialog = null
        }
        // The title is the song name, and the menu closes on back or on a touch outside it.
        menuDialog = menuDialogBuilder
                .setTitle(songInfo.songName)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setDeleteListener {
                    // 删除
                    if (BtnUtils.isClickAccepted()) {
                        // Each menu action runs only when BtnUtils.isClickAccepted() returns
                        // true.
                        showDeleteMusicDialog(songInfo)
                        // The delete confirmation is a separate MaterialDialog, so closing the
                        // menu here leaves it open.
                        cancelMenuDialog()
                    }
                }
                .setShareListener {
                    if (BtnUtils.isClickAccepted()) {
                        AppUtils.shareMusic(activity, songInfo.songUrl)
                        cancelMenuDialog()
                        (activity as BaseActivity).report("download_menu", Bundle().apply {
                            putString("share_click", "yes")
                        })
                    }
                }
                .setPlayListener {
                    if (BtnUtils.isClickAccepted()) {
                        // 播放音乐
                        DataHolder.getInstance().setListData("song_info_list", adapter!!.data)
                        startAudioPlayer(songInfo)
                        cancelMenuDialog()
                        (activity as BaseActivity).report("download_menu", Bundle().apply {
                            putString("play_click", "yes")
                        })
                    }
                }
                .setRingtoneListener {
                    if (BtnUtils.isClickAccepted()) {
                        // 铃声
                        AppUtils.requestSetRingtone(activity, songInfo.songUrl)
                        cancelMenuDialog()
                        (activity as BaseActivity).report("download_menu", Bundle().apply {
                            putString("ringtone_click", "yes")
                        })
                    }
                }
                .show()
    }

    /**
     * 启动播放Activity
     */
    private fun startAudioPlayer(info: SongInfo) {
        val intent = Intent(requireActivity(), PlayerActivity::class.java)
        // EXTRA_INDEX carries the song's songId, not its row position in the list.
        intent.putExtra("EXTRA_INDEX", info.songId)
        intent.putExtra("source_from", "download_page")
        startActivity(intent)
    }

    /**
     * 删除歌曲
     */
    private fun showDeleteMusicDialog(info: SongInfo) {
        // With the switch off, the song is deleted at once without confirmation; the two paths
        // report different event keys.
        if (SwitchUtils.isShowDeleteTip()) {
            activity?.let {
                MaterialDialog(requireActivity()).apply {
                    title(text = getString(R.string.download_delete_song))
                    message(text = getString(R.string.download_delete_song_tip))
                    // Deletion and its report happen only on confirm; the negative button just
                    // closes the dialog.
                    positiveButton {
                        deleteMusic(info)
                        dismiss()
                        (activity as BaseActivity).report("download_menu", Bundle().apply {
                            putString("delete_click_dialog", "yes")
                        })
                    }
                    negativeButton {
                        dismiss()
                    }
                    show()
                }
            }
        } else {
            deleteMusic(info)
            (activity as BaseActivity).report("download_menu", Bundle().apply {
                putString("delete_click_no_dialog", "yes")
            })
        }
    }

    /**
     * 删除歌曲
     */
    private fun deleteMusic(info: SongInfo) {
        // A true result rescans and shows a toast; a false result and the error callback both show
        // the same delete-failed toast.
        FileUtils.deleteSingle(activity, info,
                Consumer { isSuccess ->
                    if (isSuccess) {
                        showDeleteSuccessTip()
                    } else {
                        ToastUtils.showShort(activity?.getString(R.string.error_delete_file_fail))
                    }
                }, Consumer {
            ToastUtils.showShort(activity?.getString(R.string.error_delete_file_fail))
        })
    }

    private fun showDeleteSuccessTip() {
        // Rescans with requestJustNow true so the deleted song drops out of the list.
        scanSongs(true)
        ToastUtils.showShort(activity?.getString(R.string.success_delete_file))
    }

    private fun initAdapter(): DownloadResultAdapter {
        val downloadAdapter = DownloadResultAdapter(null)
        // activity!! requires the fragment to be attached, which holds when this is called from
        // onViewCreated.
        mEmptyView = EmptyView(activity!!)
        mEmptyView?.setEmptyBg(R.color.white)
        return downloadAdapter
    }

    private fun cancelMenuDialog() {
        // Checks for null and dismisses only a showing dialog, so it can run after each action and
        // again in onDestroy.
        if (menuDialog != null) {
            if (menuDialog!!.isShowing) {
                menuDialog?.dismiss()
            }
        }
    }

    override fun onDestroy() {
        cancelMenuDialog()
        super.onDestroy()
    }

    companion object {
        /**
         * Takes no arguments and sets no Bundle; the fragment loads its data itself in
         * onViewCreated.
         */
        fun newInstance(): ZWDownloadFragment {
            return ZWDownloadFragment()
        }
    }
}
