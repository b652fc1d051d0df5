package com.dralalix.examapp.model;

import java.io.Serializable;

/**
 * A web page to open in DetailActivity: its title and address.
 */
public class Html5 implements Serializable {

    private String title;

    private String url;

    public Html5(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
