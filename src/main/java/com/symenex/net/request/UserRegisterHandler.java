/*
 * Registers the user's phone with the server by posting {"phone": ...} to user/register and
 * turning the raw response into a true or false callback. On failure, the HTTP status is kept in
 * answer_code on this handler, which is the object passed back to the callback.
 */
package com.symenex.net.request;

import android.content.Context;

import com.symenex.models.User;
import com.symenex.net.HTTPClient;
import com.symenex.net.HTTPRequestCallback;
import com.symenex.util.NetworkAccessUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterHandler extends AsyncHttpResponseHandler {

    private static final String resourceURL = "user/register";

    private HTTPRequestCallback requestResponder;
    /**
     * Written only in onFailure, so it stays 0 until a failure has been received.
     */
    public int answer_code;

    public UserRegisterHandler(HTTPRequestCallback responder) {
        this.requestResponder = responder;
    }

    /**
     * Offline, false is reported at once and answer_code is left unchanged; if UTF-8 encoding
     * fails, the trace is printed and no callback is made.
     */
    public void register(Context context) {
        if (NetworkAccessUtil.isOnline(context)) {
            try {
                // posts the user's phone as a JSON body
                ByteArrayEntity byteArrayEntity = new ByteArrayEntity(getBody().getBytes("UTF-8"));
                byteArrayEntity.setContentType(new BasicHeader("Content-Type", "application/json; charset=utf-8"));
                HTTPClient.post(context, resourceURL, byteArrayEntity, this);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        else {
            requestResponder.callback(false, this);
        }
    }

    protected String getBody() { // builds a JSON object with the user's phone
        JSONObject httpBody = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null phone yields the body
            // {}.
            httpBody.put("phone", User.getPhone());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return httpBody.toString();
    }

    // calls back if request responds , but... still will call back with false in case of timeout
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // The response body is ignored; only the library's choice between success and failure
        // decides the reported value.
        if (requestResponder != null) {
            requestResponder.callback(true, this);
        }
    }

    // calls back on failure and keeps the status code
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
        // Stored before the callback runs, so the callback can already read the status from the
        // handler it receives.
        answer_code = statusCode;
        if (requestResponder != null) {
            requestResponder.callback(false, this);
        }
    }
}
