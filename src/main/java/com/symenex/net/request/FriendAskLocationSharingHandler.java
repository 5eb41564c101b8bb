/*
 * Posts a friend's id to the server to ask that friend to share their location, then reports the
 * outcome to the callback. No local state changes either way. send stores the friend before
 * anything else, because getBody reads that field. The credentials on the shared async client are
 * refreshed just before posting.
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

public class FriendAskLocationSharingHandler extends AsyncHttpResponseHandler {

	private static String resourceUrl = "friend/asklocationsharing";
	Friend friend;
	private HTTPRequestCallback requestResponder;
	
	public FriendAskLocationSharingHandler (HTTPRequestCallback requestResponder) {
		this.requestResponder = requestResponder;
	}
	
	
	public void send (Context context, Friend friend) {
		// The friend is stored before the online check, so the field holds this friend even when
		// the offline branch runs.
		this.friend = friend;
		if (NetworkAccessUtil.isOnline(context)) {
			try {
				ByteArrayEntity entity = new ByteArrayEntity(getBody().getBytes("UTF-8"));
				entity.setContentType(new BasicHeader("Content-Type", "application/json; charset=utf-8"));
				HTTPClient.setClientBasicAuthCredentials();
				HTTPClient.post(context, resourceUrl, entity, this);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			requestResponder.callback(false, this);
		}
	}
	
	protected String getBody(){
		JSONObject object = new JSONObject();
		try {
			// The body holds only the friend's id, under "id".
			object.put("id", friend.getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object.toString();
	}
	
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		requestResponder.callback(true, this);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		if (requestResponder != null) {
			requestResponder.callback(false, this);
			return;
		}
	}

}
