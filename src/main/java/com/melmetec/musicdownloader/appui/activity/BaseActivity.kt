package com.melmetec.musicdownloader.appui.activity

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.melmetec.musicdownloader.util.activitymanager.AppManagerDelegate

open class BaseActivity : AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every subclass registers with AppManagerDelegate here and is handed back to it in onDestroy, so
        // the two calls stay paired.
        AppManagerDelegate.getInstance().addActivity(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppManagerDelegate.getInstance().finishActivity(this)
    }

    fun report(event:String,bundle: Bundle){

    }

    fun reportFb(context: Context?,key: String){

    }
}
