/*
 * Runs the main screen: a drawer with six entries swaps one CustomFragment into the content frame,
 * and a chain of server requests runs at startup. init builds the drawer and shows the first-start
 * prompts. It then copies the saved credentials from the "wokkalokka" preferences into User and
 * starts the version check, GCM registration and GPSService. Every request reports back through
 * callback, which moves the chain from version check to user info, then sending all friends, then
 * fetching tracked friends, and closes the shared progress dialog at the end or on failure. Logout
 * stops the location service, clears the stored credentials and cached zones and alarms, and
 * returns to AuthActivity.
 */
package com.symenex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.symenex.GCM.Config;
import com.symenex.GCM.Controller;
import com.symenex.R;
import com.symenex.activity.fragments.AboutFragment;
import com.symenex.activity.fragments.AlarmFragment;
import com.symenex.activity.fragments.CustomFragment;
import com.symenex.activity.fragments.FriendsFragment;
import com.symenex.activity.fragments.GoogleMapTrackFragment;
import com.symenex.activity.fragments.GoogleMapZonesFragment;
import com.symenex.activity.fragments.SettingsFragment;
import com.symenex.adapters.DrawerAdapter;
import com.symenex.adapters.DrawerItem;
import com.symenex.models.ProgressDlg;
import com.symenex.models.User;
import com.symenex.net.HTTPRequestCallback;
import com.symenex.net.request.CheckVersionHandler;
import com.symenex.net.request.DeviceRegister;
import com.symenex.net.request.DeviceUnregister;
import com.symenex.net.request.FriendGetTrackedHandler;
import com.symenex.net.request.FriendSendAllHandler;
import com.symenex.net.request.UserInfoHandler;
import com.symenex.tracker.GPSService;
import com.google.android.gcm.GCMRegistrar;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MenuActivity extends Activity implements HTTPRequestCallback {
    private static final String LOG_TAG = "MenuActivity";
    public static String name;
    Controller aController;
    CheckVersionHandler checkVersion;
    /**
     * Drawer position last passed to selectItem; startUpdateCoord reads it to know whether
     * customFragment is the track map fragment.
     */
    int currentMenuItem;
    /**
     * One progress dialog shared by the version check and the contact update chain; its text
     * changes step by step and callback closes it.
     */
    private ProgressDlg dialog;
    List<DrawerItem> drawerItems;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Request code for ChooseTrackModeActivity, matched again in onActivityResult.
     */
    private int TRACK_MODE_REQUEST_ID = 0;
    /**
     * Fragment now shown. The options menu methods call into it without a null check, so
     * selectItem in init must set it first.
     */
    CustomFragment customFragment = null;
    /**
     * Receiving push messages
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            aController.acquireWakeLock(getApplicationContext());
            // Releasing wake lock
            aController.releaseWakeLock();
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens on drawer position 1, the tracker map.
        init(1);
    }

    /**
     * initFragment is a drawer position from 0 to 5. The content view and drawer list must exist
     * before selectItem, which checks items in drawerList and fills R.id.content_frame.
     */
    private void init(int initFragment) {
        setContentView(R.layout.activity_menu);

        dialog = new ProgressDlg("", this);
        drawerItems = new ArrayList<DrawerItem>();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);

        // The order of these entries fixes the positions used by the switch in selectItem: 0
        // friends, 1 tracker, 2 zones, 3 alarms, 4 settings, 5 about.
        drawerItems.add(new DrawerItem(R.string.drawer_item_friends, R.drawable.drawer_friends));
        drawerItems.add(new DrawerItem(R.string.drawer_item_tracker, R.drawable.drawer_track));
        drawerItems.add(new DrawerItem(R.string.drawer_item_zones, R.drawable.drawer_zone));
        drawerItems.add(new DrawerItem(R.string.drawer_item_alarms, R.drawable.drawer_alarms));
        drawerItems.add(new DrawerItem(R.string.drawer_item_settings, R.drawable.drawer_settings));
        drawerItems.add(new DrawerItem(R.string.drawer_item_about, R.drawable.drawer_about));

        drawerList.setAdapter(new DrawerAdapter(this, drawerItems));

        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        // Ties the home button to the drawer; on open and close it invalidates the options menu so
        // onPrepareOptionsMenu can hide or show the fragment's action bar view.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.drawer, 0, 0) {
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }
        };

        drawerLayout.setDrawerListener(drawerToggle);

        getActionBar().setHomeButtonEnabled(true);

        selectItem(initFragment);

        // Each prompt appears only on the first launch; the help prompt comes first.
        showDialogFirstStartShowHelp();
        showDialogFirstStartOnLocation();

        // Missing credentials become empty strings here; this runs before any request starts.
        User.setPhone(getSharedPreferences("wokkalokka", MODE_PRIVATE).getString("saved_login", ""));
        User.setPassword(getSharedPreferences("wokkalokka", MODE_PRIVATE).getString("saved_password", ""));
        // Starts the request chain; the dialog shown there stays up until callback closes it.
        checkVersion();
        registerGCM();
        checkEnabledGPSService();
    }

    /**
     * The "gpsServiceCheck" setting defaults to true when unset, so the service starts unless it
     * was turned off or GPSService.isWork says it is already running.
     */
    private void checkEnabledGPSService() {
        if(getSharedPreferences("wokkalokka", MODE_PRIVATE).getBoolean("gpsServiceCheck", true))
            if(!GPSService.isWork) {
                startLocationService();
            }
    }

    private void checkVersion() {
        // Kept in a field because callback reads its answer JSON after the response arrives.
        checkVersion = new CheckVersionHandler(this);
        checkVersion.check(this);
        dialog.setText(getString(R.string.string_check_version));
        dialog.show();
    }

    /**
     * If GCMRegistrar holds no registration id yet (empty string), registration is started with
     * the sender id; otherwise the existing id is sent to the server with DeviceRegister, whose
     * callback shows a toast on failure.
     */
    private void registerGCM() {

        // The cast needs the application class to be a Controller.
        aController = (Controller) getApplicationContext();

        // These GCM checks throw when the device or manifest cannot use GCM, which would end init
        // here.
        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);
        registerReceiver(mHandleMessageReceiver, new IntentFilter(
                Config.DISPLAY_MESSAGE_ACTION));

        final String regId = GCMRegistrar.getRegistrationId(this);
        if (regId.equals("")) {
            GCMRegistrar.register(this, Config.GOOGLE_SENDER_ID);
        } else {
            DeviceRegister sendGCMId = new DeviceRegister(MenuActivity.this, regId);
            sendGCMId.sendGCMId(this);
        }
    }


    public void onLowMemory() {
        super.onLowMemory();
        Log.d("MENU ACTIVITY !!!!!!!!!", "ON_LOW_MEMORY");
    }

    private void showDialogFirstStartOnLocation() {
        // These flags live in this activity's own preferences, not in the "wokkalokka" file that
        // logout clears, so they survive a logout. The first start also sets TrackMode to 0 in
        // "wokkalokka", where GPSService reads it.
        boolean isFirstStart = getPreferences(MODE_PRIVATE).getBoolean("firstStartLoc", true);
        if (isFirstStart) {
            SharedPreferences.Editor e = getPreferences(MODE_PRIVATE).edit();
            e.putBoolean("firstStartLoc", false);
            getSharedPreferences("wokkalokka", MODE_PRIVATE).edit().putInt("TrackMode", 0).commit();
            e.apply();
            e.commit();
            startLocationService();
        }
    }

    private void showDialogFirstStartShowHelp() {
        // The flag is committed before the dialog is shown, so the prompt never returns even if
        // the app closes while it is open; Yes opens HelpActivity, No does nothing.
        boolean isFirstStart = getPreferences(MODE_PRIVATE).getBoolean("firstStartHelp", true);
        if (isFirstStart) {
            SharedPreferences.Editor e = getPreferences(MODE_PRIVATE).edit();
            e.putBoolean("firstStartHelp", false);
            e.commit();
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setMessage(R.string.string_first_start_dialog_text_help);

            alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
                    startActivity(intent);
                }
            });

            alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            });

            alert.show();
        }
    }

    /**
     * Reloads the credentials only when User holds null, then starts UserInfoHandler, the second
     * link of the startup chain.
     */
    private void updateContacts() {
        if (User.getPhone() == null)
            User.setPhone(getSharedPreferences("wokkalokka", MODE_PRIVATE).getString("saved_login", ""));
        if (User.getPassword() == null)
            User.setPassword(getSharedPreferences("wokkalokka", MODE_PRIVATE).getString("saved_password", ""));

        dialog.setText(getString(R.string.string_read_contact_list));
        dialog.show();
        UserInfoHandler userInfoHandler = new UserInfoHandler(this);
        userInfoHandler.getInfo(this);
    }

    /**
     * Matches the handler by exact class with ==, so a subclass of a handler would not match any
     * branch. Only one branch runs for each response.
     */
    public void callback(boolean requestResult, ResponseHandlerInterface request) {
        if (request.getClass() == CheckVersionHandler.class) {
            dialog.close();
            // A failed version check only closes the dialog; the rest of the chain does not start.
            if (requestResult) {
                try {
                    // Code 0 goes on to the contact update; 1 posts the recommended-update
                    // notification and goes on; 2 posts the required-update notification and logs
                    // out. Any other code stops the chain with the dialog already closed.
                    switch (checkVersion.answer.getInt("code")) {
                        case 0:
                            updateContacts();
                            break;
                        case 1:
                            generateNotification(this, 1);
                            updateContacts();
                            break;
                        case 2:
                            generateNotification(this, 0);
                            logout();
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (request.getClass() == UserInfoHandler.class) {
            // Failing to load user info closes the dialog and logs out.
            if (requestResult) {
                FriendSendAllHandler update = new FriendSendAllHandler(this);
                update.sendAll(this);
            } else {
                dialog.close();
                logout();
            }
        }
        if (request.getClass() == FriendSendAllHandler.class) {
            // On success the same dialog stays open with new text for the next step; on failure
            // the chain ends without logout.
            if (requestResult) {
                dialog.setText(getString(R.string.string_update_contact_list));
                FriendGetTrackedHandler updateTrackedContacts = new FriendGetTrackedHandler(this);
                updateTrackedContacts.getTracked();
            } else {
                dialog.close();
            }
        }

        // Runs whatever the result: closes the dialog, resumes map updates and opens any friend
        // named by a push.
        if (request.getClass() == FriendGetTrackedHandler.class) {
            dialog.close();
            startUpdateCoord();
            openFriendView();
        }
        if (request.getClass() == DeviceRegister.class) {
            // The toast is the only reaction to a failed id upload.
            if (!requestResult)
                Toast.makeText(this, R.string.send_gcm_id_fail, Toast.LENGTH_LONG).show();
            dialog.close();
        }
        // Logs out whatever the result, so a failed unregister still ends the session.
        if (request.getClass() == DeviceUnregister.class) {
            logout();
        }
    }

    /**
     * answer 0 selects the required-update text and any other value the recommended text. Tapping
     * opens the store listing for this package name. Notification id 0 means a later notice
     * replaces an earlier one, and FLAG_AUTO_CANCEL removes it when tapped.
     */
    private static void generateNotification(Context context, int answer) {
        int icon = R.drawable.app_icon;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()));
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        String text;
        if(answer == 0)
            text = context.getString(R.string.string_need_update);
        else
            text = context.getString(R.string.string_recommended_update);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses an existing matching pending intent and
        // updates its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle(context.getString(R.string.string_old_version))
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setWhen(when).getNotification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notificationManager.notify( 0, notification);
    }

    private void startUpdateCoord() {
        // Only position 1 puts a GoogleMapTrackFragment in customFragment, so currentMenuItem
        // guards the cast.
        if (currentMenuItem == 1) {
            ((GoogleMapTrackFragment)customFragment).startUpdateCoord();
        }
    }

    private void openFriendView() {
        // The "push_phone_friend" extra from the launching intent is passed on as "friend_id".
        if (getIntent().getStringExtra("push_phone_friend") != null) {
            Log.d("openFriendView ", getIntent().getStringExtra("push_phone_friend"));
            Intent intent = new Intent(this, FriendActivity.class);
            intent.putExtra("friend_id", getIntent().getStringExtra("push_phone_friend"));
            startActivity(intent);
        }
    }

    public void stopLocationService() {
        stopService(new Intent(this, GPSService.class));
    }

    public void startLocationService() {
        startService(new Intent(this, GPSService.class));
    }

    /**
     * Menu building is delegated to the fragment now shown.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        customFragment.onCreateOptionsMenu(menu, inflater);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * With the drawer open, the fragment's action bar view becomes INVISIBLE; with it closed,
     * VISIBLE. Fragments with no such view return null and are skipped.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean drawerOpen = drawerLayout.isDrawerOpen(drawerList);
        int actionbarVisibility = (drawerOpen) ? View.INVISIBLE : View.VISIBLE;
        if (customFragment.getActionBarView() != null)
            customFragment.getActionBarView().setVisibility(actionbarVisibility);
        return super.onPrepareOptionsMenu(menu);
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes home button taps to open or close the drawer.
        if (drawerToggle.onOptionsItemSelected(item))
            return true;

        return super.onOptionsItemSelected(item);
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * Example: position 2 removes the current fragment and creates a GoogleMapZonesFragment. It is
     * put into content_frame, and the title comes from the zones drawer item.
     */
    public void selectItem(int position) {
        drawerList.setItemChecked(position, true);
        drawerLayout.closeDrawer(drawerList);
        FragmentManager fragmentManager = getFragmentManager();

        currentMenuItem = position;
        if (customFragment != null)
            fragmentManager.beginTransaction().remove(customFragment).commit();
        switch (position) {
            case 0:
                customFragment = new FriendsFragment();
                break;
            case 1:
                customFragment = new GoogleMapTrackFragment();
                break;
            case 2:
                customFragment = new GoogleMapZonesFragment();
                break;
            case 3:
                customFragment = new AlarmFragment();
                break;
            case 4:
                customFragment = new SettingsFragment();
                break;
            case 5:
                customFragment = new AboutFragment();
                break;
            default:
                break;
        }
        if (customFragment != null) {
            // The title comes from the drawer item at the same position as the fragment.
            setTitle(getResources().getText(drawerItems.get(position).getItemTextId()));
            fragmentManager.beginTransaction().replace(R.id.content_frame, customFragment).commit();
        }

    }

    /**
     * Writes straight to the action bar title.
     */
    public void setTitle(CharSequence title) {
        getActionBar().setTitle(title);
    }


    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the state is restored, so the drawer indicator matches whether the drawer is
        // open.
        drawerToggle.syncState();
    }


    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    public void helpButtonClick(View view) {
        Intent intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
    }

    /**
     * With no stored "gcm_key", logs out at once; otherwise DeviceUnregister runs first, and
     * callback logs out when it answers.
     */
    public void logoutButtonClick(View view) {
        String gcm_id = getSharedPreferences("wokkalokka", MODE_PRIVATE).getString("gcm_key", "");
        if (gcm_id.isEmpty())
            logout();
        else {
            DeviceUnregister unregister = new DeviceUnregister(MenuActivity.this, gcm_id);
            unregister.sendGCMId(this);
        }
    }

    /**
     * finish after starting AuthActivity, so Back cannot return to this screen.
     */
    private void logout() {
        stopLocationService();
        clearUserData();
        Intent intent = new Intent(this, AuthActivity.class);
        startActivity(intent);
        finish();
    }

    public void chooseMapOnClick(View view) {
        Intent intent = new Intent(this, ChooseMapActivity.class);
        startActivity(intent);
    }

    public void OnClickShowProfile(View view) {
        Intent intent = new Intent(this, ProfileActivity.class);
        startActivity(intent);
    }

    public void ChooseTrackModeClick(View view) {
        Intent intent = new Intent(this, ChooseTrackModeActivity.class);
        startActivityForResult(intent, TRACK_MODE_REQUEST_ID);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The service is restarted only when already running, so GPSService starts again with the
        // current settings; a stopped service stays stopped.
        if (resultCode == RESULT_OK && requestCode == TRACK_MODE_REQUEST_ID) {
            if (GPSService.isWork) {
                stopLocationService();
                startLocationService();
            }
        }
    }

    /**
     * The zones and alarms held in User are cleared along with the stored login.
     */
    private void clearUserData() {
        clearAuthDataFromPreferences();
        User.clearZones();
        User.clearAlarms();
    }

    /**
     * Overwrites the login and password with empty strings instead of removing them; other keys in
     * "wokkalokka", such as gcm_key and TrackMode, are kept.
     */
    private void clearAuthDataFromPreferences() {
        SharedPreferences settings = getSharedPreferences("wokkalokka", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("saved_login", "");
        editor.putString("saved_password", "");
        editor.apply();
        editor.commit();
    }

    public void bGooglePlayOnClick(View v) {
        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        // Tries the market: URI first and falls back to the web listing when no app handles it.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public void bWebSiteOnClick(View v) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-site.example//"));
        startActivity(browserIntent);
    }

    public void bMailOnClick(View v){
        // The message/rfc822 type limits the chooser to mail apps, addressed to the fixed support
        // address with an empty subject and body; a toast appears when none is installed.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");

        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, "");
        i.putExtra(Intent.EXTRA_TEXT   , "");
        try {
            startActivity(Intent.createChooser(i, this.getString(R.string.string_sending)));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(this, R.string.string_mail_client_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        selectItem(1);
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws if the receiver was never registered, for example when init
        // failed before registerGCM; the error is logged and destruction goes on.
        try {
            unregisterReceiver(mHandleMessageReceiver);
            GCMRegistrar.onDestroy(this);
        } catch (Exception e) {
            Log.e("UnRegister Receiver Error", "> " + e.getMessage());
        }
        super.onDestroy();
    }
}
