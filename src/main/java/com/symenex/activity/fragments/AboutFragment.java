/*
 * Shows the about screen and logs a screen view to analytics. It hides any custom action bar view
 * left in place and, when the map license label is tapped, opens a dialog with the open-source
 * license text from Google Play services.
 */
package com.symenex.activity.fragments;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symenex.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class AboutFragment extends CustomFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);


	}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
                             Bundle savedInstanceState) {
		// currentView is kept in the base class field so the click listener below can reach its
		// context.
		currentView = inflater.inflate(R.layout.fragment_about, null);
		v3EasyTracker = EasyTracker.getInstance(currentView.getContext());
		v3EasyTracker.set("&cd","About Screen");
		v3EasyTracker.send(MapBuilder.createAppView().build());

		// With value 0 and mask DISPLAY_SHOW_CUSTOM only the custom view flag is cleared; the
		// other display options stay as they are.
		getActivity().getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);

        TextView googleMapLicense=(TextView)currentView.findViewById(R.id.tvGoogleMapLicense);
        googleMapLicense.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
             // The license text is fetched anew on each tap rather than once when the view is
             // built.
             String licenseInfo = GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(
                     currentView.getContext());
             AlertDialog.Builder licenseDialog = new AlertDialog.Builder(currentView.getContext());
             licenseDialog.setTitle(getString(R.string.string_google_map_license));
             licenseDialog.setMessage(licenseInfo);
             licenseDialog.show();
          }
        });
		return currentView;
	}
}
