/*
 * Collects form fields in call order: every overload with a text or number value ends in the
 * String version and lands in params, File values land in files, and the optional HttpCycleContext
 * is only stored here.
 */
package com.framework.jcodecraeer.okhttpfinal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 请求参数；传入 HttpCycleContext 时，请求随它结束而取消。
 */
public class RequestParams {
    final HttpCycleContext httpCycleContext;
    /**
     * Each entry is a two-element {key, value} pair; duplicate keys stay as separate entries.
     */
    final List<String[]> params = new ArrayList<>();
    /**
     * Each entry is {key, File}, typed Object[] because it mixes a String and a File.
     */
    final List<Object[]> files = new ArrayList<>();

    public RequestParams() {
        this(null);
    }

    public RequestParams(HttpCycleContext httpCycleContext) {
        this.httpCycleContext = httpCycleContext;
    }

    public void addFormDataPart(String key, String value) {
        // A null value is stored as the empty string, so params never holds a null value.
        params.add(new String[]{key, value == null ? "" : value});
    }

    public void addFormDataPart(String key, int value) {
        addFormDataPart(key, String.valueOf(value));
    }

    public void addFormDataPart(String key, long value) {
        addFormDataPart(key, String.valueOf(value));
    }

    public void addFormDataPart(String key, File file) {
        // A null file is dropped silently and adds no part.
        if (file != null) {
            files.add(new Object[]{key, file});
        }
    }
}
