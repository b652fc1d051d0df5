/*
 * Web page screen. It takes an Html5 object from the "Html5" extra, shows its title, and loads its
 * url each time the swipe layout refreshes, starting with an automatic refresh. The WebViewClient
 * stops the refresh spinner when a page finishes loading.
 */
package com.dralalix.examapp.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.framework.jcodecraeer.refreshableview.XSwipeRefreshLayout;
import com.dralalix.examapp.R;
import com.dralalix.examapp.base.MyActivity;
import com.dralalix.examapp.model.Html5;
import com.dralalix.examapp.widget.MyWebView;

/**
 * Shows the web page of the Html5 extra ("Html5") under its title; pull to reload.
 */
public class DetailActivity extends MyActivity {

    private MyWebView webView;
    private XSwipeRefreshLayout swipeRefreshLayout;

    @Override
    public int layoutResID() {
        return R.layout.activity_detail;
    }

    @Override
    public void initialize() {
        // Callers must pass this extra. Without it html5 is null and the next line throws.
        final Html5 html5 = (Html5) getIntent().getSerializableExtra("Html5");
        setMyTitle(html5.getTitle());
        webView = getView(R.id.webView_detail);
        swipeRefreshLayout = getView(R.id.swipelayout_detail);
        swipeRefreshLayout.autoRefresh();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.loadUrl(html5.getUrl());
            }
        });
        // onPageFinished also fires for pages reached through links inside the view, and each one
        // ends any refresh in progress.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
