/*
 * Shows the home feed: a paged news list together with project categories and banner images, all
 * held by one HomeRecyclerViewAdapter. Views are set up the first time the fragment becomes
 * visible. A pull-to-refresh reloads news page 0, categories and banners together, and pulling up
 * appends the next news page. A search result from SearchActivity sets key_word and reloads news
 * with it, while the isRefresh flag stops a refresh started for that search from clearing the
 * keyword. currentPage, emptyCount and isRefresh are shared between the listeners and the getNews
 * callbacks, which reset them.
 */
package com.dralalix.examapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.framework.jcodecraeer.base.BaseFragment;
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
import com.dralalix.examapp.adapter.HomeRecyclerViewAdapter;
import com.dralalix.examapp.model.ClassifyModel;
import com.dralalix.examapp.model.HomeNews;
import com.dralalix.examapp.model.Html5;
import com.dralalix.examapp.ui.DetailActivity;
import com.dralalix.examapp.ui.ProjectClassifyActivity;
import com.dralalix.examapp.ui.SearchActivity;
import com.dralalix.examapp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {

    /**
     * REFRESH makes the news response replace the adapter items, and LOAD appends to them.
     */
    private static final int REFRESH = 111;
    private static final int LOAD = 222;
    private XSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private EditText edit_search;
    /**
     * Last news page requested. getNews resets it to 0 on REFRESH and onLoad pre-increments it, so
     * the first load after a refresh asks for page 1.
     */
    private int currentPage;
    /**
     * Rebuilt from scratch on every successful project response before it is handed to the
     * adapter.
     */
    private List<ClassifyModel> datas;
    private HomeRecyclerViewAdapter adapter;
    /**
     * Search text sent as the keyword field of each news request; a pull refresh sets it to null.
     */
    private String key_word;
    private final static int REQUEST_CODE = 444;
    /**
     * True except between a search result and the end of its news request; while it is false, the
     * refresh listener does nothing.
     */
    private boolean isRefresh = true;
    /**
     * Counts consecutive empty news responses, so the "no more" toast is shown at most twice in a
     * row.
     */
    private int emptyCount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int layoutResID() {
        return R.layout.fragment_home;
    }

    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();
        // Runs only on first visibility, so view lookups and listener setup wait until the tab is
        // first shown.
        initView();
    }

    private void initView() {
        initRecyclerView();
        edit_search = getView(R.id.ed_home_search);
        // Not focusable in touch mode, so a tap fires the click listener and opens SearchActivity
        // instead of editing text here.
        edit_search.setFocusableInTouchMode(false);
        edit_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                // The typed keyword comes back through onActivityResult under REQUEST_CODE.
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        TextView tv_classify = getView(R.id.tv_home_class);
        tv_classify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startJCActivity(ProjectClassifyActivity.class);
            }
        });
        swipeRefreshLayout = getView(R.id.swipelayout_home_content_main);
        // Shows the refresh indicator at once; getNews's onFinish is what turns it off.
        swipeRefreshLayout.autoRefresh();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Skipped while a search is pending, so this does not clear the keyword the search
                // just set.
                if (isRefresh) {
                    // Clearing the keyword first makes the refreshed news request carry no
                    // keyword, and the adapter is told the same.
                    key_word = null;
                    adapter.setKey_word(key_word);
                    getNews(REFRESH, 0);
                    getProjects();
                    getBanners();
                }
            }
        });
        swipeRefreshLayout.setOnLoadListener(new XSwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Pre-increment: with currentPage at 2 this requests page 3 and leaves currentPage
                // at 3.
                getNews(LOAD, ++currentPage);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            // SearchActivity.OK carries the search text in the Contacts.KEY_WORD extra.
            if (resultCode == SearchActivity.OK) {
                key_word = data.getStringExtra(Contacts.KEY_WORD);
                adapter.setKey_word(key_word);
                // An empty or missing keyword only updates the adapter and triggers no reload.
                if (!TextUtils.isEmpty(key_word)) {
                    // Cleared before autoRefresh so that a refresh callback during this request is
                    // ignored; getNews's onFinish sets it back.
                    isRefresh = false;
                    swipeRefreshLayout.autoRefresh();
                    // Called directly because isRefresh blocks the refresh listener; REFRESH
                    // replaces the list with page 0 of the keyword's results.
                    getNews(REFRESH, 0);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The adapter is created here, so this must run before any listener in initView that touches
     * adapter.
     */
    private void initRecyclerView() {
        recyclerView = getView(R.id.recyclerView_home_content_main);
        //設置佈局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        //如RecyclerView確定Adapter內容更改不會改變RecyclerView大小項目，將其設為true，可以提高性能
        recyclerView.setHasFixedSize(true);
        //添加動畫效果，默認動畫
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        //添加分割線，默認分割線
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        //設置適配器
        adapter = new HomeRecyclerViewAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerHolder viewHolder) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                // The holder's position goes through getRealPosition before lookup.
                HomeNews item = adapter.getItem(adapter.getRealPosition(viewHolder));
                // DetailActivity receives the item's title and HTML body wrapped as the "Html5"
                // extra.
                Html5 html = new Html5(item.getTitle(), item.getHtml());
                intent.putExtra("Html5", html);
                startActivity(intent);
            }
        });
    }

    /**
     * 获取项目分类数据
     */
    private void getProjects() {
        // Posts with no parameters; a missing or empty result array leaves the adapter's current
        // categories in place.
        HttpRequest.post("https://203.0.113.1/index.php?g=app&m=project_item", new RequestParams(), new JsonHttpRequestCallback() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                datas = new ArrayList<>();
                JSONArray jsonArray = jsonObject.getJSONArray(Api.RESULT);
                if (jsonArray != null && !jsonArray.isEmpty()) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        ClassifyModel data = new ClassifyModel();
                        JSONObject object = jsonArray.getJSONObject(i);
                        data.load(object);
                        datas.add(data);
                    }
                    adapter.setProjects(datas);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Only the library's network error code shows a toast; other failures stay silent.
                if (errorCode == ERROR_RESPONSE_NETWORK) {
                    ToastUtils.showToast("网络不给力！");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 获取主页广告 图片数据
     */
    private void getBanners() {
        // Both pid and sid go out as empty strings.
        RequestParams requestParams = new RequestParams();
        requestParams.addFormDataPart("pid", "");
        requestParams.addFormDataPart("sid", "");
        HttpRequest.post("https://203.0.113.1/index.php?g=app&m=banner", requestParams, new JsonHttpRequestCallback() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                List<String> banners = new ArrayList<>();
                JSONArray array = jsonObject.getJSONArray(Api.RESULT);
                if (array != null && !array.isEmpty()) {
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        // Only each entry's "img" string is kept, in server order.
                        banners.add(object.getString("img"));
                    }
                    // As with projects, an empty result keeps the banners already shown.
                    adapter.setBanners(banners);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                if (errorCode == ERROR_RESPONSE_NETWORK) {
                    ToastUtils.showToast("网络不给力！");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * 获取新闻资讯
     *
     * @param page
     */
    private void getNews(final int requestType, int page) {
        // Reset here so that a later onLoad continues from page 1, however far the previous list
        // was paged.
        if (requestType == REFRESH) currentPage = 0;
        RequestParams requestParams = new RequestParams();
        requestParams.addFormDataPart("p", page);
        requestParams.addFormDataPart("keyword", key_word);
        HttpRequest.post("https://203.0.113.1/index.php?g=app&m=news", requestParams, new JsonHttpRequestCallback() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                List<HomeNews> newsList = new ArrayList<>();
                JSONArray jsonArray = jsonObject.getJSONArray(Api.RESULT);
                if (jsonArray != null && !jsonArray.isEmpty()) {
                    // A non-empty page ends any run of empty responses, so the toast can appear
                    // again later.
                    emptyCount = 0;
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject newsOject = jsonArray.getJSONObject(i);
                        HomeNews news = new HomeNews();
                        news.load(newsOject);
                        newsList.add(news);
                    }
                    // REFRESH replaces the adapter's items and LOAD appends to them.
                    if (requestType == REFRESH) {
                        adapter.setItems(newsList);
                    } else if (requestType == LOAD) {
                        adapter.addItems(newsList);
                    }
                } else {
                    // An empty refresh still clears the list, while an empty load keeps what is
                    // shown.
                    if (requestType == REFRESH) adapter.setItems(newsList);
                    // With emptyCount at 0 and then 1 the toast appears; from the third
                    // consecutive empty response on it stays silent.
                    if (emptyCount < 2)
                        ToastUtils.showToast("没有更多了！");
                    emptyCount++;
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // The toast depends on current connectivity, not on errorCode, and is skipped once
                // the fragment has no activity.
                if (getActivity() != null && !NetUtils.isConnected(getActivity())) {
                    ToastUtils.showToast("连接不到网络！");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the spinner started by autoRefresh or the pull gesture.
                swipeRefreshLayout.setRefreshing(false);
                // Re-enables the refresh listener once the search request that disabled it has
                // finished.
                if (!isRefresh)
                    isRefresh = true;
            }
        });
    }
}
