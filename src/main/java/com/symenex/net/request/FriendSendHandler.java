/*
 * Pushes one friend's settings to the server and copies the server's view of two of them back.
 * send stores the friend and posts its id, alias, phone, tracksMe and drawOnMap as JSON, after
 * setting basic-auth credentials. onSuccess then sets tracksMe and drawOnMap from the reply object
 * before reporting true; failures of any parsed shape report false.
 */
package com.symenex.net.request;

import android.content.Context;
import android.util.Log;

import com.symenex.models.Friend;
import com.symenex.net.HTTPClient;
import com.symenex.net.HTTPRequestCallback;
import com.symenex.util.NetworkAccessUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendSendHandler extends JsonHttpResponseHandler {

    private static String resourceUrl = "friend/send";

    /**
     * Read by getBody when the request is built and again by onSuccess when the reply arrives, so
     * it must stay the same friend in between.
     */
    private Friend friend;
    private HTTPRequestCallback requestResponder;

    public FriendSendHandler(HTTPRequestCallback responder) {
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
     * Produces {"id":..,"alias":..,"phone":..,"tracksMe":..,"drawOnMap":..}. JSONObject.put with a
     * null value removes the key, so a null tracksMe is left out of the body rather than sent as
     * null.
     */
    protected String getBody() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("id", friend.getId());
            jsonObject.put("alias", friend.getName());
            jsonObject.put("phone", friend.getPhone());
            jsonObject.put("tracksMe", friend.getTracksMe());
            jsonObject.put("drawOnMap", friend.isDrawOnMap());
            Log.d("friend send ", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        onFailure();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        onFailure();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        onFailure();
    }

    /**
     * Shared by the three library failure overloads, which differ only in how the error body was
     * parsed.
     */
    private void onFailure() {
        if (requestResponder != null) {
            requestResponder.callback(false, this);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
            // If tracksMe is missing, the exception also skips drawOnMap. Because the catch only
            // prints, true is still reported below.
            friend.setTracksMe(response.getBoolean("tracksMe"));
            friend.setDrawOnMap(response.getBoolean("drawOnMap"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (requestResponder != null) {
            requestResponder.callback(true, this);
        }
    }
}
