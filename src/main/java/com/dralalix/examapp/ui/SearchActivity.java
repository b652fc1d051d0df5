/*
 * Runs a live keyword search over either news or books, chosen by the "type" intent extra, and
 * reports the typed keyword back to the screen that opened it. Each edit to the input box sends a
 * POST with the current text. A reply is applied only if its keyword still equals the box's text,
 * so an older, slower reply cannot replace newer results. Parsed rows go to one of two adapters,
 * which highlight the keyword in each title and open a detail screen on tap. Enter, the back
 * control or the back key hides the keyboard, returns the text with result code OK and finishes.
 */
package com.dralalix.examapp.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.framework.jcodecraeer.base.BaseListAdapter;
import com.framework.jcodecraeer.base.ViewHolder;
import com.framework.jcodecraeer.okhttpfinal.HttpRequest;
import com.framework.jcodecraeer.okhttpfinal.JsonHttpRequestCallback;
import com.framework.jcodecraeer.okhttpfinal.RequestParams;
import com.framework.jcodecraeer.toolbox.NetUtils;
import com.dralalix.examapp.Contacts;
import com.dralalix.examapp.api.Api;
import com.dralalix.examapp.R;
import com.dralalix.examapp.base.MyActivity;
import com.dralalix.examapp.model.Book;
import com.dralalix.examapp.model.HomeNews;
import com.dralalix.examapp.model.Html5;
import com.dralalix.examapp.utils.HighLightUtils;
import com.dralalix.examapp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends MyActivity {

    /**
     * Result code given to setResult in startSearch; the caller checks for it before reading the
     * Contacts.KEY_WORD extra.
     */
    public static final int OK = 555;

    private EditText         edit_input;
    private ListView         search_list;
    // -1 searches news, any other value searches books
    private int              type;
    /**
     * Only one of the two adapters is created in initialize, matching type; the other stays null,
     * so every use sits behind the same type check.
     */
    private BooksAdapter     booksAdapter;
    private NewsAdapter      newsAdapter;

    @Override
    public int layoutResID() {
        return R.layout.activity_search;
    }

    @Override
    public void initialize() {
        // A missing extra defaults to -1, which selects news mode.
        type = getIntent().getIntExtra("type", -1);
        edit_input = getView(R.id.search_input);
        search_list = getView(R.id.search_list);
        edit_input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Book mode sets its own hint and adapter; news mode keeps the layout's hint.
        if(type != -1) {
            edit_input.setHint("请输入图书名称");
            booksAdapter = new BooksAdapter(this);
            search_list.setAdapter(booksAdapter);
        } else {
            newsAdapter = new NewsAdapter(this);
            search_list.setAdapter(newsAdapter);
        }
        // The watcher is registered after the adapter exists, because afterTextChanged writes into
        // it straight away.
        edit_input.addTextChangedListener(textWatcher);
        edit_input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                // Enter ends the screen instead of running another query; returning true consumes
                // the key, while every other key returns false and gets normal handling.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        startSearch();
                        ret = true;
                        break;

                    default:
                        break;
                }
                return ret;
            }
        });
    }

    private class BooksAdapter extends BaseListAdapter<Book> {

        /**
         * Set together with the rows on each successful reply, so the highlight always matches the
         * query that produced the rows shown.
         */
        private String key_word;

        public void setKey_word(String key_word) {
            this.key_word = key_word;
        }

        public BooksAdapter(Context context) {
            super(context);
        }

        @Override
        public int itemLayoutRes() {
            return R.layout.item_classify_list;
        }

        @Override
        public void onBind(int position, final Book item, ViewHolder holder) {
            // The row layout's root view is cast straight to TextView, so item_classify_list must
            // be a bare TextView.
            TextView textView = (TextView) holder.getConvertView();
            HighLightUtils.setHighLightText(textView, item.getTitle(), key_word,
                    SearchActivity.this.getResources().getColor(R.color.colorPrimary));
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SearchActivity.this, MallDetailActivity.class);
                    // The whole Book goes to the detail screen as an extra, so Book must be
                    // serializable through an Intent.
                    intent.putExtra("book", item);
                    SearchActivity.this.startActivity(intent);
                }
            });
        }
    }

    private class NewsAdapter extends BaseListAdapter<HomeNews> {

        private String key_word;

        public void setKey_word(String key_word) {
            this.key_word = key_word;
        }

        public NewsAdapter(Context context) {
            super(context);
        }

        @Override
        public int itemLayoutRes() {
            return R.layout.item_classify_list;
        }

        @Override
        public void onBind(int position, final HomeNews item, ViewHolder holder) {
            TextView textView = (TextView) holder.getConvertView();
            HighLightUtils.setHighLightText(textView, item.getTitle(), key_word,
                    SearchActivity.this.getResources().getColor(R.color.colorPrimary));
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SearchActivity.this, DetailActivity.class);
                    // The news detail screen receives only the title and HTML, wrapped in an
                    // Html5, not the HomeNews itself.
                    Html5 html5 = new Html5(item.getTitle(), item.getHtml());
                    intent.putExtra("Html5", html5);
                    SearchActivity.this.startActivity(intent);
                }
            });
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String fliter = edit_input.getText().toString();
            if (type != -1) {
                // Empty text clears the list without a request; any other change sends one, so
                // typing "abc" sends three requests, for "a", "ab" and "abc".
                if (TextUtils.isEmpty(fliter)) {
                    booksAdapter.clearItems();
                } else {
                    getBooks(fliter);
                }
            } else {
                if (TextUtils.isEmpty(fliter)) {
                    newsAdapter.clearItems();
                } else {
                    getNews(fliter);
                }
            }
        }
    };

    /**
     * The on-screen back control returns the keyword the same way Enter does.
     */
    public void onClick_Back(View view) {
        startSearch();
    }


    @Override
    public void onBackPressed() {
        // startSearch sets the result and calls finish before the default back handling runs.
        startSearch();
        super.onBackPressed();
    }

    private void startSearch() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the window token of the view that has focus.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        Intent intent = new Intent();
        // The text is returned even when it is empty.
        intent.putExtra(Contacts.KEY_WORD, edit_input.getText().toString());
        setResult(OK, intent);
        finish();
    }

    private void getBooks(final String key_word) {
        RequestParams params = new RequestParams();
        // Page 0 with an empty cate_id, so only the first page is fetched and no category filter
        // is applied.
        params.addFormDataPart("p", 0);
        params.addFormDataPart("cate_id", "");
        params.addFormDataPart("keyword", key_word);
        HttpRequest.post(Api.MALL_LIST_URL,
                params, new JsonHttpRequestCallback(){

                    @Override
                    protected void onSuccess(JSONObject jsonObject) {
                        super.onSuccess(jsonObject);
                        // Drops stale replies: with "ab" in the box, a late reply for "a" fails
                        // this check and is ignored.
                        if (!key_word.equals(edit_input.getText().toString())) return;
                        List<Book> datas = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray(Api.RESULT);
                        // A missing or empty result array yields an empty list, which still
                        // replaces the rows shown before.
                        if (jsonArray != null && !jsonArray.isEmpty()) {
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                Book book = new Book();
                                book.load(json);
                                datas.add(book);
                            }
                        }
                        // The keyword is set before the items so that the rebind triggered by
                        // setItems highlights with it.
                        booksAdapter.setKey_word(key_word);
                        booksAdapter.setItems(datas);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                        // Both checks run independently, so a network error while offline can show
                        // both toasts.
                        if(errorCode == ERROR_RESPONSE_NETWORK) {
                            ToastUtils.showToast("网络不给力！");
                        }
                        if (!NetUtils.isConnected(SearchActivity.this)) {
                            ToastUtils.showToast("连接不到网络！");
                        }
                    }
                });
    }

    private void getNews(final String key_word) {
        RequestParams params = new RequestParams();
        params.addFormDataPart("p", 0);
        // The news query sends no category field.
        params.addFormDataPart("keyword", key_word);
        HttpRequest.post(Api.HOME_NEWS_URL,
                params, new JsonHttpRequestCallback(){

                    @Override
                    protected void onSuccess(JSONObject jsonObject) {
                        super.onSuccess(jsonObject);
                        if (!key_word.equals(edit_input.getText().toString())) return;
                        List<HomeNews> datas = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray(Api.RESULT);
                        if (jsonArray != null && !jsonArray.isEmpty()) {
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JSONObject news = jsonArray.getJSONObject(i);
                                HomeNews homeNews = new HomeNews();
                                homeNews.load(news);
                                datas.add(homeNews);
                            }
                        }
                        newsAdapter.setKey_word(key_word);
                        newsAdapter.setItems(datas);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                        // Only the disconnected case is reported here; other failures pass
                        // silently.
                        if (!NetUtils.isConnected(SearchActivity.this)) {
                            ToastUtils.showToast("连接不到网络！");
                        }
                    }
                });
    }
}
