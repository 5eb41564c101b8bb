/*
 * Asks the server to invite a friend by phone number. invite stores the friend, posts {"phone":
 * ...} to friend/invite, and turns the raw response into a true or false callback without reading
 * the response body.
 */
package com.symenex.net.request;

import android.content.Context;

import com.symenex.models.Friend;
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

public class FriendInviteHandler extends AsyncHttpResponseHandler {

    private static final String resourceUrl = "friend/invite";

    private Friend friend;
    private HTTPRequestCallback requestResponder;

    public FriendInviteHandler(HTTPRequestCallback responder) {
        this.requestResponder = responder;
    }

    /**
     * If UTF-8 encoding fails, the trace is printed and no callback is made; offline, false is
     * reported without sending anything.
     */
    public void invite(Context context, Friend friend) {
        if (NetworkAccessUtil.isOnline(context)) {
            try {
                // Set before getBody runs, because getBody reads the phone from it.
                this.friend = friend;
                ByteArrayEntity byteArrayEntity = new ByteArrayEntity(getBody().getBytes("UTF-8"));
                byteArrayEntity.setContentType(new BasicHeader("Content-Type", "application/json; charset=utf-8"));
                HTTPClient.post(context, resourceUrl, byteArrayEntity, this);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            requestResponder.callback(false, this);
        }

    }

    /**
     * Only the phone is sent, so the body is {"phone":"..."}, or {} when the phone is null, since
     * JSONObject.put with null removes the key.
     */
    protected String getBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", friend.getPhone());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        if (requestResponder != null) {
            requestResponder.callback(true, this);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
        if (requestResponder != null) {
            requestResponder.callback(false, this);
        }
    }
}
