/*
 * Creates a zone on the server and adds it to the User store under the id the server assigns. send
 * keeps the zone, posts its lat, lon, name and radius as UTF-8 JSON to zone/send, and the JSON
 * reply lands in one of the callbacks. Success copies the reply's "id" onto the zone before
 * storing it, while all three failure overloads funnel into one private method that reports false.
 */
package com.symenex.net.request;

import android.content.Context;

import com.symenex.models.User;
import com.symenex.models.Zone;
import com.symenex.net.HTTPClient;
import com.symenex.net.HTTPRequestCallback;
import com.symenex.util.NetworkAccessUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoneSendHandler extends JsonHttpResponseHandler {

	private static final String resourceUrl = "zone/send";

	private Zone zone;

	private HTTPRequestCallback requestResponder;

	public ZoneSendHandler(HTTPRequestCallback requestResponder) {
		this.requestResponder = requestResponder;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		// If the reply has no string "id", the zone is neither given an id nor added, and the
		// responder below is still called with true.
		try {
			zone.setZoneId(response.getString("id"));
			User.addZone(zone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (requestResponder != null)
			requestResponder.callback(true, this);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
		super.onFailure(statusCode, headers, response, e);
		onFailure();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
		super.onFailure(statusCode, headers, e, errorResponse);
		onFailure();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, e, errorResponse);
		onFailure();
	}

	/**
	 * Shared by the three failure overloads the library may call, depending on whether the error
	 * body parsed as a string, a JSON array or a JSON object.
	 */
	private void onFailure() {
		if (requestResponder != null)
			requestResponder.callback(false, this);
	}

	public void send(Zone zone, Context context) {
		// Offline, nothing is posted and the responder is not called at all, unlike in
		// ZoneDeleteHandler.
		if (NetworkAccessUtil.isOnline(context)) {
			try {
				this.zone = zone;
				ByteArrayEntity entity = new ByteArrayEntity(getBody().getBytes("UTF-8"));
				entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json; charset=utf-8"));
				HTTPClient.setClientBasicAuthCredentials();
				HTTPClient.post(context, resourceUrl, entity, this);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	protected String getBody() {
		JSONObject requestObj = new JSONObject();
		try {
			requestObj.put("lat", zone.getLat());
			requestObj.put("lon", zone.getLon());
			requestObj.put("name", zone.getName());
			requestObj.put("radius", zone.getRadius());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestObj.toString();
	}
}
