/*
 * Uploads device locations one at a time as JSON over the synchronous client and reports, per
 * location, whether the upload worked. The synchronous client finishes the request and its
 * callbacks before postSync returns. That is why send can return the sent flag straight after
 * posting, with onSuccess and onFailure as its only writers. The list version calls the single
 * version for each location and collects the ones that went through.
 */
package com.symenex.net.request;

import android.util.Log;

import com.symenex.net.HTTPClient;
import com.symenex.tracker.AskLocation;
import com.symenex.tracker.GPSService;
import com.symenex.tracker.TLog;
import com.symenex.util.TimeUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * Posts one location at a time through the synchronous client. The outcome is read back from the
 * sent flag after each call.
 */
public class CoordSendHandler  extends AsyncHttpResponseHandler {
	private static String resourceUrl = "user/sendcoord";
	/**
	 * The flag starts true, so a first call that throws before posting returns true.
	 */
	private boolean sent = true;

	public boolean isSent() {
		return sent;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		Log.d("CoordSendHandler result SUCCESS", "status code " + statusCode);
		sent = true;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		TLog.e("!!!!!!!!!!!!!!!!!!!!!!!!CoordSendHandler result FAIL!!!!!!!!!!!!!! status code " + statusCode + " \n " + error.getMessage());
		sent = false;
	}
	
	public  boolean send (AskLocation location) {
			try {
				String body = getBody(location);
				TLog.d("send coord " + body);
				ByteArrayEntity entity = new ByteArrayEntity(body.getBytes("UTF-8"));
				entity.setContentType(new BasicHeader("Content-Type", "application/json; charset=utf-8"));
				HTTPClient.setSyncClientBasicAuthCredentials();
				HTTPClient.postSync(GPSService.context, resourceUrl, entity, this);
			} catch (Exception e) {
				TLog.e("get body send error " + e.getMessage());
			}
			// If anything before the post throws, no callback runs and the previous value of
			// sent is returned.
			return isSent();
	}

	protected String getBody(AskLocation location){
		JSONObject coordJSONObject = new JSONObject();
		try {
			coordJSONObject.put("lat", location.location.getLatitude());
			coordJSONObject.put("lon", location.location.getLongitude());
			// The location's time is converted by TimeUtil.getUTCDateTime before it is sent.
			coordJSONObject.put("time", TimeUtil.getUTCDateTime(location.location.getTime()));
			coordJSONObject.put("speed", location.location.getSpeed());
			// Course is always sent as 0 and is not read from the location.
			coordJSONObject.put("course", 0);
			// Accuracy is cut to a whole number, so 12.8 metres is sent as 12.
			coordJSONObject.put("accuracy", (int)location.location.getAccuracy());
			coordJSONObject.put("batteryLevel", location.batteryLevel);
			coordJSONObject.put("state", location.getState());
		} catch (Exception e) {
			TLog.d("get body coord send " + e.getMessage());
		}

		return coordJSONObject.toString();
	}
	
	/**
	 * This list is a field and nothing here clears it. Each call to the list version adds to the
	 * same list and returns it, so it still holds locations completed in earlier calls.
	 */
	private ArrayList<AskLocation> completedLocations = new ArrayList<AskLocation>();
	public ArrayList<AskLocation> send(ArrayList<AskLocation> locations) {
		for(AskLocation loc : locations) {
			// For example, given three locations where the second upload fails, the first and
			// third are added and the second is left out.
			if(send(loc))
				completedLocations.add(loc);
		}
		return completedLocations;
	}
}
