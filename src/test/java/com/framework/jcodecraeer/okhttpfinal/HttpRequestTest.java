package com.framework.jcodecraeer.okhttpfinal;

import com.dralalix.examapp.StandInSupport;
import com.dralalix.examapp.model.login.UserControl;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HttpRequestTest extends StandInSupport {
    private static final String COUNT_URL = "http://203.0.113.1/index.php?g=app&m=message&a=count";
    private final List<String> events = new ArrayList<>();

    /**
     * Copies the typed callback's type in an instance initializer, so the response is parsed as
     * that callback would parse it. The wrapper records the outcome: success with the result's
     * class and value, failure with its code, then finish.
     */
    private <T> BaseHttpRequestCallback<T> recorder(final BaseHttpRequestCallback<T> typed) {
        return new BaseHttpRequestCallback<T>() {
            {
                type = typed.type;
            }

            @Override
            protected void onSuccess(T t) {
                events.add("success:" + (t == null ? null : t.getClass().getSimpleName()) + ":" + t);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                events.add("failure:" + errorCode);
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }
        };
    }

    private void awaitFinish() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains("finish");
            }
        });
    }

    @Test
    public void addressSettingKeepsPathAndQueryAndUnsetLeavesUrl() {
        String local = server.url().replaceAll("/$", "");
        assertEquals(local + "/index.php?g=app&m=news", HttpRequest.resolve("http://203.0.113.10/index.php?g=app&m=news"));
        assertEquals(local + "/index.php?g=app&m=banner", HttpRequest.resolve("http://203.0.113.1/index.php?g=app&m=banner"));
        // With the setting cleared, URLs pass through unchanged; the base class sets it again
        // before the next test.
        System.clearProperty(HttpRequest.SERVER_PROPERTY);
        assertEquals("http://203.0.113.1/a?b=c", HttpRequest.resolve("http://203.0.113.1/a?b=c"));
    }

    @Test
    public void tokenIsSentAfterLoginAndDroppedAfterLogout() throws Exception {
        RequestParams params = new RequestParams();
        // A null form value must not stop the request from being sent.
        params.addFormDataPart("keyword", (String) null);
        HttpRequest.post(COUNT_URL, params, recorder(new JsonHttpRequestCallback()));
        awaitFinish();
        // Without a login, the refusal still arrives as a success event, because code 401 sits
        // inside the JSON body. The event text doubles as the assertion message.
        assertTrue(events.get(0), events.get(0).contains("\"code\":401"));

        login();
        events.clear();
        HttpRequest.post(COUNT_URL, new RequestParams(), recorder(new JsonHttpRequestCallback()));
        awaitFinish();
        // After login() the same request carries the user's token and is answered with code 1.
        assertTrue(events.get(0), events.get(0).contains("\"code\":1"));

        UserControl.logout();
        events.clear();
        // After logout a GET is answered with 401 again, so the token is dropped for GET as well
        // as POST.
        HttpRequest.get(COUNT_URL, new RequestParams(), recorder(new JsonHttpRequestCallback()));
        awaitFinish();
        assertTrue(events.get(0), events.get(0).contains("\"code\":401"));
    }

    @Test
    public void responseTypesFollowTheCallback() throws Exception {
        // Null params are accepted. A StringHttpRequestCallback gets the raw body, here the text
        // of a JSON object.
        HttpRequest.post(COUNT_URL, null, recorder(new StringHttpRequestCallback()));
        awaitFinish();
        assertTrue(events.get(0), events.get(0).startsWith("success:String:{"));
        events.clear();
        HttpRequest.post(COUNT_URL, null, recorder(new JsonArrayHttpRequestCallback()));
        awaitFinish();
        // The same object body cannot be read as a JSON array, which ends in a failure with the
        // parse-error code rather than an exception.
        assertEquals("failure:" + BaseHttpRequestCallback.ERROR_RESPONSE_DATA_PARSE_EXCEPTION, events.get(0));
    }

    @Test
    public void unreachableServerFailsWith1003ThenFinishes() throws Exception {
        int port;
        // Binding port 0 and then closing the socket gives a free port with nothing listening, so
        // the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty(HttpRequest.SERVER_PROPERTY, "http://127.0.0.1:" + port + "/");
        HttpRequest.post(COUNT_URL, new RequestParams(), recorder(new JsonHttpRequestCallback()));
        awaitFinish();
        // A connection failure reports code 1003, and finish still comes after it.
        assertEquals("failure:1003", events.get(0));
        assertEquals("finish", events.get(1));
    }
}
