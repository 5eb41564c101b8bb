/*
 * Sends one new alarm to the server as a JSON POST and, once the server answers with an id, copies
 * that alarm into User's list. A caller fills the public fields and then calls send. The loopj
 * client later calls onSuccess or one of the three onFailure overloads, and each of these reports
 * true or false to the HTTPRequestCallback. getBody and onSuccess both read the same public
 * fields, so changing them between send and the reply changes what is stored locally.
 */
package com.symenex.net.request;

import android.content.Context;

import com.symenex.models.Alarm;
import com.symenex.models.Friend;
import com.symenex.models.User;
import com.symenex.net.HTTPClient;
import com.symenex.net.HTTPRequestCallback;
import com.symenex.util.NetworkAccessUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a new alarm built from the public fields. On success the alarm, with the id the server
 * gives, is added to User. Unset fields go as "" and no friends.
 */
public class AlarmSendHandler extends JsonHttpResponseHandler {

	private static final String resourceUrl = "alarm/send";

	private HTTPRequestCallback requestResponder;

	public String beginTime;
	public String endTime;
	public int alarmType;
	public String zoneID;
	public ArrayList<String> friendsIDs;

	public AlarmSendHandler(HTTPRequestCallback requestResponder) {
		this.requestResponder = requestResponder;
	}

	/**
	 * When offline, the callback gets false at once and no request is made. If UTF-8 encoding
	 * throws, only the stack trace is printed and no callback follows.
	 */
	public void send(Context context) {
		if (NetworkAccessUtil.isOnline(context)) {
			try {
				ByteArrayEntity entity = new ByteArrayEntity(getBody().getBytes("UTF-8"));
				entity.setContentType(new BasicHeader("Content-Type", "application/json; charset=utf-8"));
				// Credentials are set on the shared client right before each request, so this call
				// has to come before post.
				HTTPClient.setClientBasicAuthCredentials();
				HTTPClient.post(context, resourceUrl, entity, this);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else
			requestResponder.callback(false, this);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {
			Alarm alarm = new Alarm();
			// A reply without an integer "id" throws here, so nothing is appended, yet the
			// callback below still reports true.
			alarm.setId(response.getInt("id"));
			alarm.setZoneId(valueOrEmpty(zoneID));
			alarm.setBeginTime(valueOrEmpty(beginTime));
			alarm.setEndTime(valueOrEmpty(endTime));
			alarm.setType(alarmType);
			// State 1 matches the "state": true that getBody sends.
			alarm.setState(1);
			if (friendsIDs != null) {
				for (String friendID : friendsIDs)
					alarm.appendChildId(friendID);
			}
			User.appendAlarm(alarm);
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

	private static String valueOrEmpty(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Produces beginTime, endTime, type, state, zone {id} and friends [{phone, alias}]. For
	 * example, with zoneID null and friendsIDs holding one phone that is not in the friend list,
	 * the body has zone id "" and one friend with alias "".
	 */
	protected String getBody() {
		JSONObject jsonAlarm = new JSONObject();
		try {
			jsonAlarm.put("beginTime", valueOrEmpty(beginTime));
			jsonAlarm.put("endTime", valueOrEmpty(endTime));
			jsonAlarm.put("type", alarmType);
			jsonAlarm.put("state", true);
			jsonAlarm.put("zone", new JSONObject().put("id", valueOrEmpty(zoneID)));
			JSONArray friends = new JSONArray();
			if (friendsIDs != null) {
				for (String friendID : friendsIDs) {
					Friend friend = User.getFriendById(friendID);
					friends.put(new JSONObject().put("phone", friendID)
							.put("alias", friend != null ? friend.getName() : ""));
				}
			}
			jsonAlarm.put("friends", friends);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonAlarm.toString();
	}
}
