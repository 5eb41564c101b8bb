/*
 * Shows one friend, looked up by the "friend_id" extra, and lets the user change per-friend
 * settings that are sent out through request handlers. Each handler gets this activity as its
 * HTTPRequestCallback. callback tells the handlers apart by exact class and then re-syncs
 * checkboxes, closes the progress dialog or rebuilds the battery action bar. The friend object is
 * the shared state: click handlers change it or send it, and callback reads it back into the
 * controls. identificationButton picks which controls are visible from the friend's status.
 */
package com.symenex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symenex.R;
import com.symenex.models.Friend;
import com.symenex.models.ProgressDlg;
import com.symenex.models.User;
import com.symenex.net.HTTPRequestCallback;
import com.symenex.net.request.FriendAskLocationSharingHandler;
import com.symenex.net.request.FriendSendHandler;
import com.symenex.net.request.FriendTrackBattery;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.loopj.android.http.ResponseHandlerInterface;

public class FriendActivity extends Activity implements HTTPRequestCallback {

    Button inviteButton,askLocationButton;
    CheckBox cbTrackBattery,cbSolveWatchMe,cbDrawOnMap;
    /**
     * Resolved once in onCreate; the click handlers send it and callback reads its fields back
     * into the checkboxes.
     */
    Friend friend;
    /**
     * A single dialog serves both the battery and the location requests. It is shown after sending
     * and closed in callback.
     */
    ProgressDlg dialog;

    View.OnClickListener trackBatteryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ChangeBatteryAlarm();
        }
    };
    View.OnClickListener onClickAskShareLocation = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            askShareLocation();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_view);

        Tracker tracker = EasyTracker.getInstance(this);
        // Set the screen name.
        tracker.set("&cd", "friend view screen");
        tracker.send(MapBuilder.createAppView().build());

        dialog = new ProgressDlg(getString(R.string.string_waiting), this);

        String userId = getIntent().getStringExtra("friend_id");
        // The same lookup is repeated in watchMeClick using getPhone() as the key.
        friend = User.getFriendById(userId);

        inviteButton = (Button) findViewById(R.id.inviteButton);

        //Просьба поделиться местоположением
        askLocationButton = (Button) findViewById(R.id.askLocationButton);
        askLocationButton.setOnClickListener(onClickAskShareLocation);

        cbTrackBattery = (CheckBox) findViewById(R.id.cbTrackBattery);
        cbTrackBattery.setOnClickListener(trackBatteryListener);

        cbDrawOnMap = (CheckBox) findViewById(R.id.cbDrawOnMap);
        cbDrawOnMap.setChecked(friend.isDrawOnMap());

        cbSolveWatchMe = (CheckBox) findViewById(R.id.cbSolveWatchMe);

        // Set only when true; otherwise the checkbox keeps its layout default.
        if (friend.getTracksMe()) {
            cbSolveWatchMe.setChecked(true);
        }

        TextView tvName=(TextView)findViewById(R.id.tvName);
        tvName.setText(friend.getName());

        if (friend.getLastCoord() != null) {
            TextView lastCoordTime = (TextView)findViewById(R.id.tvLastCoordTime);
            lastCoordTime.setText(getString(R.string.string_last_coord) + " " + friend.getLastCoord().getRussianDate());
        }

        LayoutInflater li = getLayoutInflater();
        View infoView = li.inflate(R.layout.actionbar_friend, null);
        createCustomActionBar(infoView);
        // Runs last because it uses cbTrackBattery, askLocationButton and inviteButton, which are
        // assigned above.
        identificationButton();
    }

    /**
     * The friend's battery flag is not changed here. After the response, callback resets the
     * checkbox to friend.isTrackBattery(), so the box ends up showing the friend object's value
     * rather than the tap.
     */
    private void ChangeBatteryAlarm(){
        FriendTrackBattery changeAlarm = new FriendTrackBattery(this);
        changeAlarm.send(FriendActivity.this, friend);
        dialog.show();
    }

    public void inviteClick(View v) {
        String shareBody = getResources().getString(R.string.text_invite_to_vl);
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.string_invite_to_vl)));
    }
    private void askShareLocation(){
        FriendAskLocationSharingHandler request= new FriendAskLocationSharingHandler(this);
        request.send(FriendActivity.this, friend);
        dialog.show();
    }

    /**
     * No progress dialog here; callback re-syncs the checkbox from friend only when the request
     * succeeds.
     */
    public void drawOnMapClick(View v) {
        //Save drawOnMap
        friend.setDrawOnMap(cbDrawOnMap.isChecked());
        FriendSendHandler request = new FriendSendHandler(this);
        request.send(FriendActivity.this, this.friend);
    }

    public void watchMeClick(View v) {
        friend.setTracksMe(cbSolveWatchMe.isChecked());
        // The flag is also written to the object found again by phone, so the change lands whether
        // or not that lookup returns the same instance as friend.
        User.getFriendById(friend.getPhone()).setTracksMe(cbSolveWatchMe.isChecked());
        FriendSendHandler request = new FriendSendHandler(this);
        request.send(FriendActivity.this, this.friend);
    }

    private void createCustomActionBar(View actionBarView){
        ImageView batteryIcon =(ImageView)actionBarView.findViewById(R.id.ivBatteryIcon);
        TextView tvPercent =(TextView)actionBarView.findViewById(R.id.tvPercent);
        LinearLayout batteryLayout =(LinearLayout)actionBarView.findViewById(R.id.batteryLayout);
        // Hidden by default and shown only when battery tracking is on for this friend.
        batteryLayout.setVisibility(View.INVISIBLE);
        if (friend.isTrackBattery()){
            batteryLayout.setVisibility(View.VISIBLE);
            tvPercent.setText(friend.getBatteryLevel()+"%");
            // A level of 0 shows the question icon and hides the percent text.
            if (friend.getBatteryLevel()==0){
                batteryIcon.setImageResource(R.drawable.b_w_question);
                tvPercent.setVisibility(View.GONE);
            }else {
                // Integer division picks a tens bucket: 57 gives "b_w_5" and 100 gives "b_w_10".
                // getIdentifier returns 0 when no drawable has that name.
                String batteryIconName = "b_w_" + friend.getBatteryLevel() / 10;
                int iconBattery = getResources().getIdentifier(batteryIconName, "drawable", getPackageName());
                batteryIcon.setImageResource(iconBattery);
            }
        }
        // getActionBar() can return null when the window has no action bar.
        if (getActionBar()!=null) {
            getActionBar().setCustomView(actionBarView);
        }
    }

    /**
     * The battery, watch-me and location controls appear only for a registered friend. Any other
     * status shows only the invite button.
     */
    public void identificationButton(){
        RelativeLayout trackBatteryLayout = (RelativeLayout)findViewById(R.id.trackBatteryLayout);
        RelativeLayout solveWatchMeLayout = (RelativeLayout)findViewById(R.id.solveWatchMeLayout);
        RelativeLayout drawOnMapLayout = (RelativeLayout)findViewById(R.id.drawOnMapLayout);
        if (friend.getStatus()==Friend.REGISTERED) {
            trackBatteryLayout.setVisibility(View.VISIBLE);
            cbTrackBattery.setChecked(friend.isTrackBattery());
            solveWatchMeLayout.setVisibility(View.VISIBLE);
            // Exactly one of these two shows for a registered friend: the ask button while
            // getTrackedMe() is false, the draw-on-map row once it is true.
            if (!friend.getTrackedMe()) {
                askLocationButton.setVisibility(View.VISIBLE);
            }
            if (friend.getTrackedMe()) {
                drawOnMapLayout.setVisibility(View.VISIBLE);
            }
        } else {
            inviteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        this.finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void callback(boolean requestResult, ResponseHandlerInterface request) {
        // Exact class comparison, so a subclass of these handlers would match none of the
        // branches.
        if(request.getClass() == FriendSendHandler.class) {
            if (requestResult) {
                cbDrawOnMap.setChecked(this.friend.isDrawOnMap());
                cbSolveWatchMe.setChecked(this.friend.getTracksMe());
            }
        }
        if(request.getClass() == FriendAskLocationSharingHandler.class) {
            dialog.close();
        }
        // Handled whatever requestResult is. The action bar is rebuilt from a freshly inflated
        // view so the battery icon and percent match the friend's current flag and level.
        if(request.getClass() == FriendTrackBattery.class) {
            cbTrackBattery.setChecked(friend.isTrackBattery());
            dialog.close();
            LayoutInflater li = getLayoutInflater();
            View infoView = li.inflate(R.layout.actionbar_friend, null);
            createCustomActionBar(infoView);
        }
    }
}
