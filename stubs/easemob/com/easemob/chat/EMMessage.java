/*
 * Stand-in for the chat SDK's message (the chat service can't be had here): a text message sent
 * by the logged-in chat user to another user.
 */
package com.easemob.chat;

public class EMMessage {
    private final String to;
    private final String text;

    private EMMessage(String to, String text) {
        this.to = to;
        this.text = text;
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(to, content);
    }

    public String getTo() {
        return to;
    }

    public String getText() {
        return text;
    }
}
