/*
 * Shows a list of messages from the server, opens one in a detail screen, and can delete several
 * at once. Pull to refresh posts to the message list endpoint and replaces the adapter's items
 * with the parsed Message objects. Tapping a row marks it read and opens MessageDetailActivity
 * with that message's html value. The title bar's right text switches the inner adapter into an
 * edit mode with per-row checkboxes and a bottom toolbar for select-all and delete. The adapter
 * reports the end of edit mode through OnEditChangeListener so the title text returns to "删除"
 * however editing stopped.
 */
package com.dralalix.examapp.ui;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.dralalix.examapp.api.Api;
import com.dralalix.examapp.R;
import com.dralalix.examapp.base.MyActivity;
import com.dralalix.examapp.model.Message;
import com.dralalix.examapp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends MyActivity {

    private RecyclerView messageList;
    private XSwipeRefreshLayout swipeRefreshLayout;
    private MyAdapter adapter;

    @Override
    public int layoutResID() {
        return R.layout.activity_message;
    }

    @Override
    public void initialize() {
        setMyTitle("我的消息");
        // The right-hand title text is the edit-mode toggle, and its current label is the only
        // record of the mode on the activity side.
        final TextView rightText = getMyTitleRightText();
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("删除");
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = rightText.getText().toString();
                // A label of "删除" means editing is off, so a tap turns it on and relabels to "取消";
                // any other label turns editing off.
                if (TextUtils.equals("删除", text)) {
                    rightText.setText("取消");
                    adapter.startEdit();
                } else {
                    rightText.setText("删除");
                    adapter.stopEdit();
                }
            }
        });
        swipeRefreshLayout = getView(R.id.swipelayout_message);
        messageList = getView(R.id.recyclerView_message);
        messageList.setLayoutManager(new LinearLayoutManager(this));
        messageList.setHasFixedSize(true);
        messageList.setItemAnimator(new DefaultItemAnimator());
        messageList.addItemDecoration(new DividerItemDecoration(this, LinearLayout.VERTICAL));
        adapter = new MyAdapter(this);
        messageList.setAdapter(adapter);
        swipeRefreshLayout.autoRefresh();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMessageList();
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerHolder viewHolder) {
                // The read flag changes only in the local item, and the full rebind hides that
                // row's unread dot before the detail screen opens with the same item's html.
                adapter.getItem(adapter.getRealPosition(viewHolder)).setRead(true);
                adapter.notifyDataSetChanged();
                Intent intent = new Intent(MessageActivity.this, MessageDetailActivity.class);
                intent.putExtra(Message.KEY, adapter.getItem(adapter.getRealPosition(viewHolder)).getHtml());
                startActivity(intent);
            }
        });
        // stopEdit calls this both after a title tap and after a delete request is sent, so the
        // label returns to "删除" on either path.
        adapter.setOnEditChangeListener(new OnEditChangeListener() {
            @Override
            public void onEditCanceled() {
                rightText.setText("删除");
            }
        });
    }

    /**
     * Fetches the whole message list in one request with no paging, and each success replaces the
     * adapter's items.
     */
    private void getMessageList() {
        HttpRequest.post(Api.MESSAGE_LIST_URL, new RequestParams(), new JsonHttpRequestCallback() {
            @Override
            protected void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                List<Message> messages = new ArrayList<>();
                JSONArray jsonArray = jsonObject.getJSONArray(Api.RESULT);
                // A missing or empty result still clears the list, so stale rows do not stay on
                // screen after the server returns nothing.
                if (jsonArray == null || jsonArray.isEmpty()) {
                    adapter.setItems(messages);
                    // Code 401 sends the user to the login screen; any other empty response shows
                    // the server's message text.
                    if (jsonObject.getIntValue(Api.CODE) == 401) {
                        startJCActivity(LoginActivity.class);
                    } else {
                        ToastUtils.showToast(jsonObject.getString(Api.MSG));
                    }
                    return;
                }
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    Message message = new Message();
                    message.load(jsonObject1);
                    messages.add(message);
                }
                adapter.setItems(messages);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Only a lost connection gets a toast here; other failures rely on whatever the
                // superclass callback does.
                if (!NetUtils.isConnected(MessageActivity.this)) {
                    ToastUtils.showToast("连接不到网络！");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the refresh spinner stops either way.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Adapter that also owns the bottom edit toolbar and is the click listener for both of its
     * buttons.
     */
    private class MyAdapter extends BaseRecyclerAdapter<Message> implements View.OnClickListener {
        private TextView tv_select_all;

        private View bottom_toolbar;
        private TextView tv_delete;
        /**
         * Read by onBind to show or hide each row's checkbox, so it must change before a rebind is
         * requested.
         */
        private boolean isEdit;
        /**
         * Must be set before stopEdit runs, since stopEdit calls it without a null check.
         */
        private OnEditChangeListener listener;

        public void setOnEditChangeListener(OnEditChangeListener l) {
            this.listener = l;
        }


        @Override
        public void onClick(View v) {
            // Both toolbar buttons share this handler: the select-all id toggles selection, and
            // any other id is treated as delete.
            if (v.getId() == R.id.message_selectAll) {
                // The button label tracks the state, "全选" to select every item and anything else
                // to clear them.
                if (tv_select_all.getText().toString().equals("全选")) {
                    selectAll();
                    tv_select_all.setText("取消");
                } else {
                    cancelAll();
                    tv_select_all.setText("全选");
                }
            } else {
                deleteSelected();
            }

        }

        /**
         * Looks up the toolbar views in the activity's layout rather than in a row, and starts
         * with the toolbar hidden.
         */
        public MyAdapter(MessageActivity context) {
            bottom_toolbar = context.getView(R.id.layout_bottom_toolbar);
            tv_select_all = context.getView(R.id.message_selectAll);
            tv_delete = context.getView(R.id.message_delete);
            bottom_toolbar.setVisibility(View.GONE);
            tv_select_all.setOnClickListener(this);
            tv_delete.setOnClickListener(this);
        }

        private void cancelAll() {
            for (Message message : itemList) {
                message.setSelected(false);
            }
            notifyDataSetChanged();
        }

        private void selectAll() {
            for (Message message : itemList) {
                message.setSelected(true);
            }
            notifyDataSetChanged();
        }

        /**
         * Collects selected items and their ids; for ids 3 and 7 the builder holds "3,7," and the
         * substring below sends "3,7".
         */
        private void deleteSelected() {
            final List<Message> tempList = new ArrayList<>();
            StringBuilder ids = new StringBuilder();
            for (Message message : itemList) {
                if (message.getIsSlected()) {
                    tempList.add(message);
                    ids.append(message.getId() + ",");
                }
            }
            // With nothing selected, edit mode stays on and only a toast is shown.
            if (tempList.size() == 0) {
                ToastUtils.showToast("您未选中任何项！");
            } else {
                // Edit mode ends before the request goes out, so selections are cleared and the
                // toolbar hidden whatever the server answers.
                stopEdit();
                RequestParams params = new RequestParams();
                // tempList is non-empty here, so ids ends in a comma and dropping the last
                // character is always in range.
                params.addFormDataPart("id", new String(ids.substring(0, ids.length() - 1)));
                HttpRequest.post(Api.MESSAGE_DELETE_URL, params, new JsonHttpRequestCallback() {
                    @Override
                    protected void onSuccess(JSONObject jsonObject) {
                        super.onSuccess(jsonObject);
                        ToastUtils.showToast(jsonObject.getString(Api.MSG));
                        // Items leave the local list only when the server returns code 1; tempList
                        // keeps the same object references that itemList holds.
                        if (jsonObject.getInteger(Api.CODE) == 1) {
                            for (Message message : tempList) {
                                itemList.remove(message);
                            }
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        public void startEdit() {
            isEdit = true;
            tv_select_all.setText("全选");
            bottom_toolbar.setVisibility(View.VISIBLE);
            //动画展示
            ObjectAnimator anim = ObjectAnimator.ofInt(bottom_toolbar, "translationY", -bottom_toolbar.getHeight(), 0);
            anim.setDuration(400);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.start();
            notifyDataSetChanged();
        }

        public void stopEdit() {
            // isEdit is cleared before cancelAll so its rebind hides every checkbox.
            isEdit = false;
            cancelAll();
            ObjectAnimator anim = ObjectAnimator.ofInt(bottom_toolbar, "translationY", 0, -bottom_toolbar.getHeight());
            anim.setDuration(400);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.start();
            bottom_toolbar.setVisibility(View.GONE);
            listener.onEditCanceled();
        }

        @Override
        public int itemViewId() {
            return R.layout.item_message_list;
        }

        @Override
        public void onBind(RecyclerHolder holder, final int RealPosition, Message data) {
            holder.setText(R.id.item_message_title, data.getTitle());
            holder.setText(R.id.item_message_time, data.getTime());
            if (data.getIsRead()) {
                holder.setVisibility(R.id.item_message_dot, View.GONE);
            } else {
                holder.setVisibility(R.id.item_message_dot, View.VISIBLE);
            }
            // Rows are recycled, so visibility, listener and checked state are all reset on every
            // bind.
            CheckBox checkBox = holder.findView(R.id.item_message_selection);
            if (isEdit) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }
            // The new listener is attached before setChecked so the checkbox's old listener, still
            // tied to an earlier position, cannot be fired by this update.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        itemList.get(RealPosition).setSelected(true);
                    } else {
                        itemList.get(RealPosition).setSelected(false);
                    }
                }
            });
            if (data.getIsSlected()) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }
    }

    /**
     * Lets the adapter tell the activity that edit mode has ended so the title text can be reset.
     */
    interface OnEditChangeListener {
        void onEditCanceled();
    }
}
