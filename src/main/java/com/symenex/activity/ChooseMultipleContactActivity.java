/*
 * Lets the user tick several friends in a list and hands the phone numbers of the ticked ones back
 * to the calling activity. onCreate loads the friends from User, clears their checked flags and
 * binds them to the list through the adapter. It then installs a custom action bar whose button
 * reads the checked flags from that same list. The button returns the numbers under the "IDs"
 * extra with RESULT_OK.
 */
package com.symenex.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.symenex.R;
import com.symenex.adapters.ChooseMultipleFriendsAdapter;
import com.symenex.models.Friend;
import com.symenex.models.User;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;

public class ChooseMultipleContactActivity extends Activity {

	/**
	 * The same list instance goes to the adapter, so the done button reads the checked flags on
	 * exactly the objects the rows were built from.
	 */
	private ArrayList<Friend> friends;
	private ListView listContacts;
	private View actionBarView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_friends_for_alarm);

		listContacts = (ListView) findViewById(R.id.listViewContacts);
		
		Tracker tracker = EasyTracker.getInstance(this);
		
		// Set the screen name.
		tracker.set("&cd", "Choose multiple Screen");

		 tracker.send(MapBuilder.createAppView().build());

		friends = User.getFriendForMultipleSelect(true);
		
		// Every flag is cleared before binding, so the screen opens with nothing selected whatever
		// state these objects arrived with.
		for (Friend friend : friends) {
			friend.setChecked(false);
		}
		
		ChooseMultipleFriendsAdapter adapter = new ChooseMultipleFriendsAdapter(
				ChooseMultipleContactActivity.this,
				R.layout.list_item_choose_friend, friends);
		listContacts.setAdapter(adapter);
		

		// The view is inflated with no parent because it is attached through setCustomView rather
		// than to a view group.
		actionBarView = getLayoutInflater().inflate(
				R.layout.actionbar_choose_friend, null);
		createCustomActionBar(actionBarView);

	}

	private void createCustomActionBar(View actionBarView) {
		ImageButton chooseComplete = (ImageButton) actionBarView
				.findViewById(R.id.imageButtonChooseContactComplete);
		chooseComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				ArrayList<String> friendIds = new ArrayList<String>();
				// Numbers are collected in list order and unchecked friends are skipped. With none
				// ticked the caller still gets RESULT_OK, but with an empty list.
				for (Friend friend : friends) {
					if (friend.isChecked()) {
						friendIds.add(String.valueOf(friend.getPhone()));
					}
				}
				intent.putStringArrayListExtra("IDs", friendIds);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		getActionBar().setCustomView(actionBarView);
		// The mask limits the change to DISPLAY_SHOW_CUSTOM and leaves the other display flags as
		// they were.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, the home button included, closes the screen without calling setResult, so
		// the caller sees RESULT_CANCELED.
		this.finish();
		return super.onOptionsItemSelected(item);
	}

}
