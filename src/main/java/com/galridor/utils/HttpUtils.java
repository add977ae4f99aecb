/*
 * Sends GET or POST requests through one shared AsyncHttpClient and turns each reply into a single
 * listener call: onsuccess with the raw body when isSuccess accepts it, otherwise onFail with
 * whatever failure extracts.
 */
package com.galridor.utils;

import com.galridor.listener.RequestFinishListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 网络请求. A reply with ret 0 (or status 200 from the older interfaces) goes to onsuccess; any
 * other reply body goes to onFail (of an older interface's reply, its msg, which those screens
 * show), and no reply at all gives onFail(null).
 */
public class HttpUtils {

    /**
     * Shared by every request, so cancelAllRequests stops pending calls from all screens; the
     * tests reach this field by name through reflection to record request lines, so renaming it
     * breaks them.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void AsyncHttpGet(RequestFinishListener listener, String url, RequestParams params) {
        client.get(url, params, handler(listener));
    }

    public static void AsyncHttpPost(RequestFinishListener listener, String url, RequestParams params) {
        client.post(url, params, handler(listener));
    }

    public static void cancelAllRequests(boolean mayInterruptIfRunning) {
        client.cancelAllRequests(mayInterruptIfRunning);
    }

    private static TextHttpResponseHandler handler(final RequestFinishListener listener) {
        return new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                if (isSuccess(body)) {
                    listener.onsuccess(body);
                } else {
                    // A 2xx reply whose body is rejected still ends in onFail.
                    listener.onFail(failure(body));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable throwable) {
                listener.onFail(failure(body));
            }
        };
    }

    static String failure(String body) {
        try {
            JSONObject obj = new JSONObject(body);
            // A body with ret is handed back whole for the caller to parse; without ret, a missing
            // msg makes getString throw and the catch returns the raw body.
            return obj.has("ret") ? body : obj.getString("msg");
        } catch (Exception e) {
            return body;
        }
    }

    static boolean isSuccess(String body) {
        try {
            JSONObject obj = new JSONObject(body);
            // For example {"ret":0} and {"status":200} pass, {"ret":1} fails, and a body with
            // neither key gets optInt's 0 and fails.
            return obj.has("ret") ? obj.getInt("ret") == 0 : obj.optInt("status") == 200;
        } catch (Exception e) {
            return false;
        }
    }
}
