/*
 * Deletes a zone on the server and, once the server confirms, removes that zone and every alarm
 * pointing at it from the User store. delete records the zone, builds a JSON body naming the zone
 * id and the ids of its alarms, and posts it to zone/delete with this handler receiving the reply.
 * The zone field is the state shared between the request and the reply callbacks, and each outcome
 * is reported to the responder as true or false.
 */
package com.symenex.net.request;

import android.content.Context;

import com.symenex.models.Alarm;
import com.symenex.models.User;
import com.symenex.models.Zone;
import com.symenex.net.HTTPClient;
import com.symenex.net.HTTPRequestCallback;
import com.symenex.util.NetworkAccessUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoneDeleteHandler extends AsyncHttpResponseHandler {

	private static final String resourceUrl = "zone/delete";

	private Zone zone;

	private HTTPRequestCallback requestResponder;

	public ZoneDeleteHandler(HTTPRequestCallback requestResponder) {
		this.requestResponder = requestResponder;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] response) {
		// Walks a copy of the alarm map, so deleting alarms from User during the loop does not
		// change the map being iterated.
		HashMap<Integer,Alarm> allAlarms = new HashMap<Integer,Alarm>(User.getAlarms());
		for (Alarm e: allAlarms.values()) {
			if(e.getZoneId().equals(zone.getZoneId()))
				User.deleteAlarm(e.getId());
		}
		// The zone is removed only after its alarms, so no stored alarm is left naming a zone id
		// that no longer exists.
		User.deleteZone(zone.getZoneId());
		if (requestResponder != null)
			requestResponder.callback(true, this);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
		if (requestResponder != null)
			requestResponder.callback(false, this);
	}

	public void delete(Zone zone, Context context) {
		if (NetworkAccessUtil.isOnline(context)) {
			try {
				// Must be set before getBody, which reads the zone's id, and before the reply
				// arrives, since onSuccess reads it too.
				this.zone = zone;
				ByteArrayEntity entity = new ByteArrayEntity(getBody().getBytes("UTF-8"));
				entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
				HTTPClient.setClientBasicAuthCredentials();
				HTTPClient.post(context, resourceUrl, entity, this);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			// Offline, no request is made and the responder hears false at once.
			requestResponder.callback(false, this);
		}
	}

	protected String getBody() {
		JSONObject requestObj = new JSONObject();
		String jsonStr = null;
		try {
			requestObj.put("id", zone.getZoneId());
			JSONArray alarmsArray = new JSONArray();
			for (int i = 0; i < User.getAlarmList().size(); i++) {
				if(User.getAlarmList().get(i).getZoneId().equals(zone.getZoneId())) {
					JSONObject jo = new JSONObject();
					jo.put("id", User.getAlarmList().get(i).getId());
					alarmsArray.put(jo);
				}
			}
			requestObj.put("alarms", alarmsArray);
			jsonStr = requestObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonStr;
	}
}
