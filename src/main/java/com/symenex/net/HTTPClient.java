/*
 * Sends the request handlers' GET and POST calls through two static clients. One returns at once
 * and delivers the response later. The other finishes the request and runs its callbacks before it
 * returns. Basic-auth credentials are stored on the shared client object, so the last ones set
 * apply to every later request on that client.
 */
package com.symenex.net;

import android.content.Context;

import com.symenex.models.User;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.HttpEntity;

/**
 * Holds the two shared HTTP clients. Every request path is relative and gets appended to BASE_URL,
 * or to the system property "symenex.base_url" where it is set.
 */
public class HTTPClient {
	private static final String BASE_URL = "https://api.tracker.example/";
	private static final AsyncHttpClient ASYNC_HTTP_CLIENT = new AsyncHttpClient();
	/**
	 * This field is typed as AsyncHttpClient but is built as a SyncHttpClient, which runs each
	 * request on the calling thread.
	 */
	private static final AsyncHttpClient SYNC_HTTP_CLIENT = new SyncHttpClient();
	public static final int PROTOCOL_VERSION = 1;
	
	static {
		ASYNC_HTTP_CLIENT.setTimeout(20);
		ASYNC_HTTP_CLIENT.setResponseTimeout (20);
		SYNC_HTTP_CLIENT.setTimeout(20);
		SYNC_HTTP_CLIENT.setResponseTimeout (20);
	}
	
	private static String getAbsoluteUrl(String relativeUrl) {
	    // The path is joined by plain concatenation. With the property unset, "alarm/delete"
	    // becomes the base URL followed by "alarm/delete", and a path that starts with "/" would
	    // give a double slash.
	    return  System.getProperty("symenex.base_url", BASE_URL) + relativeUrl;
	}
	
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		ASYNC_HTTP_CLIENT.get(getAbsoluteUrl(url), params, responseHandler);
	}
	
	public static void setClientBasicAuthCredentials(){
		// The phone and password are read when this is called. They stay on the shared client for
		// every later request until this is called again.
		ASYNC_HTTP_CLIENT.setBasicAuth(User.getPhone(), User.getPassword());
	}
	
	public static void setSyncClientBasicAuthCredentials(){
		SYNC_HTTP_CLIENT.setBasicAuth(User.getPhone(), User.getPassword());
	}
	
	public static void syncGet(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		SYNC_HTTP_CLIENT.get(getAbsoluteUrl(url), params, responseHandler);
	}
	
	public static void post(Context context, String url, HttpEntity entity, ResponseHandlerInterface responseHandler) {
		// The async post passes an empty content-type string, while postSync passes a JSON type.
		// The callers here also set a Content-Type header on each entity.
		ASYNC_HTTP_CLIENT.post(context,  getAbsoluteUrl(url), entity, "", responseHandler);
	}
	
	public static void postSync(Context context, String url, HttpEntity entity, ResponseHandlerInterface responseHandler) {
		SYNC_HTTP_CLIENT.post(context,  getAbsoluteUrl(url), entity, "application/json; charset=utf-8", responseHandler);
	}
}
