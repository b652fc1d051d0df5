/*
 * Lists the majors under one subject classification, with a banner carousel as the list header,
 * and opens the next screen for the chosen major. The subject comes from the intent's
 * ClassifyModel, and an optional ExtraExam decides where a click leads. Pulling to refresh sends
 * two independent POST requests: one fills the CycleView with image URLs, the other fills the
 * adapter with ClassifyModel rows. The spinner stops when the majors request finishes. One Exam
 * object built in initialize is updated and passed on with each item click.
 */
package com.dralalix.examapp.ui;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import com.dralalix.examapp.Contacts;
import com.dralalix.examapp.api.Api;
import com.dralalix.examapp.R;
import com.dralalix.examapp.base.MyActivity;
import com.dralalix.examapp.model.ClassifyModel;
import com.dralalix.examapp.model.Exam;
import com.dralalix.examapp.model.ExtraExam;
import com.dralalix.examapp.utils.GlideLoader;
import com.dralalix.examapp.widget.CycleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 专业子分类页面
 */

public class MajorClassifyActivity extends MyActivity implements CycleView.ImageCycleViewListener {

    private XSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private CycleView cycleView;
    /**
     * Holds the subject name and id from initialize. Before each launch, startActivity adds the
     * major id, plus the title and exam type in exam mode.
     */
    private Exam exam;
    /**
     * Null when the caller supplied no ExtraExam, which selects the item-pool branch in
     * startActivity.
     */
    private ExtraExam extraExam;

    @Override
    public int layoutResID() {
        return R.layout.activity_subject_classify;
    }

    @Override
    public void initialize() {
        extraExam = (ExtraExam) getIntent().getSerializableExtra("ExtraExam");
        // This extra is required: its id, name and typeId are read here and again on each refresh.
        ClassifyModel classifyModel = (ClassifyModel) getIntent().getSerializableExtra(ClassifyModel.KEY);
        exam = new Exam();
        exam.setSubjectName(getIntent().getStringExtra(Contacts.TITLE));
        exam.setSubjectId(classifyModel.getId());
        setMyTitle(classifyModel.getName());
        swipeRefreshLayout = getView(R.id.swipelayout_subject_detail);
        swipeRefreshLayout.autoRefresh();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Banners are keyed by the classification's typeId and id; the majors list by its
                // id only.
                getBanners(classifyModel.getTypeId(), classifyModel.getId());
                getMajors(classifyModel.getId());
            }
        });
        recyclerView = getView(R.id.recyclerView_subject_detail_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(MajorClassifyActivity.this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(
                MajorClassifyActivity.this, LinearLayoutManager.VERTICAL));
        // The adapter field is initialised at its declaration, so it already exists here even
        // though it is written further down.
        recyclerView.setAdapter(adapter);

        cycleView = new CycleView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.banner_height));
        cycleView.setLayoutParams(params);
        // The carousel becomes the adapter's header, which is why clicks go through
        // getRealPosition to skip it when looking up the item.
        adapter.setHeaderView(cycleView);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerHolder viewHolder) {
                ClassifyModel mode = adapter.getItem(adapter.getRealPosition(viewHolder));
                startActivity(mode);
            }
        });
    }

    /**
     * In exam mode, a FREEITEM type opens FreeExamDetailActivity and a VERIFYITEM type opens
     * ExamVerifyActivity; any other type launches nothing. Without an ExtraExam, ItemPoolActivity
     * receives both the chosen ClassifyModel and the Exam.
     */
    private void startActivity(ClassifyModel mode) {
        if (extraExam != null) {
            exam.setTitle(extraExam.getTitle());
            exam.setExamTypeId(extraExam.getId());
            exam.setMajorId(mode.getId());
            if (extraExam.getTypeId() == Contacts.FREEITEM) {
                Intent intent = new Intent(MajorClassifyActivity.this, FreeExamDetailActivity.class);
                intent.putExtra("Exam", exam);
                startActivity(intent);
            } else if (extraExam.getTypeId() == Contacts.VERIFYITEM) {
                Intent intent = new Intent(MajorClassifyActivity.this, ExamVerifyActivity.class);
                intent.putExtra("Exam", exam);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(MajorClassifyActivity.this, ItemPoolActivity.class);
            intent.putExtra(ClassifyModel.KEY, mode);
            exam.setMajorId(mode.getId());
            intent.putExtra("Exam", exam);
            startActivity(intent);
        }
    }

    private BaseRecyclerAdapter<ClassifyModel> adapter = new BaseRecyclerAdapter<ClassifyModel>() {
        @Override
        public int itemViewId() {
            return R.layout.item_classify_list;
        }

        @Override
        public void onBind(RecyclerHolder viewHolder, int RealPosition, ClassifyModel data) {
            // The item layout's root view is a TextView, so the whole row is cast and shows only
            // the major's name.
            TextView tv = (TextView) viewHolder.itemView;
            tv.setText(data.getName());
        }
    };

    private void getBanners(String pid, String sid) {
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("pid", pid);
        params.addFormDataPart("sid", sid);
        HttpRequest.post(Api.BANNER_URL, params, new JsonHttpRequestCallback() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                List<String> banners = new ArrayList<>();
                JSONArray array = jsonObject.getJSONArray(Api.RESULT);
                // A missing or empty result leaves the carousel with whatever images it already
                // had.
                if (array == null || array.isEmpty()) return;
                for (int i = 0; i < array.size(); i++) {
                    // Only the img field of each banner object is used.
                    banners.add(array.getJSONObject(i).getString("img"));
                }
                cycleView.setCycleImages(banners, MajorClassifyActivity.this);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
        });
    }

    private void getMajors(String sid) {
        RequestParams params = new RequestParams(this);
        // The subject id is sent under the typeid form key.
        params.addFormDataPart("typeid", sid);
        HttpRequest.post(Api.MAJOR_URL, params, new JsonHttpRequestCallback() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                List<ClassifyModel> majors = new ArrayList<>();
                JSONArray jsonArray = jsonObject.getJSONArray(Api.RESULT);
                // Returning here skips setItems, so an empty response keeps the previous list; the
                // spinner is still stopped in onFinish.
                if (jsonArray == null || jsonArray.isEmpty()) return;
                for (int i = 0; i < jsonArray.size(); i++) {
                    ClassifyModel data = new ClassifyModel();
                    data.load(jsonArray.getJSONObject(i));
                    majors.add(data);
                }
                adapter.setItems(majors);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Placed in onFinish so the refresh indicator stops after success and failure
                // alike. The banner request does not touch it.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void displayImage(String imageURL, ImageView imageView) {
        // CycleView calls this for each image it shows, and the URL is loaded with Glide.
        GlideLoader.showImage(imageView, imageURL);
    }

    @Override
    public void onImageClick(int position, View imageView) {

    }

    public void onClick_Confirm(View view) {
        finish();
    }
}
