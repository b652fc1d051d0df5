/*
 * Shows a list of titled entries fetched from the about endpoint and opens the selected one in
 * DetailActivity as an Html5 extra. initialize attaches an empty adapter, then starts the request.
 * On success, each result object is turned into an About (title plus h5url) and the list replaces
 * the adapter's items. A row click carries that entry's title and URL to the detail screen.
 */
package com.dralalix.examapp.ui;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.framework.jcodecraeer.base.BaseListAdapter;
import com.framework.jcodecraeer.base.ViewHolder;
import com.framework.jcodecraeer.okhttpfinal.HttpRequest;
import com.framework.jcodecraeer.okhttpfinal.JsonHttpRequestCallback;
import com.framework.jcodecraeer.okhttpfinal.RequestParams;
import com.dralalix.examapp.api.Api;
import com.dralalix.examapp.R;
import com.dralalix.examapp.base.MyActivity;
import com.dralalix.examapp.model.Html5;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends MyActivity {

    private ListView list_about;
    private MyAdapter adapter;

    @Override
    public int layoutResID() {
        return R.layout.activity_about;
    }

    @Override
    public void initialize() {
        setMyTitle("关于");

        list_about = getView(R.id.list_about);
        // The adapter is attached before the request starts, so the success callback only needs to
        // hand it items.
        adapter = new MyAdapter(this);
        list_about.setAdapter(adapter);

        getAboutList();
    }

    private void getAboutList() {
        HttpRequest.post(Api.ABOUT_URL, new RequestParams(this), new JsonHttpRequestCallback() {

            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                // A missing or empty result array leaves the adapter untouched, so the list is not
                // cleared on such a response.
                JSONArray jsonArray = jsonObject.getJSONArray(Api.RESULT);
                List<About> aboutList = new ArrayList<>();
                if (jsonArray != null && !jsonArray.isEmpty()) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        About about = new About();
                        about.setTitle(jsonObject1.getString("title"));
                        // The server's h5url field becomes the entry's url, which is what the
                        // detail screen later receives.
                        about.setUrl(jsonObject1.getString("h5url"));
                        aboutList.add(about);
                        Log.d("TAGTAG", jsonObject1.getString("h5url"));
                    }
                    adapter.setItems(aboutList);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    private class MyAdapter extends BaseListAdapter<About> {

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public int itemLayoutRes() {
            return R.layout.item_about;
        }

        @Override
        public void onBind(int i, final About aboutItem, ViewHolder viewHolder) {
            viewHolder.getTextView(R.id.item_about_name).setText(aboutItem.getTitle());
            // Only the row at position 0 hides its divider line; every other row keeps the
            // layout's default.
            if (i == 0) {
                viewHolder.setVisibility(R.id.item_divider_line, View.GONE);
            }
            viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This calls the outer activity's private two-argument startActivity, not the
                    // framework's Intent overload.
                    startActivity(aboutItem.getTitle(), aboutItem.getUrl());
                }
            });
        }
    }

    /**
     * Title and URL are wrapped in an Html5 stored under the key "Html5", so the receiving screen
     * needs that same key to read it back.
     */
    private void startActivity(String title, String url) {
        Intent intent = new Intent(this, DetailActivity.class);
        Html5 html = new Html5(title, url);
        intent.putExtra("Html5", html);
        startActivity(intent);
    }

    /**
     * Plain holder for one list entry. Its values come straight from fastjson getString and are
     * null when a field is absent.
     */
    private class About {
        String title;
        String url;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
