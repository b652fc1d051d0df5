/*
 * Read-only record of one exam, filled by load from a JSON object. String fields become null when
 * their key is absent, and getIntValue turns a missing state into 0.
 */
package com.dralalix.examapp.model;

import com.alibaba.fastjson.JSONObject;

/**
 * 我的题库中的一场考试，state 11 已完成，33 未开始，其它待完成
 */
public class ExamHistory {

    private String id;

    private String subject;

    private String title;

    private String time;

    private int state;

    public void load(JSONObject object) {
        id = object.getString("id");
        subject = object.getString("subject");
        title = object.getString("title");
        time = object.getString("time");
        state = object.getIntValue("state");
    }

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public int getState() {
        return state;
    }
}
