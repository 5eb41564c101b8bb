/*
 * Sends an alarm's full description with a new on/off state to the server. The state is applied to
 * the local Alarm object only after the server accepts it. changeState stores the alarm and the
 * new state in fields because getBody reads them now and onSuccess reads them again when the reply
 * arrives. An instance should therefore not start a second change before the first reply comes
 * back. Success, failure and the offline case all go to the given callback.
 */
package com.symenex.net.request;

import android.content.Context;

import com.symenex.models.Alarm;
import com.symenex.models.User;
import com.symenex.net.HTTPClient;
import com.symenex.net.HTTPRequestCallback;
import com.symenex.util.NetworkAccessUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmChangeStateHandler extends AsyncHttpResponseHandler {
	private static String resourceUrl = "alarm/changestate";
	private HTTPRequestCallback requestResponder;
	private Alarm alarm;
	private int newstate;
	
	public AlarmChangeStateHandler (HTTPRequestCallback requestResponder) {
		this.requestResponder = requestResponder;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// The local state changes only here, after the server reports success. On failure the
		// alarm keeps its old state.
		alarm.setState(newstate);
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

	public void changeState (Alarm alarm, int newState, Context context) {
		if (NetworkAccessUtil.isOnline(context)) {
			try {
				// Both fields must be set before getBody runs, because it reads them.
				this.newstate = newState;
				this.alarm = alarm;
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
		JSONObject jsonAlarm = new JSONObject();
		try {
			jsonAlarm.put("id", alarm.getId());
			// The integer state is sent as a boolean: 1 becomes true, and any other value, such as
			// 0 or 2, becomes false.
			jsonAlarm.put("state", newstate == 1);
			jsonAlarm.put("type", alarm.getType());
			jsonAlarm.put("beginTime", alarm.getBeginTime());
			jsonAlarm.put("endTime", alarm.getEndTime());
			
			JSONArray friends = new JSONArray();					
			JSONObject friend;
			for (int i = 0; i < alarm.getFriendIDs().size(); i++){
				friend = new JSONObject();
				friend.put("phone", alarm.getFriendIDs().get(i));
				// Each friend ID is sent as "phone", and the alias comes from looking that ID up
				// in the user's friend list.
				friend.put("alias", User.getFriendById(alarm.getFriendIDs().get(i)).getName());
				
				friends.put(friend);
			}
			
			JSONObject zone = new JSONObject().put("id", alarm.getZoneId());
			jsonAlarm.put("zone", zone);
			jsonAlarm.put("friends", friends);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonAlarm.toString();
	}
}
