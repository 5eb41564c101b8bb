/*
 * Shows the message list through MessageListAdapter and puts a new-message button in the action
 * bar. The button opens a text-entry dialog only when the user's own contact entry, looked up by
 * their phone number, has a last coordinate and is online. In every other case it shows a toast
 * explaining why.
 */
package com.symenex.activity.fragments;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.symenex.R;
import com.symenex.adapters.MessageListAdapter;
import com.symenex.models.User;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class MessagesFragment extends CustomFragment {

	/**
	 * List bound to a MessageListAdapter in onCreateView.
	 */
	ListView messages;
	
	View.OnClickListener newMessageClick = new View.OnClickListener() {
			
		@Override
		public void onClick(View v) {
			// The user's own entry is found through the friends list by their phone number. Having
			// no last coordinate is checked before the online state.
			if(User.getFriendById(User.getPhone()).getLastCoord() == null) {
				Toast.makeText(currentView.getContext(), getString(R.string.string_for_create_message_change_loc_manger_in_settings), Toast.LENGTH_LONG).show();
			} else {
				if(User.getFriendById(User.getPhone()).isOnline()){
					AlertDialog.Builder alert = new AlertDialog.Builder(currentView.getContext());

					alert.setTitle(getString(R.string.string_enter_text_message));
					final EditText input = new EditText(currentView.getContext());
					alert.setView(input);

					alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,	int whichButton) {
						}
					});

					alert.setNegativeButton(
							getString(R.string.string_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int whichButton) {
									// Cancel closes the dialog without using the typed text.
									dialog.cancel();
								}
							});
					alert.show();
				} else {
					Toast.makeText(currentView.getContext(), getString(R.string.string_current_coord_not_actual), Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout's root parameters are not applied from a
		// container.
		currentView = inflater.inflate(R.layout.fragment_messages, null);
		v3EasyTracker = EasyTracker.getInstance(currentView.getContext());
    	v3EasyTracker.set("&cd", "Messages Screen");
    	v3EasyTracker.send(MapBuilder.createAppView().build());
		messages = (ListView)currentView.findViewById(R.id.listMessages);
		
		MessageListAdapter adapter = new MessageListAdapter(currentView.getContext(), R.layout.list_item_message);
		messages.setAdapter(adapter);
		
		// The action bar view is inflated separately and installed as the activity's custom action
		// bar.
		actionBarView = inflater.inflate(R.layout.actionbar_messages, null);
		createCustomActionBar(actionBarView);

		return currentView;
	}
	
	/**
	 * Wires the new-message button and switches the action bar to show the custom view.
	 */
	private void createCustomActionBar(View actionBarView){
		ImageButton buttonNewMessage = (ImageButton) actionBarView.findViewById(R.id.ibNewMessage);
		buttonNewMessage.setOnClickListener(newMessageClick);
		
		getActivity().getActionBar().setCustomView(actionBarView);
		getActivity().getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
	}
}
