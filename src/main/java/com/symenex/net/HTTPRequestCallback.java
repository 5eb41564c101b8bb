/*
 * Reports whether a request succeeded, along with the handler that ran it.
 */
package com.symenex.net;

import com.loopj.android.http.ResponseHandlerInterface;

public interface HTTPRequestCallback {
	void callback(boolean result, ResponseHandlerInterface response);
}
