/*
 * Text chat screen built on the Easemob SDK. initialize reads the peer id and the title from the
 * Intent, gets the SDK conversation for that id and lists its messages. onClick_Send sends the
 * input as a text message; on success it clears the input and reloads the whole list, and on error
 * it shows a toast. MessageAdapter shows each message as plain text in a single TextView row.
 */
package com.dralalix.examapp.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.framework.jcodecraeer.base.BaseListAdapter;
import com.framework.jcodecraeer.base.ViewHolder;
import com.dralalix.examapp.R;
import com.dralalix.examapp.base.MyActivity;
import com.dralalix.examapp.utils.ToastUtils;

/**
 * Chat with the user of the "userId" extra, titled by the "chatTitle" extra.
 */
public class ChatActivity extends MyActivity {

    private String userId;
    private EMConversation conversation;
    private EditText edit_input;
    private ListView chat_list;
    private MessageAdapter adapter;

    @Override
    public int layoutResID() {
        return R.layout.activity_chat;
    }

    @Override
    public void initialize() {
        userId = getIntent().getStringExtra("userId");
        setMyTitle(getIntent().getStringExtra("chatTitle"));
        edit_input = getView(R.id.chat_input);
        chat_list = getView(R.id.chat_list);
        adapter = new MessageAdapter(this);
        chat_list.setAdapter(adapter);
        conversation = EMChatManager.getInstance().getConversation(userId);
        showMessages();
    }

    private void showMessages() {
        // The list is reloaded with every message in the conversation rather than appended to. The
        // last row is then selected so the newest message is in view.
        adapter.setItems(conversation.getAllMessages());
        chat_list.setSelection(adapter.getCount() - 1);
    }

    public void onClick_Send(View view) {
        String content = edit_input.getText().toString();
        // Only null or zero-length input is dropped. Whitespace-only text is not empty and is
        // sent.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage(content, userId), new EMCallBack() {
            @Override
            public void onSuccess() {
                edit_input.setText("");
                showMessages();
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.showToast("发送失败！");
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    private class MessageAdapter extends BaseListAdapter<EMMessage> {

        public MessageAdapter(Context context) {
            super(context);
        }

        @Override
        public int itemLayoutRes() {
            return R.layout.item_chat_list;
        }

        /**
         * The row's root view is cast to TextView, so item_chat_list must be a bare TextView
         * showing item.getText().
         */
        @Override
        public void onBind(int position, EMMessage item, ViewHolder holder) {
            ((TextView) holder.getConvertView()).setText(item.getText());
        }
    }
}
