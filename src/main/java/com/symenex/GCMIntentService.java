/*
 * Handles GCM callbacks for the app. Registration sets the GCMRegistrar "registered on server"
 * flag and saves the registration id to the "wokkalokka" preferences under "gcm_key";
 * unregistration clears the flag. An incoming message is read from its intent extras, titled with
 * the sender's contact name (or the raw phone when there is no match), passed to the application
 * Controller for on-screen display and posted as a system notification. The error and
 * deleted-message callbacks only log and forward a text to the Controller. The Controller comes
 * from casting the application context, so the application object must be a Controller.
 */
package com.symenex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.symenex.GCM.Config;
import com.symenex.GCM.Controller;
import com.symenex.activity.MenuActivity;
import com.symenex.models.Friend;
import com.symenex.tracker.TLog;
import com.symenex.util.ContactUtil;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.HashMap;

public class GCMIntentService extends GCMBaseIntentService {
    private static final String TAG = "GCMIntentService";

    /**
     * Filled lazily inside each callback instead of in the constructor, because the service has no
     * attached context while it is being constructed.
     */
    private Controller aController = null;

    public GCMIntentService() {
        // The base service registers and receives messages for this sender id.
        super(Config.GOOGLE_SENDER_ID);
        TLog.i("GCM SERVICE START");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TLog.i("GCM SERVICE DESTROY");
    }

    /**
     * Method called on device registered
     **/
    @Override
    protected void onRegistered(Context context, String registrationId) {
        // Only a local flag kept by GCMRegistrar; the id itself is not sent anywhere by this
        // method.
        GCMRegistrar.setRegisteredOnServer(context, true);
        TLog.i("Device registered");

        // store RegistrationId in preferences
        SharedPreferences.Editor ed = context.getSharedPreferences("wokkalokka",
                Context.MODE_PRIVATE).edit();
        // Stored in the same "wokkalokka" preferences file that the login and map-choice screens
        // use; apply() writes it asynchronously and commit() writes the same edit again
        // synchronously.
        ed.putString("gcm_key", registrationId);
        ed.apply();
        ed.commit();
    }

    /**
     * Method called on device unregistered
     */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        GCMRegistrar.setRegisteredOnServer(context, false);
        TLog.i("Device unregistered");
    }

    /**
     * Method called on receiving a new message.
     **/
    @Override
    protected void onMessage(Context context, Intent intent) {
        TLog.i("onMessage:");
        //Get Global Controller Class object
        if (aController == null)
            aController = (Controller) getApplicationContext();

        // Retrieve the message
        String message = intent.getExtras().getString("message");
        // Every field comes from string extras; Integer.valueOf on a missing or non-numeric "type"
        // throws NumberFormatException, which ends the callback before anything is shown.
        String sender_phone = intent.getExtras().getString("sourcePhone");
        int type = Integer.valueOf(intent.getExtras().getString("type"));
        // All device contacts are read on every message, then looked up by the sender's phone
        // exactly as sent in "sourcePhone".
        HashMap<String,Friend> friends = ContactUtil.readContactsFromPhoneHashMap(context);
        Friend friend = friends.get(sender_phone);
        // Defaults to the phone number so a sender missing from the contacts still gets a title; a
        // non-null match replaces it with the contact name.
        String title = sender_phone;
        if(friend!=null) {
            title = friend.getName();
        }

        // Display the message
        if (message != null) {
            // Nothing is displayed or notified when the "message" extra is absent, even though the
            // type and title were already computed.
            TLog.i("Received message:" + message);
            aController.displayMessageOnScreen(context, message);
            generateNotification(context, new PushMessage(type, message, sender_phone, title));
        }

    }

    /**
     * Method called on receiving a deleted message.
     */
    @Override
    protected void onDeletedMessages(Context context, int total) {
        //Get Global Controller Class object
        if (aController == null)
            aController = (Controller) getApplicationContext();
        TLog.i("Received deleted messages notification");
        String message = "gcm deleted";

        // Notifies user
        aController.displayMessageOnScreen(context, message);
    }

    /**
     * Method called on Error
     */
    @Override
    public void onError(Context context, String errorId) {
        //Get Global Controller Class object
        if (aController == null)
            aController = (Controller) getApplicationContext();
        TLog.i("Received error: " + errorId);
        aController.displayMessageOnScreen(context, "Received error: " + errorId);
    }

    /**
     * Logs and shows the error, then returns the base class's answer, which decides whether the
     * library retries.
     */
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        //Get Global Controller Class object
        if (aController == null)
            aController = (Controller) getApplicationContext();
        // Notify developer of error
        TLog.i("Received recoverable error: " + errorId);
        aController.displayMessageOnScreen(context, "Received recoverable error: " + errorId);
        // The return value is passed through unchanged from the base implementation.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Builds one notification that opens MenuActivity when tapped and cancels itself afterwards,
     * with the default sound and vibration.
     */
    private static void generateNotification(Context context, PushMessage push_message) {
        int icon = R.drawable.app_icon;
        long when = System.currentTimeMillis();

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // set intent so it does not start a new activity
        Intent notificationIntent = new Intent(context, MenuActivity.class);
        // only by opening friend tracking
        if(push_message.getType()==0) {
            // Only type 0 pushes carry the sender's phone to MenuActivity under
            // "push_phone_friend"; any other type opens the menu without that extra.
            notificationIntent.putExtra("push_phone_friend", push_message.getPhone());
        }

        // With CLEAR_TOP plus SINGLE_TOP an existing MenuActivity is brought forward and gets the
        // intent through onNewIntent, and any activities above it are closed.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent whose extras are overwritten by the newest message.
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // getNotification() is the older name of Notification.Builder.build().
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle(push_message.getTitle())
                .setContentText(push_message.getText())
                .setContentIntent(intent)
                .setWhen(when)
                .getNotification();

        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // The fixed id 0 makes each new push replace the previous notification, so at most one is
        // visible at a time.
        notificationManager.notify(0, notification);

    }

    /**
     * Holds one push's fields, set only in the constructor; onMessage creates it and
     * generateNotification reads it.
     */
    private class PushMessage {
        private int type;
        private String phone;
        private String text;
        private String title;

        public PushMessage(int type, String message, String phone, String title) {
            this.type = type;
            this.title = title;
            this.text = message;
            this.phone = phone;
        }

        public int getType() {
            return type;
        }

        public String getText() {
            return text;
        }

        public String getPhone() {
            return phone;
        }

        public String getTitle() {
            return title;
        }
    }
}
