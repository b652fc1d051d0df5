/*
 * Stand-in for the chat SDK's entry point (the chat service can't be had here): it only keeps
 * whether a user is logged in to chat, in this process.
 */
package com.easemob.chat;

import android.content.Context;

public class EMChat {
    private static final EMChat INSTANCE = new EMChat();

    String user;

    public static EMChat getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public boolean isLoggedIn() {
        return user != null;
    }
}
