/*
 * Registers the device's push-messaging id with the server by posting it as JSON, and reports the
 * result through the callback. Unlike the alarm and friend handlers, it does not set basic-auth
 * credentials itself. The request therefore carries whatever credentials were last stored on the
 * shared async client, or none.
 */
package com.symenex.net.request;

import android.content.Context;
import android.util.Log;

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

public class DeviceRegister extends AsyncHttpResponseHandler {
	private static final String resourceURL = "device/register";
	private HTTPRequestCallback requestResponder;
	String gcm_id;

	public DeviceRegister(HTTPRequestCallback requestResponder, String gcm_id) {
		this.requestResponder = requestResponder;
		this.gcm_id = gcm_id;
	}

	public void sendGCMId (Context context) {
		if (NetworkAccessUtil.isOnline(context)) {
			try {
				// getBody runs twice, once for the log and once for the entity. Both calls read
				// the same gcm_id, so they give the same text.
				Log.d("send device id", getBody());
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
			// The body is always the id plus "type" 0. With a null id, org.json's put removes the
			// key, leaving only "type".
			httpBody.put("type", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return httpBody.toString();
	}
}
