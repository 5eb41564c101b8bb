package com.symenex.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symenex.R;

import java.util.List;

/**
 * The list is also passed to the superclass, so its getCount covers the same items.
 */
public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

	private Context context;
	private List<DrawerItem> drawerItemList;
	private static int layoutResourceId = R.layout.drawer_item;

	public DrawerAdapter(Context context, List<DrawerItem> listItems) {
		super(context, layoutResourceId, listItems);
		this.context = context;
		this.drawerItemList = listItems;
	}

	/**
	 * New rows take the inflater from the context cast to Activity, so this adapter needs an
	 * Activity context.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// First let's verify the convertView is not null
		if (convertView == null) {
			// This a new view we inflate the new layout
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			// Passing parent with attachToRoot false resolves the row's layout params against the
			// list without adding the row; the list adds it itself.
			convertView = inflater.inflate(layoutResourceId, parent, false);
			// Now we can fill the layout with the right values
			LinearLayout itemLayout = (LinearLayout) convertView
					.findViewById(R.id.itemLayout);
			TextView tv = (TextView) convertView
					.findViewById(R.id.drawer_item_text);
			ImageView icon = (ImageView) convertView
					.findViewById(R.id.drawer_item_image);
			DrawerItemHolder drawerItemHolder = new DrawerItemHolder();
			drawerItemHolder.itemLayout = itemLayout;
			drawerItemHolder.itemText = tv;
			drawerItemHolder.itemImage = icon;
			// The holder rides on the view so a recycled convertView skips the findViewById calls.
			convertView.setTag(drawerItemHolder);
		}
		// The viewHolder allows us to avoid re-looking up view references
		// Since views are recycled, these references will never change

		DrawerItemHolder holder = (DrawerItemHolder) convertView.getTag();
		DrawerItem drawerItem = this.drawerItemList.get(position);

		// A view passed in without a holder is returned without being filled.
		if (holder != null) {
			// Forced visible on every bind, since a recycled row keeps its previous visibility.
			holder.itemLayout.setVisibility(LinearLayout.VISIBLE);
			holder.itemImage.setImageDrawable(convertView.getResources()
					.getDrawable(drawerItem.getItemImageId()));
			holder.itemText.setText(convertView.getResources().getText(
					drawerItem.getItemTextId()));
		}

		return convertView;
	}

	/**
	 * Caches one row's child views.
	 */
	private static class DrawerItemHolder {
		LinearLayout itemLayout;
		TextView itemText;
		ImageView itemImage;
	}
}
