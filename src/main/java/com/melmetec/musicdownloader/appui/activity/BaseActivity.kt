package com.melmetec.musicdownloader.appui.activity

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.melmetec.musicdownloader.util.activitymanager.AppManager

open class BaseActivity : AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every subclass registers with AppManager here and is handed back to it in onDestroy, so
        // the two calls stay paired.
        AppManager.getAppManager().addActivity(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppManager.getAppManager().finishActivity(this)
    }

    fun report(event:String,bundle: Bundle){

    }

    fun reportFb(context: Context?,key: String){

    }
}
