/*
 * Shows the categories of one exam: a banner carousel and a grid of projects, both fetched from
 * the server on each refresh. The ExtraExam passed in the intent sets the title. It is forwarded
 * to SubjectClassifyActivity along with the tapped ClassifyModel. The banner and project requests
 * run independently, and only the project request's finish stops the refresh indicator. The
 * carousel's image loading is delegated back to this activity through
 * CycleView.ImageCycleViewListener.
 */
package com.dralalix.examapp.ui;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.framework.jcodecraeer.okhttpfinal.HttpRequest;
import com.framework.jcodecraeer.okhttpfinal.JsonHttpRequestCallback;
import com.framework.jcodecraeer.okhttpfinal.RequestParams;
import com.framework.jcodecraeer.refreshableview.XSwipeRefreshLayout;
import com.framework.jcodecraeer.toolbox.NetUtils;
import com.dralalix.examapp.api.Api;
import com.dralalix.examapp.R;
import com.dralalix.examapp.adapter.HomeGridProjectAdapter;
import com.dralalix.examapp.base.MyActivity;
import com.dralalix.examapp.model.ClassifyModel;
import com.dralalix.examapp.model.ExtraExam;
import com.dralalix.examapp.utils.GlideLoader;
import com.dralalix.examapp.utils.ToastUtils;
import com.dralalix.examapp.widget.CycleView;

import java.util.ArrayList;
import java.util.List;

public class ExamClassifyActivity extends MyActivity implements CycleView.ImageCycleViewListener {

    private XSwipeRefreshLayout swipeRefreshLayout;
    private CycleView cycleView;
    private GridView gridView;

    private List<ClassifyModel> datas;
    private HomeGridProjectAdapter adapter;

    private ExtraExam extraExam;

    @Override
    public int layoutResID() {
        return R.layout.activity_exam_classify;
    }

    @Override
    public void initialize() {
        // An ExtraExam must be present under the "ExtraExam" key, because both the title and every
        // item click use it.
        extraExam = (ExtraExam) getIntent().getSerializableExtra("ExtraExam");
        setMyTitle(extraExam.getTitle());

        swipeRefreshLayout = getView(R.id.swipelayout_exam_classify);
        swipeRefreshLayout.autoRefresh();
        // This listener issues both network requests; nothing else in the activity calls
        // getBanners or getProjects.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getBanners();
                getProjects();
            }
        });

        cycleView = getView(R.id.cycleView_exam_classify_banner);
        gridView = getView(R.id.gridView_exam_classify);

        // HomeGridProjectAdapter both supplies the grid cells and reports taps through its own
        // OnItemClickListener set below.
        adapter = new HomeGridProjectAdapter(this);
        gridView.setAdapter(adapter);

        adapter.setOnItemClickListener(new HomeGridProjectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int poition, ClassifyModel item) {
                Intent intent = new Intent(ExamClassifyActivity.this, SubjectClassifyActivity.class);
                intent.putExtra(ClassifyModel.KEY, item);
                // The same ExtraExam is forwarded, so the next screen keeps the exam context
                // alongside the chosen category under ClassifyModel.KEY.
                intent.putExtra("ExtraExam", extraExam);
                startActivity(intent);
            }
        });
    }

    private void getBanners() {
        RequestParams params = new RequestParams();
        // Both ids are sent as 0 for this screen's banners.
        params.addFormDataPart("pid", 0);
        params.addFormDataPart("sid", 0);
        HttpRequest.post(Api.BANNER_URL, params, new JsonHttpRequestCallback() {

            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                List<String> banners = new ArrayList<>();
                JSONArray array = jsonObject.getJSONArray(Api.RESULT);
                // Only a non-empty array replaces the carousel images, taking each element's img
                // string in order; a missing or empty array keeps whatever is already shown.
                if (array != null && !array.isEmpty()) {
                    for (int i = 0; i < array.size(); i++) {
                        banners.add(array.getJSONObject(i).getString("img"));
                    }
                    cycleView.setCycleImages(banners, ExamClassifyActivity.this);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    private void getProjects() {
        HttpRequest.post(Api.PROJECT_URL, new RequestParams(), new JsonHttpRequestCallback() {

            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                // datas is rebuilt on every success, and the list passed to addDatas holds only
                // this response's items.
                datas = new ArrayList<>();
                JSONArray jsonArray = jsonObject.getJSONArray(Api.RESULT);
                if (jsonArray != null && !jsonArray.isEmpty()) {
                    ClassifyModel data;
                    for (int i = 0; i < jsonArray.size(); i++) {
                        data = new ClassifyModel();
                        data.load(jsonArray.getJSONObject(i));
                        datas.add(data);
                    }
                    adapter.addDatas(datas);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // A toast appears only when NetUtils reports no connection; other failures end
                // silently apart from onFinish stopping the indicator.
                if (!NetUtils.isConnected(ExamClassifyActivity.this)) {
                    ToastUtils.showToast("连接不到网络！");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Only this callback clears the refresh indicator, so it stays visible until the
                // projects request ends, whatever the banner request does.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void displayImage(String imageURL, ImageView imageView) {
        // CycleView calls this for each banner URL; loading goes to GlideLoader, which takes the
        // view first and the URL second.
        GlideLoader.showImage(imageView, imageURL);
    }

    @Override
    public void onImageClick(int position, View imageView) {

    }
}
