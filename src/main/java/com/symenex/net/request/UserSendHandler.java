/*
 * Sends the user's email and name to user/sendcredentials after setting basic-auth credentials.
 * The outcome is reported through the HTTPRequestCallback as true or false, and the response body
 * is never read.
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

public class UserSendHandler extends AsyncHttpResponseHandler {

    private static String resourceUrl = "user/sendcredentials";

    private HTTPRequestCallback requestResponder;

    public UserSendHandler(HTTPRequestCallback responder) {
        this.requestResponder = responder;
    }

    /**
     * Offline, no request is sent and the callback gets false at once; if UTF-8 encoding fails,
     * the trace is printed and no callback is made.
     */
    public void send(Context context) {
        if (NetworkAccessUtil.isOnline(context)) {
            try {
                ByteArrayEntity byteArrayEntity = new ByteArrayEntity(getBody().getBytes("UTF-8"));
                byteArrayEntity.setContentType(new BasicHeader("Content-Type", "application/json; charset=utf-8"));
                // basic authentication using the saved login and password
                HTTPClient.setClientBasicAuthCredentials();
                HTTPClient.post(context, resourceUrl, byteArrayEntity, this);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else requestResponder.callback(false, this);
    }

    /**
     * Yields a body such as {"email":"..","name":".."}; a null email or name drops that key, since
     * JSONObject.put with null removes the mapping.
     */
    protected String getBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", User.getEmail());
            jsonObject.put("name", User.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    // calls back if request responds , but... still will call back with false in case of timeout
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // The response body is ignored, and true is reported whatever the success status was.
        requestResponder.callback(true, this);
    }

    // calls back on failure, can be not authorized (wrong password / usernames)
    // or server error or timeout
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
        if (requestResponder != null) {
            // The status code and error are not kept, so the callback cannot tell the failure
            // causes apart.
            requestResponder.callback(false, this);
        }
    }
}
