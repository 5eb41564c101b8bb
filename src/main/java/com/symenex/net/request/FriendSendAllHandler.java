/*
 * Uploads the user's friend list, minus the user's own entry and any phone already known from the
 * server, and applies the server's reply to the in-memory friends held by User. sendAll makes sure
 * User has a phone, falling back to the saved login. It then sets credentials, stamps the send
 * time and posts an array of phone/alias objects. onSuccess logs the round-trip time, marks each
 * returned friend registered or unregistered by its id, then adds an entry for the user before
 * reporting success.
 */
package com.symenex.net.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.symenex.R;
import com.symenex.models.Friend;
import com.symenex.models.User;
import com.symenex.net.HTTPClient;
import com.symenex.net.HTTPRequestCallback;
import com.symenex.util.NetworkAccessUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendSendAllHandler extends JsonHttpResponseHandler {

    private static String resourceUrl = "friend/sendall";

    private HTTPRequestCallback requestResponder;
    /**
     * Wall-clock milliseconds when the request is posted; onSuccess subtracts it from the reply
     * time, so a send at 1000 and a reply at 1350 logs 350.
     */
    private long timeSendRequest;
    /**
     * Kept for onSuccess, which needs it to load the string resource that names the user's own
     * entry.
     */
    Context context;

    public FriendSendAllHandler(HTTPRequestCallback responder) {
        this.requestResponder = responder;
    }

    public void sendAll(Context context) {
        this.context = context;
        if (NetworkAccessUtil.isOnline(context)) {
            try {
                ByteArrayEntity byteArrayEntity = new ByteArrayEntity(getBody().getBytes("UTF-8"));
                byteArrayEntity.setContentType(new BasicHeader("Content-Type", "application/json; charset=utf-8"));
                // basic authentication using the saved login and password
                if (User.getPhone() == null) {
                    SharedPreferences settings = context.getSharedPreferences("wokkalokka", Context.MODE_PRIVATE);
                    String saved_login = settings.getString("saved_login", "");
                    User.setPhone(saved_login);
                }
                HTTPClient.setClientBasicAuthCredentials();
                // Stamped just before posting, so the logged time runs from the post to the moment
                // onSuccess begins.
                timeSendRequest = (new Date()).getTime();
                HTTPClient.post(context, resourceUrl, byteArrayEntity, this);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else requestResponder.callback(false, this);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        onFailure();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        onFailure();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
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
    public void onSuccess(int statusCode, Header[] headers, JSONArray friendsJSONArray) {
        super.onSuccess(statusCode, headers, friendsJSONArray);

        Long timeResponded = (new Date()).getTime();
        Long requestTime = timeResponded - timeSendRequest;

        Log.d("debug time ", "FriendSendAllHandler time " + String.valueOf(requestTime));

        try {
            // Each returned object is matched to an existing friend by phone. An id above zero
            // means registered, so id 42 gives REGISTERED and id 0 gives UNREGISTERED, and the id
            // is stored either way.
            for (int i = 0; i < friendsJSONArray.length(); i++) {
                JSONObject friendJSONObject = friendsJSONArray.getJSONObject(i);
                Friend friend = User.getFriendById(friendJSONObject.getString("phone"));
                Boolean registered = friendJSONObject.getInt("id") > 0;
                friend.setStatus(registered ? Friend.REGISTERED : Friend.UNREGISTERED);
                friend.setId(friendJSONObject.getLong("id"));
            }
            // add "I am"
            Friend I_am = new Friend(context.getString(R.string.string_i_am), User.getPhone());
            I_am.setTrackedMe(true);
            I_am.setTracksMe(true);
            I_am.setId(User.getId());
            I_am.setStatus(Friend.REGISTERED);
            User.getFriends().put(I_am.getPhone(), I_am);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (requestResponder != null) {
            requestResponder.callback(true, this);
        }
    }

    protected String getBody() {
        JSONArray jsonArray = new JSONArray();
        // The map's values are copied into a list and iterated from that copy.
        ArrayList<Friend> allFriendContacts = new ArrayList<>(User.getFriends().values());

        try {
            // collect jsonobject with name and phone to array list
            ArrayList<JSONObject> friendsJSONArrayList = new ArrayList<>();
            for (Friend friend : allFriendContacts) {
                // add all friends are not "I Am"
                if (!friend.getPhone().equals(User.getPhone())
                    // don't add friend which read from server
                    && !User.serverContacts.containsKey(friend.getPhone())) {

                    JSONObject friendJSONObject = new JSONObject();
                    friendJSONObject.put("phone", friend.getPhone());
                    friendJSONObject.put("alias", friend.getName());
                    friendsJSONArrayList.add(friendJSONObject);
                }
            }
            // If no friend passes the filter, the list is empty and the body sent is [].
            jsonArray = new JSONArray(friendsJSONArrayList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

}
