/*
 * Shows friends as rows with name, formatted phone and an online or offline icon, for picking a
 * single friend. The list is used in the order given, and a new row is inflated on each getView
 * call.
 */
package com.symenex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symenex.R;
import com.symenex.models.Friend;
import com.symenex.util.ContactUtil;

import java.util.ArrayList;

public class ChooseSingleFriendAdapter extends ArrayAdapter<String> {

	private ArrayList<Friend> friends;
	LayoutInflater inflater;
	Context currentContext = null;

	public ChooseSingleFriendAdapter(Context context, int resource,
			ArrayList<Friend> friends) {
		super(context, resource);
		currentContext = context;

		// Unlike the multiple-choice adapter, no sorting is done, so positions match the caller's
		// list.
		this.friends = friends;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public String getItem(int position) {
		// Always an empty string; rows read the friend list directly.
		return "";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.list_item_tracked_friend, null);

		Friend friend = friends.get(position);

		TextView name = (TextView) view.findViewById(R.id.tvContactName);
		name.setText(friend.getName());

		ImageView status = (ImageView) view
				.findViewById(R.id.imageViewContactAvatar);

		TextView phone = (TextView) view.findViewById(R.id.textViewPhone);
		// The phone is passed through ContactUtil.formatPhoneNumber before display.
		phone.setText(ContactUtil.formatPhoneNumber(friends.get(position)
				.getPhone()));

		// The avatar slot shows presence, not a photo.
		if (friend.isOnline()) {
			status.setImageResource(R.drawable.friend_online);
		} else {
			status.setImageResource(R.drawable.friend_offline);
		}

		return view;
	}
}
