/*
 * Wraps a WebView that shows a web page for a game-advisor item. onFinishInflate sets up the
 * WebView once: JavaScript and DOM storage are on, loads skip the cache, and the page fits the
 * width and can be zoomed without on-screen controls. It then clears the cache, form data and
 * history. update loads the item's URL, so it must come after inflation through newInstance.
 */
package com.bralevo.unified.gameadvisor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bralevo.unified.R;
import com.bralevo.unified.gameadvisor.GameAdvisorModel;

public class GameAdvisorWebView extends FrameLayout {

    private WebView webView;

    public static GameAdvisorWebView newInstance(Context context) {
        return (GameAdvisorWebView) View.inflate(context, R.layout.view_game_advisor_content_web, null);
    }

    public GameAdvisorWebView(Context context) {
        super(context);
    }

    public GameAdvisorWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameAdvisorWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onFinishInflate() {
        super.onFinishInflate();

        webView = (WebView) findViewById(R.id.webview);

        WebSettings webSettings = webView.getSettings();

        // A scale of 1 percent, together with wide viewport and overview mode set below, makes the
        // page start zoomed out as far as the WebView allows, so it fits the view's width.
        webView.setInitialScale(1);
        webView.setBackgroundColor(Color.BLACK);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        // With LOAD_NO_CACHE and the clearCache call below, every load fetches the page again
        // instead of using stored copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // setDisplayZoomControls exists only from API 11, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 11) {
            webView.getSettings().setDisplayZoomControls(false);
        }

        // Passing true also removes cached files on disk. Because this runs on every inflation,
        // each new instance starts with no cache, form data or back history.
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
    }

    /**
     * Each call starts a fresh load of the item's URL, replacing whatever page is shown.
     */
    public void update(GameAdvisorModel.WebItem item) {
        webView.loadUrl(item.getUrl());
    }
}
