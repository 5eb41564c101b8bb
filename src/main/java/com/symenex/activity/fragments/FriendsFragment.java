/*
 * Shows the user's friends sorted by name in a pull-to-refresh list that the search box filters,
 * and opens FriendActivity for a tapped friend. Pulling the list starts three requests in turn,
 * each started from callback when the one before it reports back; when the last succeeds the list
 * is rebuilt from User.getFriends(). Every new adapter brings a new filter, so filter must always
 * be taken from the adapter currently shown.
 */
package com.symenex.activity.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.SearchView;

import com.symenex.R;
import com.symenex.activity.FriendActivity;
import com.symenex.adapters.FriendsAdapter;
import com.symenex.models.Friend;
import com.symenex.models.ProgressDlg;
import com.symenex.models.User;
import com.symenex.net.HTTPRequestCallback;
import com.symenex.net.request.FriendGetCoordsHandler;
import com.symenex.net.request.FriendGetTrackedHandler;
import com.symenex.net.request.FriendSendAllHandler;
import com.symenex.util.ContactUtil;
import com.symenex.util.PullToRefreshListView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.ArrayList;

public class FriendsFragment extends CustomFragment implements SearchView.OnQueryTextListener, HTTPRequestCallback {
	ArrayList<Friend> friends;
	Filter filter;
	PullToRefreshListView listContacts;
	FriendsAdapter adapter;
	Context context;
	SearchView searchFriend;
	ProgressDlg dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		currentView = inflater.inflate(R.layout.fragment_friends, null);
		context = currentView.getContext();
		listContacts = (PullToRefreshListView) currentView.findViewById(R.id.listViewContacts);
		v3EasyTracker = EasyTracker.getInstance(context);
		v3EasyTracker.set("&cd", "Friends Screen");
		v3EasyTracker.send(MapBuilder.createAppView().build());
		searchFriend = (SearchView) currentView.findViewById(R.id.searchView);
		setupSearchView();
		// The friends map's values are copied into a list and then sorted by ContactUtil.SortABC.
		friends = new ArrayList<Friend>(User.getFriends().values());
		friends = ContactUtil.SortABC(friends);
		adapter = new FriendsAdapter(currentView.getContext(),
				R.layout.list_item_friend, friends);
		// The search box filters through this field, so it is refreshed whenever the adapter is
		// replaced.
		filter = adapter.getFilter();
		listContacts.setAdapter(adapter);

		listContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// the pull-to-refresh header occupies position 0
				Intent intent = new Intent(currentView.getContext(), FriendActivity.class);
				// A tap on position 1 opens the adapter's first friend.
				intent.putExtra("friend_id", adapter.getItem(pos-1));
				startActivity(intent);
			}
		});
		listContacts.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				updateFriend();
			}
		});

		actionBarView = inflater.inflate(R.layout.actionbar_friends, null);
		// Only the custom view is replaced; the display options are left as they already are.
		getActivity().getActionBar().setCustomView(actionBarView);

		return currentView;
	}

	@Override
	public void callback(boolean requestResult, ResponseHandlerInterface request) {
		// Requests are matched by exact class, so a subclass of these handlers would not match.
		// The chain is sendAll, then getTracked only if it succeeds, then getCoords. A failed
		// sendAll ends the pull-to-refresh animation there.
		if (request.getClass() == FriendSendAllHandler.class) {
			if (requestResult) {
				FriendGetTrackedHandler updateTrackedContacts = new FriendGetTrackedHandler(
						this);
				updateTrackedContacts.getTracked();
			} else {
				listContacts.onRefreshComplete();
			}
		}
		if (request.getClass() == FriendGetTrackedHandler.class) {
			// getCoords starts after getTracked whether or not getTracked succeeded.
			FriendGetCoordsHandler coordinates = new FriendGetCoordsHandler(this);
			coordinates.getCoords(false);
		}
		if (request.getClass() == FriendGetCoordsHandler.class) {
			// The refresh animation stops here whatever the result, before the list is rebuilt.
			listContacts.onRefreshComplete();
			if (requestResult) {

				// On success the list, adapter and filter are all rebuilt from the friends User
				// now holds.
				friends = new ArrayList<Friend>(User.getFriends().values());
				friends = ContactUtil.SortABC(friends);
				adapter = new FriendsAdapter(currentView.getContext(),
						R.layout.list_item_friend, friends);
				filter = adapter.getFilter();
				listContacts.setAdapter(adapter);
			}
		}

	}

	private void updateFriend() {
		FriendSendAllHandler sendAllHandler = new FriendSendAllHandler(this);
		sendAllHandler.sendAll(context);
	}

	private void setupSearchView() {
		searchFriend.setIconifiedByDefault(false);
		searchFriend.setOnQueryTextListener(this);
		searchFriend.setSubmitButtonEnabled(true);
		searchFriend.setQueryHint(getString(R.string.string_friend_name));
	}

	/**
	 * Both branches pass the text on, so an empty query also goes through the filter; returning
	 * true marks the change as handled.
	 */
	public boolean onQueryTextChange(String newText) {
		if (TextUtils.isEmpty(newText)) {
			filter.filter(newText);
		} else {
			filter.filter(newText);
		}
		return true;
	}

	/**
	 * Returning false leaves the submit action to the SearchView's own handling.
	 */
	public boolean onQueryTextSubmit(String query) {
		return false;
	}
}
