/*
 * Base fragment holding the inflated view, the action bar view and the analytics tracker for its
 * subclasses, with an empty request callback that subclasses override when they send requests.
 */
package com.symenex.activity.fragments;

import android.app.Fragment;
import android.view.View;

import com.symenex.net.HTTPRequestCallback;
import com.google.analytics.tracking.android.Tracker;
import com.loopj.android.http.ResponseHandlerInterface;

public class CustomFragment extends Fragment implements HTTPRequestCallback {
	protected View currentView;
	protected View actionBarView;
	protected Tracker v3EasyTracker;
	public View getActionBarView(){
		return this.actionBarView;
	}
	@Override
	public void callback(boolean requestResult, ResponseHandlerInterface request) {
		
	}
}
