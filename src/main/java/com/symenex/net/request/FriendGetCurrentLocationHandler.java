/*
 * Asks the server for a friend's current location by posting that friend's id, and tells the
 * callback whether the request went through. The response body is not read; only success or
 * failure is passed on. send stores the friend in a field because getBody reads it to build the
 * post body.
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

public class FriendGetCurrentLocationHandler extends AsyncHttpResponseHandler {

	private static String resourceUrl = "friend/askcurrentlocation";
	private HTTPRequestCallback requestResponder;
	private Friend friend;
	
	public FriendGetCurrentLocationHandler (HTTPRequestCallback requestResponder) {
		this.requestResponder = requestResponder;
	}
	
	
	public void send (Context context, Friend friend) {
		if (NetworkAccessUtil.isOnline(context)) {
			try {
				// The friend is stored only on the online path. When offline, the field keeps
				// whichever friend an earlier call set.
				this.friend = friend;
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
		JSONObject friendJSONObject = new JSONObject();
		try {
			// The body holds only the friend's id, under "id".
			friendJSONObject.put("id", friend.getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return friendJSONObject.toString();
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
