/*
 * Lets the user pick a mall category from a grid and returns the choice to the calling screen.
 * Categories are fetched once in initialize and shown through HomeGridProjectAdapter. A tap
 * finishes the activity with result code OK and the chosen id.
 */
package com.dralalix.examapp.ui;

import android.content.Intent;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.framework.jcodecraeer.okhttpfinal.HttpRequest;
import com.framework.jcodecraeer.okhttpfinal.JsonHttpRequestCallback;
import com.framework.jcodecraeer.okhttpfinal.RequestParams;
import com.framework.jcodecraeer.toolbox.NetUtils;
import com.dralalix.examapp.api.Api;
import com.dralalix.examapp.R;
import com.dralalix.examapp.adapter.HomeGridProjectAdapter;
import com.dralalix.examapp.base.MyActivity;
import com.dralalix.examapp.model.ClassifyModel;
import com.dralalix.examapp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MallClassifyActivity extends MyActivity {

    private GridView classify_grid;
    private HomeGridProjectAdapter adapter;
    /**
     * Result code that callers compare against when reading the selected id.
     */
    public static final int OK = 666;

    @Override
    public int layoutResID() {
        return R.layout.activity_mall_classity;
    }

    @Override
    public void initialize() {
        setMyTitle("分类");
        classify_grid = getView(R.id.mall_classify_grid);
        adapter = new HomeGridProjectAdapter(this);
        classify_grid.setAdapter(adapter);
        adapter.setOnItemClickListener(new HomeGridProjectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int poition, ClassifyModel item) {
                // Only the id string is returned, not the whole ClassifyModel.
                setResult(OK, new Intent().putExtra(ClassifyModel.KEY, item.getId()));
                finish();
            }
        });
        getClassifyList();
    }

    private void getClassifyList() {
        HttpRequest.post(Api.MALL_CLASSIFY_URL, new RequestParams(this), new JsonHttpRequestCallback() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                List<ClassifyModel> items = new ArrayList<>();
                JSONArray jsonArray = jsonObject.getJSONArray(Api.RESULT);
                // An absent or empty array returns early, so the grid stays empty and the extra
                // entry below is not added.
                if (jsonArray == null || jsonArray.isEmpty()) return;
                for (int i = 0; i < jsonArray.size(); i++) {
                    ClassifyModel item = new ClassifyModel();
                    item.load(jsonArray.getJSONObject(i));
                    items.add(item);
                }
                // An extra entry labelled 全部 (all), built from fixed constructor values, is
                // appended after the server's categories so it appears last in the grid.
                ClassifyModel itemMore = new ClassifyModel("", "0", "", "全部");
                items.add(itemMore);
                adapter.addDatas(items);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // A toast appears only when the device is offline; any other failure gets nothing
                // here beyond the superclass handling.
                if (!NetUtils.isConnected(MallClassifyActivity.this)) {
                    ToastUtils.showToast("连接不到网络！");
                }
            }
        });
    }
}
