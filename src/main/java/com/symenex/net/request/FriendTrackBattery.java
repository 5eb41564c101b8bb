/*
 * Toggles whether battery level is tracked for one friend. getBody asks for the opposite of the
 * friend's current flag, and onSuccess flips the local flag to match once the server accepts the
 * request. The response body is never read, and results reach the HTTPRequestCallback as true or
 * false.
 */
package com.symenex.net.request;

import android.content.Context;
import android.util.Log;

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

public class FriendTrackBattery extends AsyncHttpResponseHandler {

    private static final String resourceUrl = "friend/trackbattery";

    /**
     * Read by getBody to build the request and again by onSuccess to flip the flag, so both must
     * see the same friend.
     */
    private Friend friend;
    private HTTPRequestCallback requestResponder;

    public FriendTrackBattery(HTTPRequestCallback responder) {
        this.requestResponder = responder;
    }

    /**
     * Offline, false is reported with no request; if UTF-8 encoding fails, the trace is printed
     * and no callback is made.
     */
    public void send(Context context, Friend friend) {
        if (NetworkAccessUtil.isOnline(context)) {
            try {
                this.friend = friend;
                ByteArrayEntity byteArrayEntity = new ByteArrayEntity(getBody().getBytes("UTF-8"));
                byteArrayEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
                HTTPClient.setClientBasicAuthCredentials();
                HTTPClient.post(context, resourceUrl, byteArrayEntity, this);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            requestResponder.callback(false, this);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        if (requestResponder != null) {
            requestResponder.callback(false, this);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        if (requestResponder != null) {
            // The local flag changes only here, after a success, so a failed request leaves it as
            // it was.
            friend.setTrackBattery(!friend.isTrackBattery());
            requestResponder.callback(true, this);
        }
    }

    protected String getBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", friend.getPhone());
            // Sends the inverse of the current flag: isTrackBattery true sends 0, and false sends
            // 1.
            jsonObject.put("trackBattery", friend.isTrackBattery() ? 0 : 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("FriendTrackBattery ", jsonObject.toString());
        return jsonObject.toString();
    }

}
