/*
 * Adapts the byte-array success and failure callbacks of the async HTTP handler into string hooks.
 * Bodies are decoded as UTF-8 and passed to onSuccess(int, Header[], String) and
 * onFailure(Throwable, String), which subclasses override.
 */
package com.elrovo.api;

import android.app.Activity;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public class RequestCallback extends AsyncHttpResponseHandler {

    private static final String ENCODE_TYPE = "UTF-8";
    private Activity act;

    public RequestCallback() {
    }

    public RequestCallback(Activity act) {
        this.act = act;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            // A null or zero-length body produces no string callback at all, so subclasses hear
            // nothing about an empty successful response.
            if (responseBody != null && responseBody.length > 0) {
                onSuccess(statusCode, headers, new String(responseBody, ENCODE_TYPE));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            onFailure(e.getCause(), "UnsupportedEncodingException");
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
        try {
            if (responseBody != null && responseBody.length > 0) {
                onFailure(throwable, new String(responseBody, ENCODE_TYPE));
            } else {
                // Unlike success, an empty failure body is still reported, with "" as the content.
                onFailure(throwable, "");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            onFailure(e.getCause(), "UnsupportedEncodingException");
        }
    }

    public void onSuccess(int statusCode, Header[] headers, String content) {
    }

    public void onFailure(Throwable error, String content) {
    }
}
