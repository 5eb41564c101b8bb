/*
 * Displays the help layout and nothing else; it keeps no state and reads no extras.
 */
package com.symenex.activity;

import android.app.Activity;
import android.os.Bundle;

import com.symenex.R;

/**
 * Shows the help text.
 */
public class HelpActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}
}
