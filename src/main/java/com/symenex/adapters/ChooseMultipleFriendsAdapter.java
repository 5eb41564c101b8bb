/*
 * Shows friends as rows with name, photo, phone and a check box, for picking several at once. The
 * choice is stored on each Friend object rather than in the adapter, so it survives rows being
 * rebuilt and can be read back from the same Friend objects. Row positions follow the list
 * returned by ContactUtil.SortABC, not necessarily the order the caller passed in.
 */
package com.symenex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.symenex.R;
import com.symenex.models.Friend;
import com.symenex.util.ContactUtil;

import java.util.ArrayList;

public class ChooseMultipleFriendsAdapter extends ArrayAdapter<String> {

	private ArrayList<Friend> friends;
	LayoutInflater inflater;
	Context currentContext = null;

	public ChooseMultipleFriendsAdapter(Context context, int resource,
			ArrayList<Friend> friends) {
		super(context, resource);
		currentContext = context;

		// Positions used by getCount and getView refer to this returned list.
		this.friends = ContactUtil.SortABC(friends);

		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public String getItem(int position) {
		// Always an empty string; data is read from the friend list directly.
		return "";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and the check box is set from the friend's
		// checked flag, so a re-created row keeps the choice.
		View view = inflater.inflate(R.layout.list_item_choose_friend, null);

		final Friend friend = friends.get(position);

		TextView name = (TextView) view.findViewById(R.id.tvContactName);
		name.setText(friends.get(position).getName());

		ImageView iconPhoto = (ImageView) view
				.findViewById(R.id.imageViewContactAvatar);
		// A friend with no photo gets the default person icon.
		if (friend.getPhoto() == null) {
			iconPhoto.setImageResource(R.drawable.person_icon);
		} else {
			iconPhoto.setImageBitmap(friend.getPhoto());
		}

		TextView phone = (TextView) view.findViewById(R.id.textViewPhone);
		phone.setText(friends.get(position).getPhone());

		final CheckBox checkBox = (CheckBox) view
				.findViewById(R.id.cbContactChoosed);
		// Taken from the model, so a rebuilt row shows the earlier choice.
		checkBox.setChecked(friend.isChecked());

		// A click writes the box's new state back to the same Friend, keeping the model and the
		// screen in step.
		checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				friend.setChecked(checkBox.isChecked());
			}
		});

		return view;
	}
}
