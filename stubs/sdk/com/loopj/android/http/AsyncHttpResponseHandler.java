/*
 * Stand-in for AsyncHttpResponseHandler of the app's variant of loopj android-async-http
 * (com.loopj.android.http). HttpClient calls it on the main thread: onSuccess with the body text
 * for a 2xx answer, else one onFailure, then onFinish. An HTTP error status comes as an
 * org.apache.http.client.HttpResponseException with the error body; the default failure
 * callbacks hand on from the most specific form to onFailure(Throwable).
 */
package com.loopj.android.http;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.client.HttpResponseException;

public class AsyncHttpResponseHandler {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public AsyncHttpResponseHandler() {
    }

    /**
     * content is the response body as a String.
     */
    public void onSuccess(Object content) {
    }

    public void onFailure(Throwable error) {
    }

    public void onFailure(Throwable error, String content) {
        onFailure(error);
    }

    public void onFailure(HttpResponseException error, String content) {
        onFailure((Throwable) error, content);
    }

    public void onFinish() {
    }

    void sendSuccess(final String content) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onSuccess(content);
                } finally {
                    onFinish();
                }
            }
        });
    }

    void sendFailure(final Throwable error, final String content) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (error instanceof HttpResponseException) {
                        onFailure((HttpResponseException) error, content);
                    } else {
                        onFailure(error, content);
                    }
                } finally {
                    onFinish();
                }
            }
        });
    }
}
