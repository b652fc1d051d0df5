/*
 * Lists the subjects under one category taken from the intent, with a banner carousel as the list
 * header. Each refresh sends two independent requests: banners for the category id, and the
 * subject list for the same id. Tapping a row opens MajorClassifyActivity with that subject and
 * its name, and forwards any ExtraExam received. The activity also serves as the carousel's
 * listener, loading its images through GlideLoader.
 */
package com.dralalix.examapp.ui;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.framework.jcodecraeer.base.BaseRecyclerAdapter;
import com.framework.jcodecraeer.base.RecyclerHolder;
import com.framework.jcodecraeer.base.listener.OnItemClickListener;
import com.framework.jcodecraeer.okhttpfinal.HttpRequest;
import com.framework.jcodecraeer.okhttpfinal.JsonHttpRequestCallback;
import com.framework.jcodecraeer.okhttpfinal.RequestParams;
import com.framework.jcodecraeer.recyclerview.DividerItemDecoration;
import com.framework.jcodecraeer.refreshableview.XSwipeRefreshLayout;
import com.framework.jcodecraeer.toolbox.NetUtils;
import com.dralalix.examapp.Contacts;
import com.dralalix.examapp.api.Api;
import com.dralalix.examapp.R;
import com.dralalix.examapp.base.MyActivity;
import com.dralalix.examapp.model.ClassifyModel;
import com.dralalix.examapp.model.ExtraExam;
import com.dralalix.examapp.utils.GlideLoader;
import com.dralalix.examapp.utils.ToastUtils;
import com.dralalix.examapp.widget.CycleView;

import java.util.ArrayList;
import java.util.List;

public class SubjectClassifyActivity extends MyActivity implements CycleView.ImageCycleViewListener {

    private ExtraExam                      extraExam;
    private ClassifyModel                  projectContent;
    private XSwipeRefreshLayout            swipeRefreshLayout;
    private CycleView                      cycleView;
    private RecyclerView                   recyclerView;
    private List<ClassifyModel>            datas;
    /**
     * Built as a field initializer, so it exists before initialize attaches it. Each row's root
     * view is a TextView that shows the subject name.
     */
    private BaseRecyclerAdapter<ClassifyModel> adapter = new BaseRecyclerAdapter<ClassifyModel>() {
        @Override
        public int itemViewId() {
            return R.layout.item_classify_list;
        }

        @Override
        public void onBind(RecyclerHolder viewHolder, int RealPosition, ClassifyModel data) {
            TextView tv = (TextView) viewHolder.itemView;
            tv.setText(data.getName());
        }
    };

    @Override
    public int layoutResID() {
        return R.layout.activity_subject_classify;
    }

    @Override
    public void initialize() {
        extraExam = (ExtraExam) getIntent().getSerializableExtra("ExtraExam");
        // The ClassifyModel extra is required; its id drives both requests and its name becomes
        // the title.
        projectContent = (ClassifyModel) getIntent().getSerializableExtra(ClassifyModel.KEY);
        setMyTitle(projectContent.getName());

        swipeRefreshLayout = getView(R.id.swipelayout_subject_detail);
        swipeRefreshLayout.autoRefresh();
        // Each refresh reloads banners and subjects; only the subject request ends the spinner, in
        // its onFinish.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getBanners(projectContent.getId());
                getSubjects();
            }
        });

        recyclerView = getView(R.id.recyclerView_subject_detail_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);

        cycleView = new CycleView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.banner_height));
        cycleView.setLayoutParams(layoutParams);
        // The banner header takes adapter position 0, so item positions are shifted by one.
        adapter.setHeaderView(cycleView);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerHolder viewHolder) {
                // getRealPosition undoes the header shift: the first subject row sits at adapter
                // position 1 and maps to item 0.
                int position = adapter.getRealPosition(viewHolder);
                Intent intent = new Intent(SubjectClassifyActivity.this, MajorClassifyActivity.class);
                ClassifyModel model = adapter.getItem(position);
                intent.putExtra(ClassifyModel.KEY, model);
                intent.putExtra(Contacts.TITLE, model.getName());
                // ExtraExam is passed on only when this screen received one.
                if (extraExam != null) {
                    intent.putExtra("ExtraExam", extraExam);
                }
                startActivity(intent);
            }
        });
    }

    private void getBanners(final String pid) {
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("pid", pid);
        // The sid value is fixed at 0.
        params.addFormDataPart("sid", 0);
        HttpRequest.post(Api.BANNER_URL,
                params, new JsonHttpRequestCallback(){

                    @Override
                    protected void onSuccess(JSONObject jsonObject) {
                        super.onSuccess(jsonObject);
                        List<String> banners = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray(Api.RESULT);
                        // Images are replaced only when the array has entries; an empty or missing
                        // result keeps the current banners.
                        if (jsonArray != null && !jsonArray.isEmpty()) {
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                String img = json.getString("img");
                                banners.add(img);
                            }
                            cycleView.setCycleImages(banners, SubjectClassifyActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        // A banner failure adds nothing beyond the base handling, and the subject
                        // list still loads.
                        super.onFailure(errorCode, msg);
                    }
                });
    }

    private void getSubjects() {
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("typeid", projectContent.getId());
        HttpRequest.post(Api.SUBJECT_URL,
                params, new JsonHttpRequestCallback(){

                    @Override
                    protected void onSuccess(JSONObject jsonObject) {
                        super.onSuccess(jsonObject);
                        // A new list is built on each success; an empty or missing result clears
                        // the rows.
                        datas = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray(Api.RESULT);
                        if (jsonArray != null && !jsonArray.isEmpty()) {
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                ClassifyModel classifyModel = new ClassifyModel();
                                classifyModel.load(json);
                                datas.add(classifyModel);
                            }
                        }
                        adapter.setItems(datas);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                        if (!NetUtils.isConnected(SubjectClassifyActivity.this)) {
                            ToastUtils.showToast("连接不到网络！");
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish runs after both success and failure, so the refresh indicator
                        // always stops.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public void displayImage(String imageURL, ImageView imageView) {
        // The carousel calls this once for each image it needs shown.
        GlideLoader.showImage(imageView, imageURL);
    }

    @Override
    public void onImageClick(int position, View imageView) {

    }
}
