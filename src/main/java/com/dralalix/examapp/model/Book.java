/*
 * Serializable book entry filled from a JSON object by load. load copies title, img and the
 * "h5url" value into html, and any absent key leaves its field null.
 */
package com.dralalix.examapp.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class Book implements Serializable {

    private String title;

    private String img;

    private String html;

    public void load(JSONObject object) {
        this.title = object.getString("title");
        this.img = object.getString("img");
        this.html = object.getString("h5url");
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public String getHtml() {
        return html;
    }
}
