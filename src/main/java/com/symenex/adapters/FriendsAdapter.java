/*
 * Shows friends with name, formatted phone, a status icon and a battery icon, and supports
 * filtering by name. The full list is kept in friends, while filterFriends is what getCount,
 * getItem and getView read. The Filter built in getFilter computes a match list and swaps it into
 * filterFriends before it calls notifyDataSetChanged. The status icon depends on registration,
 * whether the friend tracks me and whether they are online; unregistered friends get a randomly
 * picked circle drawable.
 */
package com.symenex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symenex.R;
import com.symenex.models.Friend;
import com.symenex.util.ContactUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FriendsAdapter extends ArrayAdapter<String> {

	private ArrayList<Friend> friends;
	LayoutInflater inflater;
	Context currentContext = null;

	/**
	 * Starts as the same list object as friends and is replaced by each filter result.
	 */
	private ArrayList<Friend> filterFriends;

	public FriendsAdapter(Context context, int resource, ArrayList<Friend> friends) {
		super(context, resource);
		currentContext = context;

		this.friends = friends;
		this.filterFriends = friends;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return filterFriends.size();
	}

	@Override
	public String getItem(int position) {
		// Returns the phone of the visible row, so a filtered position maps to the right friend.
		return filterFriends.get(position).getPhone();
	}

	@Override
	public Filter getFilter() {

		Filter filter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence charSequence) {

				// Both the query and each name are lowercased, so matching ignores case.
				charSequence = charSequence.toString().toLowerCase();

				FilterResults result = new FilterResults();
				// With a query of "an", "Anna" and "Dan" both match; an empty query restores the
				// full list.
				if (charSequence != null && charSequence.toString().length() > 0) {
					List<Friend> found = new ArrayList<Friend>();

					for (Friend item : friends) {
						if (item.getName().toLowerCase().contains(charSequence)) {
							found.add(item);
						}
					}

					result.values = found;
					result.count = found.size();
				} else {
					result.values = friends;
					result.count = friends.size();
				}

				return result;
			}

			@Override
			protected void publishResults(CharSequence s, FilterResults result) {
				// The result may be the full friends list itself, so after clearing the filter
				// both fields point to one list again.
				filterFriends = (ArrayList<Friend>) result.values;
				notifyDataSetChanged();
			}
		};
		return filter;
	}

	/**
	 * Only delegates to the superclass.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.list_item_friend, null);
		Friend friend = filterFriends.get(position);

		TextView name = (TextView) view.findViewById(R.id.tvContactName);
		name.setText(friend.getName());

		TextView phone = (TextView) view.findViewById(R.id.textViewPhone);
		phone.setText(ContactUtil.formatPhoneNumber(friend.getPhone()));

		ImageView iconStatus = (ImageView) view.findViewById(R.id.imageViewContactAvatar);

		// Registered and tracking me: online or offline icon; registered otherwise: registered icon;
		// any other status: a random circle.
		if (friend.getStatus() == Friend.REGISTERED) {
			if (friend.getTrackedMe()) {
				if (friend.isOnline()) {
					iconStatus.setImageResource(R.drawable.friend_online);
				} else {
					iconStatus.setImageResource(R.drawable.friend_offline);
				}
			} else {
				iconStatus.setImageResource(R.drawable.friend_registered);
			}
		} else {
			// Random avatar
			Random rand = new Random();
			// nextInt(9) gives 0 to 8, so the name is circle_0 through circle_8; it is chosen
			// again on every getView call, so the same friend's circle can change when the row is
			// redrawn.
			String circleName = "circle_" + rand.nextInt(9);
			iconStatus.setImageResource(currentContext.getResources().getIdentifier(circleName, "drawable",
					currentContext.getPackageName()));
		}

		ImageView batteryLevel = (ImageView) view.findViewById(R.id.ivBattery);
		setBatteryImage(friend, batteryLevel);

		return view;
	}

	/**
	 * Sets an icon only for a registered friend who tracks me, has battery tracking on and a level
	 * above 0; otherwise the image is left as inflated.
	 */
	private void setBatteryImage(Friend friend, ImageView level) {
		// Check battery level only if friend exist
		if ((friend.getStatus() == Friend.REGISTERED) && friend.getTrackedMe()
				&& friend.isTrackBattery() && friend.getBatteryLevel() > 0) {
			// Integer division picks the icon step: level 47 gives 47 / 10 = 4, so "b_4"; level
			// 100 gives "b_10".
			String batteryIconName = "b_" + (friend.getBatteryLevel() / 10);
			int iconBattery = currentContext.getResources().getIdentifier(batteryIconName,
					"drawable", currentContext.getPackageName());
			// getIdentifier returns 0 when no drawable has that name, and then the image is left
			// unchanged.
			if (iconBattery != 0) {
				level.setImageResource(iconBattery);
			}
		}
	}
}
