/*
 * Shows a single message by loading its url, built from the value passed in under Message.KEY plus
 * the user's token, in a web view. Each pull to refresh reloads that url, and the spinner stops
 * when the page finishes.
 */
package com.dralalix.examapp.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.framework.jcodecraeer.refreshableview.XSwipeRefreshLayout;
import com.dralalix.examapp.model.Message;
import com.dralalix.examapp.R;
import com.dralalix.examapp.base.MyActivity;
import com.dralalix.examapp.model.login.UserControl;
import com.dralalix.examapp.widget.MyWebView;

public class MessageDetailActivity extends MyActivity {

    private MyWebView webView;
    private XSwipeRefreshLayout xSwipeRefreshLayout;

    @Override
    public int layoutResID() {
        return R.layout.activity_message_detail;
    }

    @Override
    public void initialize() {
        setMyTitle("系统通知");
        // The token is appended after "&", so the passed value is used as a url that already has a
        // query string; UserControl.user must be set here.
        final String html = getIntent().getStringExtra(Message.KEY) + "&token=" + UserControl.user.getToken();
        xSwipeRefreshLayout = getView(R.id.message_refreshView);
        webView = getView(R.id.webView_message_detail);
        xSwipeRefreshLayout.autoRefresh();
        xSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.loadUrl(html);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                xSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the web view from following links clicked inside the page,
                // so it stays on the message.
                return true;
            }
        });
    }
}
