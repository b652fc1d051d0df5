/*
 * Stand-in for the chat SDK's manager (the chat service can't be had here): login and logout
 * change the in-process login state; conversations are kept in memory.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {
    private static final EMChatManager INSTANCE = new EMChatManager();

    private final Map<String, EMConversation> conversations = new HashMap<>();

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    public void login(String userName, String password, EMCallBack callBack) {
        if (userName == null || userName.isEmpty() || password == null || password.isEmpty()) {
            callBack.onError(-1, "用户名或密码为空");
            return;
        }
        EMChat.getInstance().user = userName;
        callBack.onSuccess();
    }

    public void logout(boolean unbindToken, EMCallBack callBack) {
        EMChat.getInstance().user = null;
        callBack.onSuccess();
    }

    public void loadAllConversations() {
    }

    /** The conversation with the given user, created empty on first use. */
    public EMConversation getConversation(String userName) {
        EMConversation conversation = conversations.get(userName);
        if (conversation == null) {
            conversation = new EMConversation();
            conversations.put(userName, conversation);
        }
        return conversation;
    }

    /** Adds the message to the conversation with its receiver; refused when not logged in. */
    public void sendMessage(EMMessage message, EMCallBack callBack) {
        if (!EMChat.getInstance().isLoggedIn()) {
            callBack.onError(-1, "未登录聊天服务器");
            return;
        }
        getConversation(message.getTo()).messages.add(message);
        callBack.onSuccess();
    }
}
