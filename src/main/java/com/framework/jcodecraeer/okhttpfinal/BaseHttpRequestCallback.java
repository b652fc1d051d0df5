/*
 * Base callback for HttpRequest with empty hooks; subclasses override what they need and set type,
 * which is read when the response arrives.
 */
package com.framework.jcodecraeer.okhttpfinal;

/**
 * 请求回调：onStart、onSuccess/onFailure、onFinish 都在主线程回调。
 * type 决定响应体交给 onSuccess 的形式（JSONObject、JSONArray 或 String）。
 */
public class BaseHttpRequestCallback<T> {
    //服务器返回了错误状态码以外的无法解析的数据
    public static final int ERROR_RESPONSE_DATA_PARSE_EXCEPTION = 1002;
    //网络不通或超时
    public static final int ERROR_RESPONSE_NETWORK = 1003;

    /**
     * Defaults to String, so the raw body text is passed on.
     */
    protected Class<?> type = String.class;

    public void onStart() {
    }

    protected void onSuccess(T t) {
    }

    public void onFailure(int errorCode, String msg) {
    }

    public void onFinish() {
    }
}
