/*
 * Hosts a search screen with three result pages in a tab bar over a ViewPager, and can start a
 * search from a keyword passed in the launch intent. onCreate reads the "search_key_word" extra,
 * puts it in the input and builds the three fragments and pager. Once the window's enter animation
 * ends, the result container slides in, and if a launch keyword exists each fragment is cleared
 * and refreshed. Later searches run from the keyboard's action key. Every close path goes through
 * the overridden finish, which slides the container out before really finishing.
 */
package com.melmetec.musicdownloader.appui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.flyco.tablayout.listener.OnTabSelectListener
import com.melmetec.musicdownloader.R
import com.melmetec.musicdownloader.appui.fragment.ZWJamendoFragment
import com.melmetec.musicdownloader.freemp3.MyMp3Fragment
import com.melmetec.musicdownloader.sildi.ServerSiFragment
import com.melmetec.musicdownloader.util.KeyBoradUtils
import com.melmetec.musicdownloader.util.NetWorkUtils
import com.melmetec.musicdownloader.util.ToastUtils

import kotlinx.android.synthetic.main.search_activity.*

import java.util.ArrayList

class SearchActivity : BaseActivity() {

    /**
     * Set once in onCreate from the launch extra; null when the extra is absent.
     */
    private var launchKeyword: String? = ""
    private var jamendoFragment: ZWJamendoFragment? = null
    private var siFragment: ServerSiFragment? = null
    private var mp3Fragment: MyMp3Fragment? = null
    private var titles: Array<String>? = null
    /**
     * Becomes true only when the slide-in ends, so the slide-in and launch search run once per
     * activity instance.
     */
    private var isResultContainerShowing: Boolean = false

    /**
     * The live, trimmed text of the input, as opposed to launchKeyword, which holds the launch extra
     * and may be null.
     */
    val keyword: String
        get() = search_input!!.text.toString().trim()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initViews, which copies launchKeyword into the input.
        getIntentData()
        setContentView(R.layout.search_activity)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        search_input.requestFocus()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only replaces the stored intent; launchKeyword is not read again, so a new intent does not
        // change the input or start a search.
        setIntent(intent)
    }

    private fun getIntentData() {
        launchKeyword = intent?.getStringExtra("search_key_word")
    }

    private fun initViews() {
        // A null launchKeyword leaves the input empty.
        search_input!!.setText(launchKeyword)
        search_toolbar!!.setBackgroundResource(R.drawable.ic_home_bg)
        setSupportActionBar(search_toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        search_toolbar!!.setNavigationOnClickListener { onBackPressed() }
        initFragmentInfo()
        initData()
    }

    private fun initData() {
        initInputListener()
    }

    private fun initFragmentInfo() {
        siFragment = ServerSiFragment.newInstance()
        jamendoFragment = ZWJamendoFragment.newInstance()
        mp3Fragment = MyMp3Fragment.newInstance()

        // Title order must match the fragments list: index 0 labels mp3Fragment, 1 siFragment, 2
        // jamendoFragment.
        titles = arrayOf(
            getString(R.string.search_tab_one),
            getString(R.string.search_tab_two),
            getString(R.string.search_tab_three)
        )
        search_view_pager?.apply {
            // With three pages and a limit of 3, every page stays attached once created, so all
            // three fragments keep their views between tab switches.
            offscreenPageLimit = 3
            adapter = MyPagerAdapter(supportFragmentManager)
        }

        // The tab layout follows pager swipes, and the listener below moves the pager on tab taps.
        search_tab_layout?.setViewPager(search_view_pager)
        search_tab_layout?.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                search_view_pager?.currentItem = position
            }

            override fun onTabReselect(position: Int) {

            }
        })
        search_view_pager?.currentItem = 0
    }

    /**
     * Builds a new list on each access from the three fields, so initFragmentInfo must have run
     * first or the !! throws.
     */
    private val fragments: ArrayList<Fragment>
        get() {
            val fragmentList = ArrayList<Fragment>()
            fragmentList.add(mp3Fragment!!)
            fragmentList.add(siFragment!!)
            fragmentList.add(jamendoFragment!!)
            return fragmentList
        }

    private fun initInputListener() {
        search_input?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
                // Search, Done and Send keys all trigger the same search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_SEND
                ) {
                    if (NetWorkUtils.isNetworkAvailable(this@SearchActivity)) {
                        // keyword is trimmed, so input of only spaces counts as empty and shows
                        // the tip.
                        if (!TextUtils.isEmpty(keyword)) {
                            showTab()
                            // Each fragment is cleared before its refresh, so old results are not
                            // mixed with the new query.
                            jamendoFragment?.clearData()
                            jamendoFragment?.refreshData()
                            siFragment?.clearData()
                            siFragment?.refreshData()
                            mp3Fragment?.clearData()
                            mp3Fragment?.refreshData()
                        } else {
                            ToastUtils.showShort(getString(R.string.search_not_empty_tip))
                        }
                    } else {
                        ToastUtils.showShort(getString(R.string.str_no_network))
                    }
                }
                // Returning false leaves the event unconsumed, so the editor's default action
                // handling also runs.
                return false
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // finish() starts the slide-out; super is still called afterwards.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showResultContainer() {
        val slideInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom)
        slideInAnim.duration = 300
        slideInAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                // Visibility is set at the start so the container is seen while it slides in.
                search_result_container!!.visibility = View.VISIBLE
            }


            override fun onAnimationEnd(animation: Animation) {
                isResultContainerShowing = true
                // Checks launchKeyword, not the live input, so the automatic search uses only the
                // launch extra.
                if (!TextUtils.isEmpty(launchKeyword)) {
                    showTab()
                    jamendoFragment?.clearData()
                    jamendoFragment?.refreshData()
                    siFragment?.clearData()
                    siFragment?.refreshData()
                    mp3Fragment?.clearData()
                    mp3Fragment?.refreshData()
                }
            }

            override fun onAnimationRepeat(animation: Animation) {

            }

        })
        search_result_container!!.startAnimation(slideInAnim)
    }

    /**
     * Only starts the slide-out; the activity really ends when that 300 ms animation finishes. The
     * keyboard is hidden at once.
     */
    override fun finish() {
        hideResultContainerThenFinish()
        KeyBoradUtils.hideSystemInputMethod(this, search_input)
    }

    // The activity only really finishes once the slide-out animation has ended.
    private fun hideResultContainerThenFinish() {
        val slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom)
        slideOutAnim.setDuration(300)
        slideOutAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                search_result_container!!.visibility = View.GONE
                // Calls the base finish directly, skipping this class's override, which would
                // otherwise start the slide-out again.
                super@SearchActivity.finish()
                overridePendingTransition(R.anim.slide_in_right_no_alpha, R.anim.slide_out_right_no_alpha)
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        search_result_container!!.startAnimation(slideOutAnim)
    }

    /**
     * Defers the slide-in until the window's enter transition has ended; the flag stops a repeat.
     */
    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        if (!isResultContainerShowing) {
            showResultContainer()
        }
    }

    /**
     * Looks the view up on each access through findViewById.
     */
    val input: EditText?
        get() = findViewById(R.id.search_input)

    /**
     * Sets tabs and pager to VISIBLE; nothing in this class hides them again.
     */
    private fun showTab() {
        search_tab_layout!!.visibility = View.VISIBLE
        search_view_pager!!.visibility = View.VISIBLE
    }

    override fun onBackPressed() {
        // When the default back handling finishes the activity, it goes through the overridden
        // finish and its slide-out.
        super.onBackPressed()
        KeyBoradUtils.hideSystemInputMethod(this, search_input)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back key presses are consumed here and sent to onBackPressed, skipping the default key
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Reads the fragments property, so the count is 3 and pages follow that list's order.
     */
    private inner class MyPagerAdapter constructor(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Throws if titles has not been set; positions run 0 to 2.
            return titles!![position]
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }
    }
}
