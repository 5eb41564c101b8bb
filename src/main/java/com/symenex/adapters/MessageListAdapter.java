package com.symenex.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.symenex.models.Message;

/**
 * The messages list; each row is the resource's TextView showing one message.
 */
public class MessageListAdapter extends ArrayAdapter<Message> {

	public MessageListAdapter(Context context, int resource) {
		super(context, resource);
	}
}
