/*
 * Stand-in for the push client library (package com.google.android.gcm), written for this app
 * because no registry serves it. The service reads the registration and message intents it is
 * started with, keeps the registration id through GCMRegistrar and calls the app's callbacks.
 * It does not retry after errors and holds no wake lock.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Base of the app's push service. Subclasses get the registration result and incoming messages
 * through the callbacks below.
 */
public abstract class GCMBaseIntentService extends IntentService {
    private static final String TAG = "GCMBaseIntentService";

    /** Value of the "message_type" extra for a notice about deleted messages. */
    private static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    private static final String EXTRA_MESSAGE_TYPE = "message_type";
    private static final String EXTRA_TOTAL_DELETED = "total_deleted";
    /** Error that may go away by itself, handed to onRecoverableError. */
    private static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    /** The device got the registration id regId. */
    protected abstract void onRegistered(Context context, String regId);

    /** The device gave up the registration id regId. */
    protected abstract void onUnregistered(Context context, String regId);

    /** A message arrived; its data are the intent's extras. */
    protected abstract void onMessage(Context context, Intent intent);

    /** Registration failed with errorId. */
    protected abstract void onError(Context context, String errorId);

    /** Messages were dropped before delivery; total is how many. */
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Deleted messages: " + total);
    }

    /**
     * Registration failed with an error that may pass. Returns whether to retry; this stand-in
     * only logs the answer and does not retry.
     */
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.i(TAG, "Recoverable error: " + errorId);
        return true;
    }

    /**
     * Dispatches a registration or message intent to the callbacks. Public so the host can run an
     * intent without the worker thread.
     */
    @Override
    public final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
            handleRegistration(context, intent);
        } else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
            String messageType = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
            if (MESSAGE_TYPE_DELETED.equals(messageType)) {
                String total = intent.getStringExtra(EXTRA_TOTAL_DELETED);
                onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
            } else {
                onMessage(context, intent);
            }
        } else {
            Log.w(TAG, "Unknown action: " + action);
        }
    }

    private void handleRegistration(Context context, Intent intent) {
        String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
        String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
        String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
        if (regId != null) {
            Log.i(TAG, "Registered: " + regId);
            GCMRegistrar.setRegistrationId(context, regId);
            onRegistered(context, regId);
        } else if (unregistered != null) {
            String oldRegId = GCMRegistrar.getRegistrationId(context);
            Log.i(TAG, "Unregistered: " + oldRegId);
            GCMRegistrar.setRegistrationId(context, "");
            onUnregistered(context, oldRegId);
        } else if (error != null) {
            Log.i(TAG, "Registration error: " + error);
            if (ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
                boolean retry = onRecoverableError(context, error);
                Log.i(TAG, "Retry asked: " + retry + " (not done by this stand-in)");
            } else {
                onError(context, error);
            }
        } else {
            Log.w(TAG, "Registration intent without result");
        }
    }
}
