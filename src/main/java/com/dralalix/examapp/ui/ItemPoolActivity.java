/*
 * Lists the exam item categories under a chosen classification and sends each tap to the free
 * trial or verification screen. A refresh posts to EXAM_TYPE_URL and flattens every group's "item"
 * array into one list for the adapter. A tap reads the item's type id to pick the next screen,
 * then copies the item's name and id into the Exam from the intent before forwarding it. The
 * CycleView listener loads images through GlideLoader and ignores clicks.
 */
package com.dralalix.examapp.ui;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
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
import com.dralalix.examapp.model.Exam;
import com.dralalix.examapp.utils.GlideLoader;
import com.dralalix.examapp.utils.ToastUtils;
import com.dralalix.examapp.widget.CycleView;

import java.util.ArrayList;
import java.util.List;

/*
* 考试项目分类
* */
public class ItemPoolActivity extends MyActivity implements CycleView.ImageCycleViewListener {

    /**
     * Holds the flattened category list, rebuilt on each successful response.
     */
    private List<ClassifyModel> datas;
    private RecyclerView recyclerView;
    private XSwipeRefreshLayout swipeRefreshLayout;
    private Exam exam;
    /**
     * Each row's root view is cast to TextView and shows the category name, so the item layout's
     * root must be a TextView.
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
        // The classification extra only supplies the title. The Exam extra is what gets forwarded.
        ClassifyModel classifyModel = (ClassifyModel) getIntent().getSerializableExtra(ClassifyModel.KEY);
        exam = (Exam) getIntent().getSerializableExtra("Exam");
        setMyTitle(classifyModel.getName());
        swipeRefreshLayout = getView(R.id.swipelayout_subject_detail);
        swipeRefreshLayout.autoRefresh();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getExamClassify();
            }
        });
        recyclerView = getView(R.id.recyclerView_subject_detail_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerHolder viewHolder) {
                // getRealPosition maps the tapped holder to its index in the adapter's items.
                ClassifyModel mode = adapter.getItem(adapter.getRealPosition(viewHolder));
                // The type id string is parsed to an int. A value that is neither FREEITEM nor
                // VERIFYITEM does nothing, and a non-numeric one throws.
                int typeId = Integer.valueOf(mode.getTypeId());
                if (typeId==Contacts.FREEITEM){
                    /*
               * 免费试考
               * */
                    startActivity(mode, FreeExamDetailActivity.class);
                } else if (typeId ==Contacts.VERIFYITEM){
                    /*
                * 考试验证
                * */
                    startActivity(mode,ExamVerifyActivity.class);
                }
            }
        });
    }

    /**
     * Changes the shared exam field, so each tap overwrites its title and type id before it is put
     * in the intent. The parsed id becomes the exam type id, which FreeExamDetailActivity sends as
     * "syid".
     */
    private void startActivity(ClassifyModel mode, Class cla) {
        Intent intent = new Intent(this,cla);
        exam.setTitle(mode.getName());
        exam.setExamTypeId(Integer.valueOf(mode.getId()));
        intent.putExtra("Exam",exam);
        startActivity(intent);
    }


    /*
    * 获取考试项目分类
    * */
    private void getExamClassify() {
        RequestParams params = new RequestParams(this);
        HttpRequest.post(Api.EXAM_TYPE_URL, params, new JsonHttpRequestCallback() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                // Groups are flattened in order. For example, [{item:[a,b]},{item:[c]}] gives
                // [a,b,c]. An empty result skips setItems, so the rows already shown stay.
                datas = new ArrayList<>();
                JSONArray array = jsonObject.getJSONArray(Api.RESULT);
                if (array != null && !array.isEmpty()) {
                    for (int i = 0; i < array.size(); i++) {
                        JSONArray child = array.getJSONObject(i).getJSONArray("item");
                        for (int j = 0; j < child.size(); j++) {
                            ClassifyModel model = new ClassifyModel();
                            model.load(child.getJSONObject(j));
                            datas.add(model);
                        }
                    }
                    adapter.setItems(datas);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Both toasts can show for the same failure when the network error code arrives
                // while the device is offline.
                if (errorCode == ERROR_RESPONSE_NETWORK) {
                    ToastUtils.showToast("网络不给力！");
                }
                if (!NetUtils.isConnected(ItemPoolActivity.this)) {
                    ToastUtils.showToast("连接不到网络！");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The indicator is stopped here whatever the outcome of the request.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void displayImage(String imageURL, ImageView imageView) {
        GlideLoader.showImage(imageView, imageURL);
    }

    /**
     * Image clicks are deliberately left empty; only the image-loading callback does work.
     */
    @Override
    public void onImageClick(int position, View imageView) {

    }
}
