/*
 * Lists books in a three-column grid, fetched page by page and filtered by a category id from
 * MallClassifyActivity or by a search keyword from SearchActivity. Each of these results clears
 * the other filter. Both screens are started with the same REQUEST_CODE, so onActivityResult tells
 * them apart by result code. Pull-to-refresh reloads page 0 with the current category and no
 * keyword, and pulling up appends the next page. getBookList's callbacks reset the spinner,
 * isRefresh and emptyCount that the listeners depend on.
 */
package com.dralalix.examapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.framework.jcodecraeer.base.BaseFragment;
import com.framework.jcodecraeer.base.RecyclerHolder;
import com.framework.jcodecraeer.base.listener.OnItemClickListener;
import com.framework.jcodecraeer.okhttpfinal.HttpRequest;
import com.framework.jcodecraeer.okhttpfinal.JsonHttpRequestCallback;
import com.framework.jcodecraeer.okhttpfinal.RequestParams;
import com.framework.jcodecraeer.recyclerview.DividerGridItemDecoration;
import com.framework.jcodecraeer.refreshableview.XSwipeRefreshLayout;
import com.framework.jcodecraeer.toolbox.NetUtils;
import com.dralalix.examapp.Contacts;
import com.dralalix.examapp.api.Api;
import com.dralalix.examapp.model.ClassifyModel;
import com.dralalix.examapp.R;
import com.dralalix.examapp.adapter.MallRecyclerViewAdapter;
import com.dralalix.examapp.model.Book;
import com.dralalix.examapp.ui.MallClassifyActivity;
import com.dralalix.examapp.ui.MallDetailActivity;
import com.dralalix.examapp.ui.SearchActivity;
import com.dralalix.examapp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MallFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private XSwipeRefreshLayout swipeRefreshLayout;
    private static final int REFRESH = 111;
    private static final int LOAD = 222;
    private MallRecyclerViewAdapter adapter;
    /**
     * Category filter sent with every book request; it is kept across pull refreshes and cleared
     * only by a search result.
     */
    private String cate_id;
    private String key_word;
    private int currentPage;
    private final static int REQUEST_CODE = 0x14d;
    /**
     * Set false for a search so the refresh listener cannot wipe the keyword; onFinish always sets
     * it back to true.
     */
    private boolean isRefresh = true;
    /**
     * Consecutive empty responses, which cap the "no more" toast at two in a row.
     */
    private int emptyCount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int layoutResID() {
        return R.layout.fragment_mall;
    }

    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();
        initView();
    }

    private void initView() {
        setOnClickListener(R.id.tv_mall_class, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MallClassifyActivity.class);
                // The category screen answers with MallClassifyActivity.OK and the chosen id under
                // ClassifyModel.KEY.
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        setOnClickListener(R.id.iv_mall_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                // Passes type 1 to SearchActivity; the keyword returns through the same
                // REQUEST_CODE.
                intent.putExtra("type", 1);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        initRecyclerView();
        swipeRefreshLayout = getView(R.id.swipelayout_mall_list_goods);
        swipeRefreshLayout.autoRefresh();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isRefresh) {
                    // Only the keyword is dropped and cate_id stays, so a refresh after choosing a
                    // category still lists that category.
                    key_word = null;
                    adapter.setKey_word(key_word);
                    getBookList(REFRESH, 0);
                }
            }
        });
        swipeRefreshLayout.setOnLoadListener(new XSwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Pre-increment: after a refresh currentPage is 0, so this asks for page 1.
                getBookList(LOAD, ++currentPage);
            }
        });
    }

    private void initRecyclerView() {
        recyclerView = getView(R.id.recyclerview_mall_list_goods);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerGridItemDecoration(getActivity(), R.dimen.common_margin_s, true));
        adapter = new MallRecyclerViewAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerHolder viewHolder) {
                Intent intent = new Intent(getActivity(), MallDetailActivity.class);
                // The tapped Book itself goes to MallDetailActivity under "book".
                intent.putExtra("book", adapter.getItem(adapter.getRealPosition(viewHolder)));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            // MallClassifyActivity.OK carries the chosen category in ClassifyModel.KEY.
            if (resultCode == MallClassifyActivity.OK) {
                // Picking a category ends any keyword search, and the reload is called directly
                // after the spinner is shown.
                key_word = null;
                cate_id = data.getStringExtra(ClassifyModel.KEY);
                swipeRefreshLayout.autoRefresh();
                getBookList(REFRESH, 0);
            } else if (resultCode == SearchActivity.OK) {
                // The category is dropped even when the returned text is empty, although a reload
                // happens only for a non-empty keyword.
                cate_id = null;
                key_word = data.getStringExtra(Contacts.KEY_WORD);
                if (!TextUtils.isEmpty(key_word)) {
                    // Blocks the refresh listener until this request finishes, so the new keyword
                    // is not cleared.
                    isRefresh=false;
                    swipeRefreshLayout.autoRefresh();
                    getBookList(REFRESH, 0);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getBookList(final int requestType, int page) {
        if (requestType == REFRESH) currentPage = 0;
        RequestParams requestParams = new RequestParams();
        requestParams.addFormDataPart("p", page);
        // cate_id is added even when null, while the keyword field is left out when it is null or
        // empty.
        requestParams.addFormDataPart("cate_id", cate_id);
        if (!TextUtils.isEmpty(key_word))
            requestParams.addFormDataPart("keyword", key_word);
        HttpRequest.post("https://203.0.113.1/index.php?g=app&m=book", requestParams, new JsonHttpRequestCallback() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                List<Book> books = new ArrayList<>();
                JSONArray array = jsonObject.getJSONArray(Api.RESULT);
                if (array != null && !array.isEmpty()) {
                    emptyCount = 0;
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        Book book = new Book();
                        book.load(object);
                        books.add(book);
                    }
                    // REFRESH replaces the grid and LOAD appends to it.
                    if (requestType == REFRESH) {
                        adapter.setItems(books);
                    } else if (requestType == LOAD) {
                        adapter.addItems(books);
                    }
                    // The adapter receives the keyword only after a non-empty page arrives.
                    adapter.setKey_word(key_word);
                } else {
                    // An empty refresh clears the grid; an empty load leaves it as it is.
                    if (requestType == REFRESH) adapter.setItems(books);
                    // Toasts on the first two consecutive empty responses; a non-empty page resets
                    // the count to 0.
                    if (emptyCount < 2)
                        ToastUtils.showToast("没有更多了！");
                    emptyCount++;
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Both toasts can appear for one failure: one for the library's network error
                // code, one when the device reports no connection.
                if (errorCode == ERROR_RESPONSE_NETWORK) {
                    ToastUtils.showToast("网络不给力！");
                }
                if (getActivity() != null && !NetUtils.isConnected(getActivity())) {
                    ToastUtils.showToast("连接不到网络！");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                swipeRefreshLayout.setRefreshing(false);
                // Set unconditionally, so any finished request re-enables the refresh listener.
                isRefresh = true;
            }
        });
    }
}
