/*
 * Request callback whose constructor sets the inherited type field to fastjson's JSONArray class.
 */
package com.framework.jcodecraeer.okhttpfinal;

import com.alibaba.fastjson.JSONArray;

public class JsonArrayHttpRequestCallback  extends BaseHttpRequestCallback<JSONArray> {
    public JsonArrayHttpRequestCallback() {
        type = JSONArray.class;
    }

}
