/*
 * Shared push-messaging constants: the sender id handed to the GCM base service, a log tag, and a
 * broadcast action name with its extra key.
 */
package com.symenex.GCM;

public class Config {

	public static final String GOOGLE_SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Tag used on log messages.
	 */
	public static final String TAG = "GCM Android symenex";

	public static final String DISPLAY_MESSAGE_ACTION = "com.symenex.DISPLAY_MESSAGE";

	public static final String EXTRA_MESSAGE = "message";

}
