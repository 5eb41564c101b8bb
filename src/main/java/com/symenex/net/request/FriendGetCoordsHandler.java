/*
 * Fetches a JSON array of friends' latest coordinates, either on the calling thread or in the
 * background. Each entry is appended as a track point to the matching friend in the user's friend
 * list. Entries for unknown phones are skipped, and a bad entry is logged and passed over without
 * stopping the rest. The three failure overrides cover the array, object and plain-text error
 * bodies the JSON handler can deliver, and each reports false to the callback.
 */
package com.symenex.net.request;

import android.util.Log;

import com.symenex.models.Friend;
import com.symenex.models.TrackPoint;
import com.symenex.models.User;
import com.symenex.net.HTTPClient;
import com.symenex.net.HTTPRequestCallback;
import com.symenex.util.TimeUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class FriendGetCoordsHandler extends JsonHttpResponseHandler {
	private static final String resourceUrl = "friend/getcoords";
	private HTTPRequestCallback requestResponder;

	public FriendGetCoordsHandler(HTTPRequestCallback requestResponder) {
		this.requestResponder = requestResponder;
	}

	public void getCoords(boolean sync){
		HTTPClient.setSyncClientBasicAuthCredentials();
		if (sync)
			HTTPClient.syncGet(resourceUrl, null, this);
		else
			HTTPClient.get(resourceUrl, null, this);
		Log.d("FriendGetCoordsHandler", " request send");
	}
	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONArray coords) {
		super.onSuccess(statusCode, headers, coords);

		for (int i = 0; i < coords.length(); i++) {
			JSONObject coord;
			try {
				coord = coords.getJSONObject(i);
				// Entries are matched to friends by phone. A phone not in the list gives null, and
				// that entry is dropped.
				Friend friend = User.getFriendById(coord.getString("phone"));
				if (friend != null) {
					TrackPoint trackPoint = new TrackPoint();
					trackPoint.setDate(TimeUtil.utcToDefaultDateTime(coord.getString("time")));
					trackPoint.setLon(coord.getDouble("lon"));
					trackPoint.setLat(coord.getDouble("lat"));
					trackPoint.setSpeed(coord.getDouble("speed"));
					// Accuracy and battery level are optional and are used only when above 0. A
					// reported 0 leaves the track point's accuracy and the friend's battery level
					// unchanged.
					if (coord.has("accuracy"))
						if (coord.getInt("accuracy") > 0)
							trackPoint.accuracy = coord.getInt("accuracy");
					if (coord.has("batteryLevel"))
						if (coord.getInt("batteryLevel") > 0)
							friend.setBatteryLevel(coord.getInt("batteryLevel"));
					
					// Time, lon, lat, speed and course are required. A missing one throws an
					// exception, which is caught below. That entry is then not appended, but the
					// other entries still are.
					trackPoint.setCourse(coord.getDouble("course"));
					
					friend.appendCoord(trackPoint);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The callback receives true once all entries have been processed, even if some were
		// skipped.
		if (requestResponder != null) {
			requestResponder.callback(true, this);
			return;
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		Log.d("get coords fail ", "user login: " + User.getPhone());
		if (requestResponder != null) {
			requestResponder.callback(false, this);
			return;
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		Log.d("get coords fail ", "user login: " + User.getPhone());
		if (requestResponder != null) {
			requestResponder.callback(false, this);
			return;
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String stringError, Throwable throwable) {
		super.onFailure(statusCode, headers, stringError, throwable);
		Log.d("get coords fail ", "user login: " + User.getPhone());
		if (requestResponder != null) {
			requestResponder.callback(false, this);
			return;
		}
	}
}
