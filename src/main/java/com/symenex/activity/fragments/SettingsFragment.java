/*
 * Runs the settings screen, which keeps its choices in the "wokkalokka" shared preferences. The
 * location checkbox starts or stops the location service through MenuActivity and saves the
 * requested state under "gpsServiceCheck". Before starting, it checks that a system location
 * provider is on. The offline-contacts checkbox is read from and written to "drawOfflineContacts".
 */
package com.symenex.activity.fragments;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.symenex.R;
import com.symenex.activity.MenuActivity;
import com.symenex.tracker.GPSService;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class SettingsFragment extends CustomFragment{
	
	CheckBox loc, cbDrawOnMapOffContact, cbShowButtonSOS;
	/**
	 * Kept from onCreateView so saveGPSServiceState can reach the preferences.
	 */
	Context context;

	View.OnClickListener locationCheckBoxListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// GPSService gets a reference to the checkbox, and the box is synced to the service's
			// current isWork flag before acting.
			GPSService.setGPSServiceCheckBox(loc);
			loc.setChecked(GPSService.isWork);
			if (GPSService.isWork == true) {
				((MenuActivity) getActivity()).stopLocationService();
				loc.setChecked(GPSService.isWork);
			} else {
				// LOCATION_PROVIDERS_ALLOWED lists the enabled providers; an empty string means
				// none is on.
				String provider = Settings.Secure.getString(getActivity().getContentResolver(),
						Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
				if (provider.equals("")) {	
					showGPSAlert(currentView.getContext());			
					// Returning here skips saving, so the stored state is unchanged when the user
					// is sent to the alert.
					return;
				}
				((MenuActivity) getActivity()).startLocationService();
				loc.setChecked(GPSService.isWork);
			}
			// The service starts or stops only after this handler returns, so the box still shows
			// the old state here; saveGPSServiceState stores its opposite, the state asked for.
			saveGPSServiceState();
		}
	};
	
	CompoundButton.OnCheckedChangeListener drawOnMapListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Each toggle writes the new value at once; apply and commit both persist the same
			// edit.
			SharedPreferences sharedPref = currentView.getContext().getSharedPreferences("wokkalokka", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean("drawOfflineContacts", isChecked);
			editor.apply();
			editor.commit();
		}
	};
	
	CompoundButton.OnCheckedChangeListener showButtonSOSListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			SharedPreferences sharedPref = currentView.getContext().getSharedPreferences("wokkalokka", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean("sos_button_is_visible", isChecked);
			editor.apply();
			editor.commit();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		currentView = inflater.inflate(R.layout.fragment_settings, null);
		context = currentView.getContext();
		v3EasyTracker = EasyTracker.getInstance(currentView.getContext());
    	v3EasyTracker.set("&cd", "Settings Screen");
    	v3EasyTracker.send(MapBuilder.createAppView().build());
		loc = (CheckBox) currentView.findViewById(R.id.checkBoxLocation);
		loc.setChecked(GPSService.isWork);
		loc.setOnClickListener(locationCheckBoxListener);
		cbDrawOnMapOffContact = (CheckBox) currentView.findViewById(R.id.checkBoxDrawOffline);
		// Defaults to unchecked when the preference was never written.
		cbDrawOnMapOffContact.setChecked(currentView.getContext().getSharedPreferences("wokkalokka", Context.MODE_PRIVATE).getBoolean("drawOfflineContacts", false));
		cbDrawOnMapOffContact.setOnCheckedChangeListener(drawOnMapListener);
		
		// Turns off the custom action bar view that other fragments install.
		getActivity().getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);

		return currentView;
	}
	
	/**
	 * Stores the opposite of the box's current state. If the box still shows unchecked while
	 * starting, true is saved.
	 */
	private void saveGPSServiceState() {
		
		SharedPreferences sharedPref = context.getSharedPreferences("wokkalokka", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("gpsServiceCheck", !loc.isChecked());
		editor.apply();
		editor.commit();
	}

	/**
	 * Yes opens the system location source settings; No just closes the dialog.
	 */
	protected void showGPSAlert(Context context) {			
		AlertDialog.Builder alert = new AlertDialog.Builder(context);		
		alert.setMessage(R.string.string_text_location_alert);		
		alert.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				context.startActivity(callGPSSettingIntent);
			}
		});		
		alert.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});		
		alert.show();

	}	
}
