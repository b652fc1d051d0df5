/*
 * Holds one news entry for the home screen. load fills every field from a fastjson object, and the
 * setters let callers build or change an entry without JSON. The getters return the fields
 * unchanged.
 */
package com.dralalix.examapp.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class HomeNews implements Serializable {

    public static final String KEY = "homeNews";

    private String id;

    private String cateId;

    private String title;

    private String author;

    private String intro;

    private String img;

    private String html;

    /**
     * The JSON keys differ from the field names: "cate_id" fills cateId and "h5url" fills html.
     * Missing keys leave the field null.
     */
    public void load(JSONObject object) {
        this.id = object.getString("id");
        this.cateId = object.getString("cate_id");
        this.title = object.getString("title");
        this.author = object.getString("author");
        this.intro = object.getString("intro");
        this.img = object.getString("img");
        this.html = object.getString("h5url");
    }

    public String getId() {
        return id;
    }

    public String getCateId() {
        return cateId;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getIntro() {
        return intro;
    }

    public String getImg() {
        return img;
    }

    public String getHtml() {
        return html;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setHtml(String html) {
        this.html = html;
    }
}
