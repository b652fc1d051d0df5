/*
 * Request callback that sets the inherited type field to fastjson's JSONObject class.
 */
package com.framework.jcodecraeer.okhttpfinal;

import com.alibaba.fastjson.JSONObject;

public class JsonHttpRequestCallback  extends BaseHttpRequestCallback<JSONObject>{

    public JsonHttpRequestCallback() {
        type = JSONObject.class;
    }
}
