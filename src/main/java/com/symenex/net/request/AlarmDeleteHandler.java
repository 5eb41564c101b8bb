/*
 * Asks the server to delete one alarm by id. The alarm is removed from the user's local alarms
 * only when the server reports success. delete stores the id in a field before building the body,
 * and onSuccess reads the same field later. The id held when the reply arrives is therefore the
 * one removed locally. Success, failure and the offline case are all reported to the callback.
 */
package com.symenex.net.request;

import android.content.Context;

import com.symenex.models.User;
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

public class AlarmDeleteHandler extends AsyncHttpResponseHandler {
	private static final String resourceUrl = "alarm/delete";
	private HTTPRequestCallback requestResponder;
	private int alarmId;
	
	public AlarmDeleteHandler (HTTPRequestCallback requestResponder) {
		this.requestResponder = requestResponder;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// Local removal waits for the server's success, so a failed request leaves the alarm in
		// place.
		User.deleteAlarm(alarmId);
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

	public void delete (int alarmId, Context context) {
		if (NetworkAccessUtil.isOnline(context)) {
			try {
				this.alarmId = alarmId;
				ByteArrayEntity entity = new ByteArrayEntity(getBody().getBytes("UTF-8"));
				entity.setContentType(new BasicHeader("Content-Type", "application/json"));
				HTTPClient.setClientBasicAuthCredentials();
				HTTPClient.post(context, resourceUrl, entity, this);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else
			requestResponder.callback(false, this);
	}

	protected String getBody(){
		JSONObject jsonAlarmId = new JSONObject();
		try {
			// The body carries only the id; for example, an id of 7 gives {"id":7}.
			jsonAlarmId.put("id", alarmId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonAlarmId.toString();
	}
}
