/*
 * Tells the server to drop the device's push-messaging id and passes the outcome to the callback.
 * It posts the same JSON shape as registration, but to a different path. No credentials are set
 * here, so the shared async client sends whichever basic-auth credentials were stored last. The id
 * is fixed at construction, so one instance always unregisters the same id.
 */
package com.symenex.net.request;

import android.content.Context;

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

public class DeviceUnregister extends AsyncHttpResponseHandler {
	private static final String resourceURL = "device/unregister";
	private HTTPRequestCallback requestResponder;
	String gcm_id;

	public DeviceUnregister(HTTPRequestCallback requestResponder, String gcm_id) {
		this.requestResponder = requestResponder;
		this.gcm_id = gcm_id;
	}
	
	public void sendGCMId (Context context) {
		// When offline, no request is made and the callback receives false at once, before this
		// method returns.
		if (NetworkAccessUtil.isOnline(context)) {
			try {
				ByteArrayEntity entity = new ByteArrayEntity(getBody().getBytes("UTF-8"));
				entity.setContentType(new BasicHeader("Content-Type", "application/json; charset=utf-8"));
				HTTPClient.post(context, resourceURL, entity, this);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else
			requestResponder.callback(false, this);
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		if (requestResponder != null) {
			requestResponder.callback(true, this);
			return;
		}
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		if (requestResponder != null) {
			requestResponder.callback(false, this);
			return;
		}
	}
	
	protected String getBody(){
		JSONObject httpBody = new JSONObject();
		try {
			httpBody.put("id", gcm_id);
			// Type 0 is the same value DeviceRegister sends, so both endpoints receive identical
			// bodies for the same id.
			httpBody.put("type", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return httpBody.toString();
	}
}
