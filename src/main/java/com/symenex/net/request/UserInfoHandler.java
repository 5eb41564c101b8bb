/*
 * Loads the signed-in user's profile from user/getinfo and rebuilds the in-memory state held by
 * User. When the reply parses as an object, onSuccess first saves the login and password to
 * preferences, then reads zones, id, email and name. It then replaces the friend map with the
 * phone's contacts, merges the server's friends into it, and records the server's contact phones.
 * getInfo must run first, because it stores the context that both the preference write and the
 * contact read use.
 */
package com.symenex.net.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.symenex.models.Friend;
import com.symenex.models.User;
import com.symenex.net.HTTPClient;
import com.symenex.net.HTTPRequestCallback;
import com.symenex.util.ContactUtil;
import com.symenex.util.NetworkAccessUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoHandler extends JsonHttpResponseHandler {

    private static final String resourceURL = "user/getinfo";

    /**
     * Wall-clock milliseconds at sending; the logged duration is the reply time minus this.
     */
    private long timeSendRequest;
    private HTTPRequestCallback requestResponder;
    /**
     * Set by getInfo only when online, and used by onSuccess for the preferences and the phone's
     * contacts.
     */
    private Context context;

    public UserInfoHandler(HTTPRequestCallback responder) {
        this.requestResponder = responder;
    }

    public void getInfo(Context context) {
        if (NetworkAccessUtil.isOnline(context)) {
            this.context = context;
            timeSendRequest = (new Date()).getTime();
            HTTPClient.setClientBasicAuthCredentials();
            // A GET with no parameters; a reply that parses as an object reaches the JSONObject
            // overload of onSuccess.
            HTTPClient.get(resourceURL, null, this);
        } else requestResponder.callback(false, this);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);

        // Runs before parsing, so the credentials are saved even if the body below fails to parse.
        saveAuthDataToPreferences();

        Long timeResponded = (new Date()).getTime();
        Long requestTime = timeResponded - timeSendRequest;

        Log.i("debug time ", "UserInfoHandler time " + String.valueOf(requestTime));

        try {
            // The same zones array is read twice: once for zones and once for alarms.
            User.readZones(response.getJSONArray("zones"));
            User.setId(response.getLong("id"));
            User.setEmail(response.getString("email"));
            User.setName(response.getString("name"));
            User.readAlarms(response.getJSONArray("zones"));

            // receive friends array
            JSONArray friendsJSONArray = response.getJSONArray("friends");
            // save contact from phone to friend array
            User.setFriends(ContactUtil.readContactsFromPhoneHashMap(context));
            // Server friends are merged into the contact map by phone; a phone not among the
            // contacts becomes a new Friend named by the server's alias.
            for (int i = 0; i < friendsJSONArray.length(); i++) {
                // receive friend object form friend array
                JSONObject friendJSONObject = friendsJSONArray.getJSONObject(i);
                // try to find friend in friend array, read from phone
                Friend friend = User.getFriendById(friendJSONObject.getString("phone"));
                if (friend == null) { // if friend not found, then it is friend without contact in phone
                    friend = new Friend(friendJSONObject.getString("alias"), friendJSONObject.getString("phone"));
                    User.getFriends().put(friendJSONObject.getString("phone"), friend);
                    // Looked up again after the put, so the settings below go to the entry stored
                    // in the map.
                    friend = User.getFriendById(friendJSONObject.getString("phone"));
                } else if (!friend.getPhone().equals(User.getPhone())) {
                    // The id is copied only for contacts already present whose phone is not the
                    // user's own; entries created just above get no id here.
                    friend.setId(friendJSONObject.getLong("id"));
                }
                // parse other data to friend
                friend.setDrawOnMap(friendJSONObject.getBoolean("drawOnMap"));
                // Any value above zero means on, so 1 gives true and 0 gives false.
                friend.setTrackBattery(friendJSONObject.getLong("trackBattery") > 0);
                try {
                    friend.setTracksMe(friendJSONObject.getBoolean("tracksMe"));
                }
                catch (Exception e){  // tracksMe may be absent or null
                    friend.setTracksMe(null);
                }
            }
            // read contacts from server
            JSONArray contactsJSONArray = response.getJSONArray("contacts");
            for (int i = 0; i < contactsJSONArray.length(); i++) {
                JSONObject contactJSONObject = contactsJSONArray.getJSONObject(i);
                // Only the phones matter, so each is stored with an empty value;
                // FriendSendAllHandler leaves these phones out of its upload.
                User.serverContacts.put(contactJSONObject.getString("phone"), "");
            }

        } catch (JSONException e) {
            // A parse error stops reading part-way and leaves User partly updated, yet the
            // callback below still reports true.
            e.printStackTrace();
        }
        requestResponder.callback(true, this);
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

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        onFailure();
    }

    private void onFailure() {
        if (requestResponder != null) {
            requestResponder.callback(false, this);
        }
    }

    private void saveAuthDataToPreferences() {
        // Same file and keys FriendSendAllHandler reads the login back from.
        SharedPreferences settings = context.getSharedPreferences("wokkalokka", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("saved_login", User.getPhone());
        editor.putString("saved_password", User.getPassword());
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }
}
