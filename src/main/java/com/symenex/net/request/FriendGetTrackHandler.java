/*
 * Fetches one friend's recorded track points for a time window and stores them on that friend.
 * getTrack keeps the friend in a field, posts the friend's id and phone as JSON to a path built
 * from the two time strings, and passes this object as the response handler. The library then
 * hands the parsed reply to onSuccess, which turns each array entry into a TrackPoint and sets the
 * list on the friend. Outcomes reach the HTTPRequestCallback as true or false, together with this
 * handler.
 */
package com.symenex.net.request;

import android.content.Context;
import android.util.Log;

import com.symenex.models.Friend;
import com.symenex.models.TrackPoint;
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

public class FriendGetTrackHandler extends JsonHttpResponseHandler {

    private static final String resourceUrl = "friend/gettrack";

    /**
     * Set by getTrack before the body is built; getBody and onSuccess both read it, and a second
     * getTrack on the same instance replaces it.
     */
    private Friend friend;
    private HTTPRequestCallback requestResponder;

    public FriendGetTrackHandler(HTTPRequestCallback responder) {
        this.requestResponder = responder;
    }

    /**
     * begin_time and end_time are appended as path segments exactly as given, so "a" and "b" give
     * friend/gettrack/a/b; the request body carries only the friend's id and phone.
     */
    public void getTrack(Context context, Friend friend, String begin_time, String end_time) {
        if (NetworkAccessUtil.isOnline(context)) {
            try {
                // Must be assigned before getBody runs, because getBody reads the id and phone
                // from this field.
                this.friend = friend;
                ByteArrayEntity byteArrayEntity = new ByteArrayEntity(getBody().getBytes("UTF-8"));
                byteArrayEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
                // Credentials are set on the shared client immediately before the post that needs
                // them.
                HTTPClient.setClientBasicAuthCredentials();
                Log.d("get track ", "friend/gettrack/" + begin_time + "/" + end_time);
                HTTPClient.post(context, "friend/gettrack/" + begin_time + "/" + end_time, byteArrayEntity, this);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // Offline: no request is sent, and the callback gets false at once.
            requestResponder.callback(false, this);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray track) {
        super.onSuccess(statusCode, headers, track);
        try {
            Log.d("gettrack ", "success");

            JSONObject track_entry;
            ArrayList<TrackPoint> track_points = new ArrayList<>();

            // Each entry needs lon, accuracy, course, lat, time and speed. A missing key throws
            // JSONException, which leaves the track as it was and reports a failure.
            for (int i = 0; i < track.length(); i++) {
                track_entry = track.getJSONObject(i);
                TrackPoint tp = new TrackPoint();
                tp.setLon(track_entry.getDouble("lon"));
                tp.accuracy = track_entry.getInt("accuracy");
                tp.setCourse(track_entry.getDouble("course"));
                tp.setLat(track_entry.getDouble("lat"));
                tp.setDateFromString(track_entry.getString("time"));
                tp.setSpeed(track_entry.getDouble("speed"));
                track_points.add(tp);
            }
            // An empty array keeps the friend's existing track rather than replacing it with an
            // empty list.
            if (track_points.size() > 0) {
                friend.setTracking(track_points);
            }
            if (requestResponder != null) {
                requestResponder.callback(true, this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Routes a parse error to the same false callback used for network failures; the true
            // callback above is never reached in that case.
            onFailure();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        onFailure();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        onFailure();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        onFailure();
    }

    /**
     * Shared by the three library failure overloads, which differ only in how the error body was
     * parsed.
     */
    private void onFailure() {
        if (requestResponder != null) {
            requestResponder.callback(false, this);
        }
    }

    /**
     * Yields a body such as {"id":7,"phone":"..."}; if a put throws, the trace is printed and
     * whatever was already added is still returned.
     */
    protected String getBody() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("id", friend.getId()).put("phone", friend.getPhone());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
