/*
 * Asks for a zone name and returns the typed text to the caller as the "zoneName" result extra
 * with RESULT_OK, then closes. Opening the screen also sends an analytics screen view.
 */
package com.symenex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.symenex.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class AddZoneActivity extends Activity {

	private Button saveZone;
	private EditText editZoneName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_zone);
		saveZone=(Button)findViewById(R.id.saveZone);
		editZoneName=(EditText)findViewById(R.id.editZoneName);

		Tracker v3EasyTracker = EasyTracker.getInstance(this);

		v3EasyTracker.set("&cd", "Add zone Screen");

        v3EasyTracker.send(MapBuilder.createAppView().build());

		saveZone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// The text is returned as typed, and an empty name is not rejected here.
				intent.putExtra("zoneName",editZoneName.getText().toString());
				setResult(RESULT_OK,intent);
				finish();

			}
		});

	}

	
}
