/*
 * Shows the tracked friends, sorted by ContactUtil.SortABC, as a single-choice list and returns
 * the tapped friend's phone to the caller through setResult and finish. The adapter and the click
 * handler share one list, so a row's position indexes straight into it.
 */
package com.symenex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.symenex.R;
import com.symenex.adapters.ChooseSingleFriendAdapter;
import com.symenex.models.Friend;
import com.symenex.models.User;
import com.symenex.util.ContactUtil;

import java.util.ArrayList;

/**
 * Lists the friends this user tracks. A tap returns the friend's phone as the "id" extra with
 * RESULT_OK.
 */
public class ChooseSingleContactActivity extends Activity {

	/**
	 * Kept as a field so the click listener reads the same list the adapter shows; replacing or
	 * re-sorting it without a new adapter would make positions point at other friends.
	 */
	private ArrayList<Friend> friends;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_single_friend);

		friends = ContactUtil.SortABC(User.getFriendForMultipleSelect(true));
		ListView listContacts = (ListView) findViewById(R.id.listViewContacts);
		listContacts.setAdapter(new ChooseSingleFriendAdapter(this,
				R.layout.list_item_tracked_friend, friends));
		listContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("id", friends.get(position).getPhone());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
