/*
 * Pulls the list of friends who allow this user to track them and rewrites each friend's trackedMe
 * flag from it. getTracked issues the GET. onSuccess gathers the reply's phones into a set and
 * then walks User's friends map, so a friend absent from the reply is set to false. A failure only
 * reports false, leaving the flags as they were.
 */
package com.symenex.net.request;

import com.symenex.models.Friend;
import com.symenex.models.User;
import com.symenex.net.HTTPClient;
import com.symenex.net.HTTPRequestCallback;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashSet;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the phones of the friends who let this user track them and sets each friend's trackedMe
 * from it. The user's own entry stays tracked.
 */
public class FriendGetTrackedHandler extends JsonHttpResponseHandler {

	private static final String resourceUrl = "friend/gettracked";

	private HTTPRequestCallback requestResponder;

	public FriendGetTrackedHandler(HTTPRequestCallback responder) {
		this.requestResponder = responder;
	}

	/**
	 * No online check is made before the request.
	 */
	public void getTracked() {
		HTTPClient.setClientBasicAuthCredentials();
		HTTPClient.get(resourceUrl, null, this);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONArray trackedJSONArray) {
		super.onSuccess(statusCode, headers, trackedJSONArray);
		try {
			// The set gives constant-time lookups below and folds repeated phones into one.
			HashSet<String> tracked = new HashSet<String>();
			for (int i = 0; i < trackedJSONArray.length(); i++) {
				tracked.add(trackedJSONArray.getJSONObject(i).getString("phone"));
			}
			for (Friend friend : User.getFriends().values()) {
				// The user's own entry is skipped, so it keeps its flag whatever the reply says. A
				// JSONException part way through the array leaves every flag unchanged, because
				// the set is applied only after it is complete.
				if (!friend.getPhone().equals(User.getPhone()))
					friend.setTrackedMe(tracked.contains(friend.getPhone()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (requestResponder != null)
			requestResponder.callback(true, this);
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

	private void onFailure() {
		if (requestResponder != null)
			requestResponder.callback(false, this);
	}
}
