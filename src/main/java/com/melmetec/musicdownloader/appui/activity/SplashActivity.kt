/*
 * Shows a splash layout, waits 1500 ms, and then requires WRITE_EXTERNAL_STORAGE through
 * EasyPermissions before opening MainActivity and finishing. A grant re-enters checkPermission
 * through @AfterPermissionGranted(123), and a plain denial finishes the splash. A permanent denial
 * opens the system settings dialog with request code 1003, and onActivityResult then either opens
 * the main screen or finishes, depending on whether the permission is now held.
 */
package com.melmetec.musicdownloader.appui.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Handler

import com.melmetec.musicdownloader.R
import com.melmetec.musicdownloader.util.StatusBarUtils

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class SplashActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_activity)
        StatusBarUtils.transitionStatusBar(this)
        // The permission check waits 1500 ms so the splash layout stays visible first; a splash
        // closed meanwhile (back) checks nothing.
        Handler().postDelayed({ if (!isFinishing) checkPermission() }, 1500)
    }

    /**
     * EasyPermissions calls this method again once request 123 is fully granted, which is why
     * onPermissionsGranted can stay empty.
     */
    @AfterPermissionGranted(123)
    private fun checkPermission() {
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_request), 123, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            return
        }
        startMainActivity()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passing the results on lets EasyPermissions dispatch to the callbacks below and to the
        // annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Acts only while the permission is still missing.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) { // 设置权限
                showPermissionsSettingDialog()
            } else {
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1003 matches the request code set on the settings dialog in
        // showPermissionsSettingDialog.
        if (requestCode == 1003) {
            if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) { // 有权限
                startMainActivity()
            } else {
                finish()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun showPermissionsSettingDialog() = AppSettingsDialog.Builder(this).setRequestCode(1003).build().show()

    private fun startMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the splash, so pressing back in the main screen does not return to it.
        finish()
    }

    companion object {

    }
}
