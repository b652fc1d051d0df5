/*
 * Lists the user's exam history page by page and opens a chosen exam in ExaminationHallActivity.
 * Pull to refresh asks for page 0 and replaces the list, while load-more asks for the next page
 * and appends to it. currentPage is shared by both paths: a refresh resets it to 0 and each
 * load-more advances it before the request. The adapter labels each row by its state and leaves
 * tapping enabled only for rows whose state is not 11.
 */
package com.dralalix.examapp.ui;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.framework.jcodecraeer.base.BaseRecyclerAdapter;
import com.framework.jcodecraeer.base.RecyclerHolder;
import com.framework.jcodecraeer.okhttpfinal.HttpRequest;
import com.framework.jcodecraeer.okhttpfinal.JsonHttpRequestCallback;
import com.framework.jcodecraeer.okhttpfinal.RequestParams;
import com.framework.jcodecraeer.recyclerview.DividerItemDecoration;
import com.framework.jcodecraeer.refreshableview.XSwipeRefreshLayout;
import com.dralalix.examapp.api.Api;
import com.dralalix.examapp.R;
import com.dralalix.examapp.base.MyActivity;
import com.dralalix.examapp.model.Exam;
import com.dralalix.examapp.model.ExamHistory;
import com.dralalix.examapp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MyItemPoolActivity extends MyActivity {

    private XSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView examList;
    private MyAdapter adapter;
    /**
     * Zero-based index of the last page requested.
     */
    private int currentPage;

    @Override
    public int layoutResID() {
        return R.layout.activity_myitempool;
    }

    @Override
    public void initialize() {
        setMyTitle("我的题库");
        swipeRefreshLayout = getView(R.id.swipelayout_exam_history);
        swipeRefreshLayout.autoRefresh();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getExamHistoryList(0);
            }
        });
        swipeRefreshLayout.setOnLoadListener(new XSwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The pre-increment means the first load-more after a refresh asks for page 1; the
                // counter stays advanced even if that page comes back empty.
                getExamHistoryList(++currentPage);
            }
        });
        examList = getView(R.id.list_exam_history);
        examList.setLayoutManager(new LinearLayoutManager(this));
        examList.setHasFixedSize(true);
        examList.setItemAnimator(new DefaultItemAnimator());
        examList.addItemDecoration(new DividerItemDecoration(this, LinearLayout.VERTICAL));
        adapter = new MyAdapter();
        examList.setAdapter(adapter);
    }

    private void getExamHistoryList(final int page) {
        // A refresh resets the counter so later load-more calls continue from page 1.
        if (page == 0) currentPage = 0;
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("p", page);
        HttpRequest.post(Api.EXAM_HISTORY_LIST_URL, params, new JsonHttpRequestCallback() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                JSONArray jsonArray = jsonObject.getJSONArray(Api.RESULT);
                List<ExamHistory> examHistories = new ArrayList<>();
                // An empty page leaves the current list untouched; only code 401 leads to login
                // and only code 0 shows the server's message.
                if (jsonArray == null || jsonArray.isEmpty()) {
                    if (jsonObject.getIntValue(Api.CODE) == 401) {
                        startJCActivity(LoginActivity.class);
                    } else if (jsonObject.getIntValue(Api.CODE) == 0) {
                        ToastUtils.showToast(jsonObject.getString(Api.MSG));
                    }
                    return;
                }
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    ExamHistory examHistory = new ExamHistory();
                    examHistory.load(jsonObject1);
                    examHistories.add(examHistory);
                }
                // Page 0 replaces the items and any other page appends, so list order follows the
                // order of the requests.
                if (page == 0) {
                    adapter.setItems(examHistories);
                } else {
                    adapter.addItems(examHistories);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private class MyAdapter extends BaseRecyclerAdapter<ExamHistory> {
        @Override
        public int itemViewId() {
            return R.layout.item_myexam_list;
        }

        @Override
        public void onBind(RecyclerHolder holder, int RealPosition, final ExamHistory data) {
            holder.setText(R.id.item_exam_type, "课程分类：" + data.getSubject());
            holder.setText(R.id.item_exam_title, data.getTitle());
            holder.setText(R.id.item_exam_time, data.getTime());
            // Builds a minimal Exam holding only the history entry's title and id and passes it
            // under the "Exam" extra.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyItemPoolActivity.this, ExaminationHallActivity.class);
                    Exam exam = new Exam();
                    exam.setTitle(data.getTitle());
                    exam.setExamId(data.getId());
                    intent.putExtra("Exam", exam);
                    startActivity(intent);
                }
            });
            TextView textView = holder.findView(R.id.item_exam_state);
            // State 11 shows "已完成", is drawn selected and drops the click listener set above; 33
            // shows "未开始" and every other value shows "待完成".
            if (data.getState() == 11) {
                textView.setSelected(true);
                textView.setText("已完成");
                holder.itemView.setOnClickListener(null);
            } else if (data.getState() == 33) {
                textView.setSelected(false);
                textView.setText("未开始");
            } else {
                textView.setSelected(false);
                textView.setText("待完成");
            }
        }
    }
}
