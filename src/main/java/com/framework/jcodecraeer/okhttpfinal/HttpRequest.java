/*
 * Sends form requests and file downloads through one shared OkHttpClient and posts each outcome to
 * the main thread through a main-looper Handler. A request merges the static common parameters
 * with its own, rewrites the URL through resolve, tags the call with its HttpCycleContext key so
 * cancel can find it, then calls onStart and enqueues. The response path drops cancelled calls,
 * parses the body by the callback's type and posts onSuccess or onFailure, each followed by
 * onFinish.
 */
package com.framework.jcodecraeer.okhttpfinal;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.framework.jcodecraeer.okhttpfinal.https.SkirtHttpsHostnameVerifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求：GET/POST 表单（有文件时为 multipart）与文件下载，结果回到主线程。
 * 设置了系统属性 {@link #SERVER_PROPERTY}（如 "http://127.0.0.1:8080/"）时，每个 URL 的
 * scheme、host、port 换成它的，path 与 query 不变；未设置时按原样请求。
 */
public class HttpRequest {
    public static final String SERVER_PROPERTY = "examapp.server";

    /**
     * Shared by every request for the life of the process; a request's own parameter with the same
     * key overrides it.
     */
    private static final Map<String, String> commonParams = new HashMap<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One client for all calls, so the cancel loops see every queued and running call through its
     * dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(Constants.REQ_TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(Constants.REQ_TIMEOUT, TimeUnit.MILLISECONDS)
            .writeTimeout(Constants.REQ_TIMEOUT, TimeUnit.MILLISECONDS)
            .hostnameVerifier(new SkirtHttpsHostnameVerifier())
            .build();

    //公共参数，随每个请求发送
    public static void updateCommonParam(String key, String value) {
        // A null value is stored as an empty string, so the key is still sent with no value.
        commonParams.put(key, value == null ? "" : value);
    }

    public static void get(String url, RequestParams params, BaseHttpRequestCallback callback) {
        executeRequest(Method.GET, url, params, callback);
    }

    public static void post(String url, RequestParams params, BaseHttpRequestCallback callback) {
        executeRequest(Method.POST, url, params, callback);
    }

    //取消与该 context 绑定的请求
    public static void cancel(String httpTaskKey) {
        for (Call call : client.dispatcher().queuedCalls()) {
            // Calls built without an HttpCycleContext carry no such key and are not cancelled
            // here.
            if (httpTaskKey.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (httpTaskKey.equals(call.request().tag())) call.cancel();
        }
    }

    static String resolve(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        HttpUrl from = HttpUrl.parse(url);
        HttpUrl to = server == null ? null : HttpUrl.parse(server);
        // If the property is unset or either URL fails to parse, the input is returned unchanged.
        if (from == null || to == null) {
            return url;
        }
        // The port is copied too, so a server value without an explicit port gets its scheme's
        // default (80 or 443) instead of keeping the original port.
        return from.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build().toString();
    }

    private static void executeRequest(Method method, String url, RequestParams params,
                                       final BaseHttpRequestCallback callback) {
        // A null params is replaced by an empty one, so only common parameters are sent and no
        // context tag is set.
        if (params == null) {
            params = new RequestParams();
        }
        // Copying commonParams first lets request values with the same key win; within one
        // request, a repeated key keeps only its last value.
        Map<String, String> all = new HashMap<>(commonParams);
        for (String[] param : params.params) {
            all.put(param[0], param[1]);
        }
        HttpUrl.Builder urlBuilder = HttpUrl.parse(resolve(url)).newBuilder();
        Request.Builder builder = new Request.Builder();
        if (params.httpCycleContext != null) {
            builder.tag(params.httpCycleContext.getHttpTaskKey());
        }
        // GET sends every parameter in the query string and ignores files; POST uses a url-encoded
        // form unless files were added, then multipart.
        if (method == Method.GET) {
            for (Map.Entry<String, String> entry : all.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            builder.get();
        } else if (params.files.isEmpty()) {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> entry : all.entrySet()) {
                body.add(entry.getKey(), entry.getValue());
            }
            builder.method(method.name(), body.build());
        } else {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> entry : all.entrySet()) {
                body.addFormDataPart(entry.getKey(), entry.getValue());
            }
            for (Object[] part : params.files) {
                // Each file part is a field name and a File; the file's own name becomes the
                // part's filename and the content is sent as raw bytes.
                File file = (File) part[1];
                body.addFormDataPart((String) part[0], file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            }
            builder.method(method.name(), body.build());
        }
        Request request = builder.url(urlBuilder.build()).build();
        if (Constants.DEBUG) {
            Log.d("HttpRequest", method + " " + request.url());
        }
        // onStart runs on the calling thread before enqueue, unlike the other callbacks, which are
        // posted to the main thread.
        callback.onStart();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call, such as one cancelled when its activity is destroyed, reports
                // nothing; the same check in onResponse drops its result, so neither onFailure nor
                // onFinish runs.
                if (!call.isCanceled()) {
                    deliverFailure(callback, BaseHttpRequestCallback.ERROR_RESPONSE_NETWORK, "网络不给力！");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                if (call.isCanceled()) {
                    return;
                }
                // Non-2xx statuses report the HTTP code and reason phrase, distinct from the 1002
                // and 1003 codes the callback defines.
                if (!response.isSuccessful()) {
                    deliverFailure(callback, response.code(), response.message());
                    return;
                }
                final Object result;
                try {
                    // The callback's type picks the parse: String keeps the text, JSONArray parses
                    // an array, and any other type parses a JSON object; a body that fails to
                    // parse reports 1002.
                    if (callback.type == String.class) {
                        result = body;
                    } else if (callback.type == com.alibaba.fastjson.JSONArray.class) {
                        result = JSON.parseArray(body);
                    } else {
                        result = JSON.parseObject(body);
                    }
                } catch (RuntimeException e) {
                    deliverFailure(callback, BaseHttpRequestCallback.ERROR_RESPONSE_DATA_PARSE_EXCEPTION, "数据解析失败");
                    return;
                }
                // onSuccess and onFinish run in one posted task, so onFinish comes right after
                // onSuccess on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                        callback.onFinish();
                    }
                });
            }
        });
    }

    private static void deliverFailure(final BaseHttpRequestCallback callback, final int errorCode, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(errorCode, msg);
                callback.onFinish();
            }
        });
    }

    //下载文件到 target，进度经 ProgressCallback 回到主线程的 FileDownloadCallback
    public static void download(String url, final File target, final FileDownloadCallback callback) {
        // Wraps the download callback so each progress report, produced on the worker thread, is
        // posted to the main thread, with onDone after the final report.
        final ProgressCallback progressCallback = new ProgressCallback() {
            @Override
            public void updateProgress(final int progress, final long networkSpeed, final boolean done) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProgress(progress, networkSpeed);
                        if (done) {
                            callback.onDone();
                        }
                    }
                });
            }
        };
        callback.onStart();
        client.newCall(new Request.Builder().url(resolve(url)).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    downloadFailed();
                    return;
                }
                // contentLength is -1 when unknown, which keeps progress at 0 until the final 100.
                long total = response.body().contentLength();
                long done = 0;
                long start = System.currentTimeMillis();
                byte[] buffer = new byte[8192];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        // At least 1 ms avoids dividing by zero; speed is bytes per second, so
                        // 409600 bytes after 800 ms gives 512000, and 409600 of 1638400 bytes
                        // reports 25%.
                        long millis = Math.max(1, System.currentTimeMillis() - start);
                        progressCallback.updateProgress(total > 0 ? (int) (done * 100 / total) : 0,
                                done * 1000 / millis, false);
                    }
                } catch (IOException e) {
                    downloadFailed();
                    return;
                }
                // The last report sets progress to 100 and speed to 0 with done set, which
                // triggers onDone.
                progressCallback.updateProgress(100, 0, true);
            }

            private void downloadFailed() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
            }
        });
    }
}
