package com.dralalix.examapp;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.dralalix.examapp.greendao.DbService;
import com.dralalix.examapp.model.login.UserControl;
import com.framework.jcodecraeer.okhttpfinal.HttpRequest;
import com.framework.jcodecraeer.okhttpfinal.JsonHttpRequestCallback;
import com.framework.jcodecraeer.okhttpfinal.RequestParams;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one stand-in backend per JVM, the app pointed at it by the
 * {@link HttpRequest#SERVER_PROPERTY} setting, and the app's static state reset per test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInSupport {
    protected static BackendServer server;
    public static final String DEMO_PHONE = "13800000000";
    public static final String DEMO_PASSWORD = "123456";

    @Before
    public void pointAppAtStandIn() throws Exception {
        if (server == null) {
            server = BackendServer.start(0, "stubs/server/seed.json");
        }
        System.setProperty(HttpRequest.SERVER_PROPERTY, server.url());
        resetStatic(DbService.class, "instance");
        resetStatic(LocalBroadcastManager.class, "mInstance");
    }

    @After
    public void logoutQuietly() throws Exception {
        if (UserControl.isLoginIn()) {
            UserControl.logout();
        }
        resetStatic(DbService.class, "instance");
    }

    private static void resetStatic(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets requests in flight answer and runs what they posted. */
    public static void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Logs the demo user in through the app's login request and UserControl. */
    public static void login() throws Exception {
        RequestParams params = new RequestParams();
        params.addFormDataPart("username", DEMO_PHONE);
        params.addFormDataPart("password", DEMO_PASSWORD);
        signIn("http://203.0.113.10/index.php?g=app&m=user&a=login", params);
    }

    /** Posts a login or register request and loads the user it returns through UserControl. */
    public static void signIn(String url, RequestParams params) throws Exception {
        HttpRequest.post(url, params, new JsonHttpRequestCallback() {
            @Override
            protected void onSuccess(JSONObject object) {
                UserControl.load(object.getJSONObject("result"));
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserControl.isLoginIn();
            }
        });
    }
}
