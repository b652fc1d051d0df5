/*
 * Shows the help page by fetching a help record and loading its "h5url" into the web view. Each
 * swipe refresh waits three seconds before calling getWebData, and onFinish clears the refresh
 * indicator.
 */
package com.dralalix.examapp.ui;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.framework.jcodecraeer.okhttpfinal.HttpRequest;
import com.framework.jcodecraeer.okhttpfinal.JsonHttpRequestCallback;
import com.framework.jcodecraeer.okhttpfinal.RequestParams;
import com.framework.jcodecraeer.refreshableview.XSwipeRefreshLayout;
import com.dralalix.examapp.api.Api;
import com.dralalix.examapp.R;
import com.dralalix.examapp.base.MyActivity;
import com.dralalix.examapp.widget.MyWebView;

/*
* description: 使用帮助
*/
public class HelpActivity extends MyActivity {
    private MyWebView webView;
    private XSwipeRefreshLayout swipeRefreshLayout;

    @Override
    public int layoutResID() {
        return R.layout.activity_detail;
    }

    @Override
    public void initialize() {
        setMyTitle("使用帮助");
        webView = getView(R.id.webView_detail);
        swipeRefreshLayout = getView(R.id.swipelayout_detail);
        swipeRefreshLayout.autoRefresh();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each refresh waits 3000 ms before requesting. The Handler is created on the
                // thread running the listener, so getWebData is posted back to it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getWebData();
                    }
                }, 3000);
            }
        });
    }

    private void getWebData() {
        HttpRequest.get(Api.HELP_URL, new RequestParams(this), new JsonHttpRequestCallback() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                JSONArray jsonArray = jsonObject.getJSONArray(Api.RESULT);
                if (jsonArray != null && !jsonArray.isEmpty()) {
                    // Only the first element of the result is used. A missing or empty array
                    // leaves the web view as it was.
                    JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                    webView.loadUrl(jsonObject1.getString("h5url"));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The indicator is stopped here, so it clears after the request finishes whether
                // or not a page was loaded.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
