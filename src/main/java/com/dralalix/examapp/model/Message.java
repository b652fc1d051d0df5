/*
 * Holds one user message: its id, text, formatted send time, read flag, link and a selection flag.
 * load builds it from a fastjson object, turning a seconds timestamp into a "yyyy-MM-dd HH:mm"
 * string. The selection flag is never read from JSON and starts false.
 */
package com.dralalix.examapp.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Message implements Serializable {

    public final static String KEY = "message";

    private String id;

    private String title;

    private String time;

    private boolean isRead;

    private boolean isSelected;

    private String html;

    public Message() {}

    public Message(String title, String time, boolean isRead) {
        this.title = title;
        this.time = time;
        this.isRead = isRead;
    }

    public void load(JSONObject object) {
        this.id = object.getString("id");
        this.title = object.getString("info");
        this.time = getDate(object.getString("add_time"));
        // The message counts as read only when "status" equals 2; any other value means unread. A
        // missing "status" gives a null Integer, and unboxing it throws.
        this.isRead = object.getInteger("status") == 2;
        this.html = object.getString("h5url");
    }

    /**
     * The timestamp is taken as seconds and multiplied by 1000 for Date, so "1" becomes 1000 ms.
     * It is formatted in the device's default time zone. Non-numeric text throws
     * NumberFormatException.
     */
    private String getDate(String timeStamp) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Long time = Long.valueOf(timeStamp);
        return sdr.format(new Date(time * 1000L));
    }

    public String getId() {
        return id;
    }

    public String getHtml() {
        return html;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean getIsSlected() {
        return isSelected;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }
}
