/*
 * Asks the server about the client's protocol version with a GET to version/check/ followed by
 * HTTPClient.PROTOCOL_VERSION, and keeps the JSON reply in answer for the caller to read inside
 * its callback. check starts the request. onSuccess stores the reply and reports true, while all
 * three onFailure overloads go through one private method that reports false and leaves answer as
 * it was.
 */
package com.symenex.net.request;

import android.content.Context;

import com.symenex.net.HTTPClient;
import com.symenex.net.HTTPRequestCallback;
import com.symenex.util.NetworkAccessUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the server whether HTTPClient.PROTOCOL_VERSION is still served. The reply stays in answer:
 * its "code" is 0 when current, 1 when an update is recommended and 2 when one is needed.
 */
public class CheckVersionHandler extends JsonHttpResponseHandler {

	private static final String resourceUrl = "version/check/";

	private HTTPRequestCallback requestResponder;

	/**
	 * Null until a successful reply arrives; after a failure it still holds whatever an earlier
	 * check on this instance stored.
	 */
	public JSONObject answer;

	public CheckVersionHandler(HTTPRequestCallback responder) {
		this.requestResponder = responder;
	}

	public void check(Context context) {
		// When offline, the callback fires synchronously with false and no request is sent.
		if (NetworkAccessUtil.isOnline(context)) {
			HTTPClient.setClientBasicAuthCredentials();
			HTTPClient.get(resourceUrl + HTTPClient.PROTOCOL_VERSION, null, this);
		} else
			requestResponder.callback(false, this);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		answer = response;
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
}
