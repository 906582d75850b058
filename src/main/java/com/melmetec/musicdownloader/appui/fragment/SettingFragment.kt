/*
 * Builds the settings screen: once the view exists, initView binds each switch, row and label to
 * values kept through SPUtils, and each user action reports an event name plus a one-entry Bundle
 * through the host BaseActivity's report method. Four switches store an int per key, which
 * btnCheck and getCheckValue turn into and from the checked state: 2 is on, 1 is off, and a stored
 * 0 is shown as on and rewritten as 2. The finish-download switch stores a Boolean instead. The
 * clear-cache and folder dialogs update their own labels after acting. All lookups go through
 * requireView(), so this setup has to run from onViewCreated or later.
 */
package com.melmetec.musicdownloader.appui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.files.folderChooser
import com.kyleduo.switchbutton.SwitchButton
import com.melmetec.musicdownloader.R
import com.melmetec.musicdownloader.appui.activity.BaseActivity
import com.melmetec.musicdownloader.appui.activity.PrivacyActivity
import com.melmetec.musicdownloader.util.ActivityUtils
import com.melmetec.musicdownloader.util.AppUtils
import com.melmetec.musicdownloader.util.BtnUtils
import com.melmetec.musicdownloader.util.CleanDataUtils
import com.melmetec.musicdownloader.util.SPUtils
import com.melmetec.musicdownloader.util.SwitchUtils

class SettingFragment : Fragment() {
    /**
     * Kept so the folder chooser callback can rewrite the shown path. It is assigned in initView,
     * so it is null before onViewCreated.
     */
    private var tvDownloadPath: TextView? = null
    private var tvPlayQuality: TextView? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView is called here rather than from onCreateView because every lookup it makes uses
        // requireView(), which throws until onCreateView has returned a view.
        initView()
    }

    private fun initView() {
        tvDownloadPath = view?.findViewById<TextView>(R.id.tv_download_path)
        tvPlayQuality = view?.findViewById<TextView>(R.id.tv_play_quality)

        // Each of these methods sets the switch's initial checked state before registering its
        // listener, so building the screen triggers no reports and writes nothing beyond the
        // 0-to-2 rewrite.
        dealNetworkPlayStatus()
        dealNetworkDownloadStatus()
        dealNotiFinishDownloadStatus()
        dealNotiShowStatus()
        dealDeleteTipStatus()
        // The path label is read once here; after that, only showFolderDialog changes it, by
        // writing the label directly.
        tvDownloadPath?.text = SwitchUtils.getDownloadPath()
        // The folder row gets a click listener only when AppUtils.isAbove29() returns false;
        // otherwise tapping the row does nothing from this code.
        if (!AppUtils.isAbove29()) {
            requireView().findViewById<LinearLayout>(R.id.ll_download_path).setOnClickListener(View.OnClickListener {
                // The action runs only when BtnUtils.isClickAccepted() returns true. The same
                // guard wraps every clickable row here.
                if (BtnUtils.isClickAccepted()) {
                    showFolderDialog()
                }
            })
        }
        requireView().findViewById<LinearLayout>(R.id.ll_rate_us).setOnClickListener(View.OnClickListener {
            if (BtnUtils.isClickAccepted()) {
                AppUtils.jumpGp(requireActivity())
                // Every handler casts the host to BaseActivity to call report, so this fragment
                // must sit in a BaseActivity subclass or the cast throws. The report is sent after
                // the action has started.
                val baseActivity = activity as BaseActivity
                val params = Bundle()
                params.putString("jump_gp", "run")
                baseActivity.report("set_rate_us", params)
            }
        })
        requireView().findViewById<LinearLayout>(R.id.ll_share).setOnClickListener(View.OnClickListener {
            if (BtnUtils.isClickAccepted()) {
                AppUtils.doShare(requireActivity())
                val baseActivity = activity as BaseActivity
                val params = Bundle()
                params.putString("share", "run")
                baseActivity.report("set_share", params)
            }
        })
        requireView().findViewById<LinearLayout>(R.id.ll_privacy).setOnClickListener(View.OnClickListener {
            if (BtnUtils.isClickAccepted()) {
                ActivityUtils.startIntent(requireActivity(), PrivacyActivity::class.java)
                val baseActivity = activity as BaseActivity
                val params = Bundle()
                params.putString("privacy_policy", "run")
                baseActivity.report("set_privacy", params)
            }
        })
        val view_version = requireView().findViewById<TextView>(R.id.tv_version)
        view_version.setText(" " + AppUtils.getAppVersionName(requireActivity()))

        // Any failure while measuring the cache is swallowed, leaving tv_cache_size with whatever
        // text the layout gave it.
        try {
            val totalCacheSize = CleanDataUtils.getTotalCacheSize(requireContext())
            val view_cache_size = requireView().findViewById<TextView>(R.id.tv_cache_size)
            view_cache_size.setText(totalCacheSize)
        } catch (e: Exception) {

        }

        requireView().findViewById<LinearLayout>(R.id.ll_clean_cache).setOnClickListener(View.OnClickListener {
            if (BtnUtils.isClickAccepted()) {
                showCleanCacheDialog()
            }
        })
    }

    /**
     * Uses the same int scheme as dealNetworkPlayStatus under status_delete_tip. A stored 0 checks
     * the switch and saves 2, and any other value goes through btnCheck. Each later toggle saves 2
     * or 1 and reports on or off under set_status_delete_tip.
     */
    private fun dealDeleteTipStatus() {
        val deleteTipStatus = SPUtils.getInstance().getIntKeyValue("status_delete_tip")
        if (deleteTipStatus == 0) {
            val sb_delete_tip = requireView().findViewById<SwitchButton>(R.id.sb_delete_tip)
            sb_delete_tip.isChecked = true
            SPUtils.getInstance().putIntKeyValue("status_delete_tip", 2)
        } else {
            val sb_delete_tip = requireView().findViewById<SwitchButton>(R.id.sb_delete_tip)
            sb_delete_tip.isChecked = btnCheck(deleteTipStatus)
        }
        requireView().findViewById<SwitchButton>(R.id.sb_delete_tip).setOnCheckedChangeListener { buttonView, isChecked ->
            val status = getCheckValue(isChecked)
            SPUtils.getInstance().putIntKeyValue("status_delete_tip", status)
            if (isChecked) {
                val baseActivity = activity as BaseActivity
                val params = Bundle()
                params.putString("status_delete_tip_status_switch", "on")
                baseActivity.report("set_status_delete_tip", params)
            } else {
                val baseActivity = activity as BaseActivity
                val params = Bundle()
                params.putString("status_delete_tip_status_switch", "off")
                baseActivity.report("set_status_delete_tip", params)
            }
        }
    }

    /**
     * Acts as the confirmation step before doCleanCache. Clearing and its report happen only from
     * the positive button; the negative button only dismisses.
     */
    private fun showCleanCacheDialog() {
        val materialDialog = MaterialDialog(requireContext())
        materialDialog.title(text = getString(R.string.set_clear_cache_title))
        materialDialog.message(text = getString(R.string.set_clear_cache_tip))
        materialDialog.positiveButton(null, null, {
            doCleanCache()
            materialDialog.dismiss()
            val baseActivity = activity as BaseActivity
            val params = Bundle()
            params.putString("clean_cache", "run")
            baseActivity.report("set_clear_cache", params)
        })
        materialDialog.negativeButton(null, null, {
            materialDialog.dismiss()
        })
        materialDialog.show()
    }

    /**
     * Clears through CleanDataUtils and then measures again, so the label shows what is left
     * rather than assuming zero. An exception from either call falls back to the literal 0.00KB.
     * The view must still exist when this runs, because requireView() throws otherwise.
     */
    fun doCleanCache() {
        try {
            CleanDataUtils.clearAllCache(context)
            val totalCacheSize = CleanDataUtils.getTotalCacheSize(context)
            val view_cache_size = requireView().findViewById<TextView>(R.id.tv_cache_size)
            view_cache_size.text = totalCacheSize
        } catch (e: Exception) {
            val view_cache_size = requireView().findViewById<TextView>(R.id.tv_cache_size)
            view_cache_size.text = "0.00KB"
        }
    }

    /**
     * Opens a folder picker that hides entries whose names start with a dot and lets the user
     * create folders labelled with setting_create_folder.
     */
    private fun showFolderDialog() {
        MaterialDialog(requireActivity()).show {
            folderChooser(
                    filter = { f ->
                        !f.name.startsWith(".", true)
                    },
                    allowFolderCreation = true,
                    folderCreationLabel = R.string.setting_create_folder
            ) { _, folder ->
                if (!TextUtils.isEmpty(folder.absolutePath)) {
                    // Storing the path, updating the label and reporting final_path happen
                    // together, so the preference and the screen agree. An empty absolute path
                    // skips all three.
                    SPUtils.getInstance().putStringKeyValue("download_path", folder.absolutePath)
                    tvDownloadPath!!.text = folder.absolutePath
                    val baseActivity = activity as BaseActivity
                    val params = Bundle()
                    params.putString("final_path", folder.absolutePath)
                    baseActivity.report("set_download_path", params)

                }
            }
            // Both buttons are given null callbacks, so the chosen folder is handled only in the
            // folderChooser lambda above.
            negativeButton(android.R.string.cancel, null, null)
            positiveButton(android.R.string.ok, null, null)
        }
    }

    /**
     * Follows the same int scheme under status_noti_show: a stored 0 checks the switch and saves
     * 2, and a toggle saves 2 or 1 and reports notification_show_status_switch under
     * set_notification_show.
     */
    private fun dealNotiShowStatus() {
        val notiShowStatus = SPUtils.getInstance().getIntKeyValue("status_noti_show")
        if (notiShowStatus == 0) {
            val sb_noti_show = requireView().findViewById<SwitchButton>(R.id.sb_noti_show)
            sb_noti_show.isChecked = true
            SPUtils.getInstance().putIntKeyValue("status_noti_show", 2)
        } else {
            val sb_noti_show = requireView().findViewById<SwitchButton>(R.id.sb_noti_show)
            sb_noti_show.isChecked = btnCheck(notiShowStatus)
        }
        requireView().findViewById<SwitchButton>(R.id.sb_noti_show).setOnCheckedChangeListener { buttonView, isChecked ->
            val status = getCheckValue(isChecked)
            SPUtils.getInstance().putIntKeyValue("status_noti_show", status)
            if (isChecked) {
                val baseActivity = activity as BaseActivity
                //通知栏显示-打开
                val params = Bundle()
                params.putString("notification_show_status_switch", "on")
                baseActivity.report("set_notification_show", params)
            } else {
                val baseActivity = activity as BaseActivity
                val params = Bundle()
                params.putString("notification_show_status_switch", "off")
                baseActivity.report("set_notification_show", params)
            }
        }
    }

    /**
     * This switch is stored as a plain Boolean under status_download_finish_clean_noti, so it has
     * no 0 state and no first-display rewrite; whatever getBooleanKeyValue returns is shown
     * unchanged.
     */
    private fun dealNotiFinishDownloadStatus() {

        val finishDownloadClean = SPUtils.getInstance().getBooleanKeyValue("status_download_finish_clean_noti")
        val sb_noti_clean = requireView().findViewById<SwitchButton>(R.id.sb_noti_clean)
        sb_noti_clean.isChecked = finishDownloadClean

        requireView().findViewById<SwitchButton>(R.id.sb_noti_clean).setOnCheckedChangeListener { buttonView, isChecked ->
            SPUtils.getInstance().putBooleanKeyValue("status_download_finish_clean_noti", isChecked)
            if (isChecked) {
                val baseActivity = activity as BaseActivity
                val params = Bundle()
                params.putString("finish_download_status_switch", "on")
                baseActivity.report("set_notification_finish_download", params)
            } else {
                val baseActivity = activity as BaseActivity
                val params = Bundle()
                params.putString("finish_download_status_switch", "off")
                baseActivity.report("set_notification_finish_download", params)
            }
        }
    }

    /**
     * Worked case: a stored 0 shows the switch on and saves 2, a stored 1 shows it off, and a
     * stored 2 shows it on. Toggling it off then saves 1 and reports play_status_switch=off under
     * set_network_play.
     */
    private fun dealNetworkPlayStatus() {
        val playStatus = SPUtils.getInstance().getIntKeyValue("status_network_play")
        if (playStatus == 0) {
            val view_net_play = requireView().findViewById<SwitchButton>(R.id.sb_net_play)
            view_net_play.isChecked = true
            SPUtils.getInstance().putIntKeyValue("status_network_play", 2)
        } else {
            val view_net_play = requireView().findViewById<SwitchButton>(R.id.sb_net_play)
            view_net_play.isChecked = btnCheck(playStatus)
        }
        requireView().findViewById<SwitchButton>(R.id.sb_net_play).setOnCheckedChangeListener { buttonView, isChecked ->
            val status = getCheckValue(isChecked)
            SPUtils.getInstance().putIntKeyValue("status_network_play", status)
            if (isChecked) {
                val baseActivity = activity as BaseActivity
                //网络播放-打开
                val params = Bundle()
                params.putString("play_status_switch", "on")
                baseActivity.report("set_network_play", params)
            } else {
                val baseActivity = activity as BaseActivity
                //网络播放-关闭
                val params = Bundle()
                params.putString("play_status_switch", "off")
                baseActivity.report("set_network_play", params)
            }
        }
    }

    /**
     * Same scheme as dealNetworkPlayStatus, under status_network_download, reporting
     * download_status_switch as on or off under set_network_download.
     */
    private fun dealNetworkDownloadStatus() {
        val downloadStatus = SPUtils.getInstance().getIntKeyValue("status_network_download")
        if (downloadStatus == 0) {
            val view_net_download = requireView().findViewById<SwitchButton>(R.id.sb_net_download)
            view_net_download.isChecked = true
            SPUtils.getInstance().putIntKeyValue("status_network_download", 2)
        } else {
            val view_net_download = requireView().findViewById<SwitchButton>(R.id.sb_net_download)
            view_net_download.isChecked = btnCheck(downloadStatus)
        }
        requireView().findViewById<SwitchButton>(R.id.sb_net_download).setOnCheckedChangeListener { buttonView, isChecked ->
            val status = getCheckValue(isChecked)
            SPUtils.getInstance().putIntKeyValue("status_network_download", status)
            if (isChecked) {
                val baseActivity = activity as BaseActivity
                //网络下载-打开
                val params = Bundle()
                params.putString("download_status_switch", "on")
                baseActivity.report("set_network_download", params)
            } else {
                val baseActivity = activity as BaseActivity
                //网络下载-关闭
                val params = Bundle()
                params.putString("download_status_switch", "off")
                baseActivity.report("set_network_download", params)
            }
        }
    }

    /**
     * Maps a stored status to a checked state. Only 2 gives true; 1 and every other value,
     * including 0 or any unknown number, give false. The deal methods handle 0 before calling
     * this.
     */
    private fun btnCheck(value: Int): Boolean {
        if (value == 1) {
            return false
        }
        return value == 2
    }

    /**
     * Reverses btnCheck for the values it writes: checked gives 2 and unchecked gives 1. A toggle
     * therefore never stores 0, and the first-display rewrite cannot happen again after a user
     * change.
     */
    private fun getCheckValue(isChecked: Boolean): Int {
        var value = 0
        if (isChecked) {
            value = 2
        } else {
            value = 1
        }
        return value
    }

    companion object {
        /**
         * Passes no argument Bundle, so the fragment reads all its state from SPUtils and
         * SwitchUtils when its view is built.
         */
        fun newInstance(): SettingFragment {
            return SettingFragment()
        }
    }
}
