/*
 * Shows one web page in a full-screen activity with a toolbar, driven by the intent extras url,
 * name and orientation. onCreate inflates the layout, applies the requested orientation, binds the
 * views and calls initWebView before loadUrl, so the settings already apply to the first page
 * load.
 */
package com.u17173.rush.plugins

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toolbar
import com.u17173.rush.R

class CustomWebViewActivity : Activity() {
    private lateinit var mWebView: WebView
    private lateinit var mToolbar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_web)

        val url = intent.getStringExtra("url")
        val title = intent.getStringExtra("name")
        // Without an orientation extra the screen is locked to portrait.
        val orientation = intent.getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        requestedOrientation = orientation

        mWebView = findViewById(R.id.webView)
        mToolbar = findViewById(R.id.toolbar)
        mToolbar.title = title
        // The toolbar's navigation icon takes the same path as the system back key, which finishes
        // this activity.
        mToolbar.setNavigationOnClickListener { onBackPressed() }

        initWebView()
        // A missing url extra makes this assertion throw during creation, so the activity crashes
        // instead of opening.
        mWebView.loadUrl(url!!)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        with(mWebView.settings) {
            blockNetworkImage = false
            blockNetworkLoads = false
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true

            cacheMode = WebSettings.LOAD_DEFAULT
            // Wide viewport together with overview mode lays the page out at its declared width
            // and then scales it to fit the screen.
            useWideViewPort = true
            loadWithOverviewMode = true
            domStorageEnabled = true

            builtInZoomControls = false
            setSupportZoom(false)
            displayZoomControls = false

            allowFileAccess = true
            databaseEnabled = true
        }
    }
}
