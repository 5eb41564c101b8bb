/*
 * Lists the user's alarms and lets the user add, open, delete and switch them on or off, each
 * change being sent as a server request. A tap on the add button starts AddAlarmActivity for a
 * result, and onActivityResult turns its extras into an AlarmSendHandler request; a long press
 * stores the row and shows the delete button, and confirming sends AlarmDeleteHandler. The on/off
 * image in each row uses OnOffAlarmClickListener. Every request reports back through callback,
 * which on success reloads the list from User.getAlarmList(). The static fields are shared by all
 * instances and reset by each onCreateView.
 */
package com.symenex.activity.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.symenex.R;
import com.symenex.activity.AddAlarmActivity;
import com.symenex.adapters.AlarmAdapter;
import com.symenex.models.Alarm;
import com.symenex.models.User;
import com.symenex.net.HTTPRequestCallback;
import com.symenex.net.request.AlarmChangeStateHandler;
import com.symenex.net.request.AlarmDeleteHandler;
import com.symenex.net.request.AlarmSendHandler;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.ArrayList;

public class AlarmFragment extends CustomFragment implements HTTPRequestCallback {

	/**
	 * These fields are static so the static nested listener can read alarms and currentContext;
	 * each new view overwrites them.
	 */
	private static AlarmAdapter adapter;
	private static ArrayList<Alarm> alarms = new ArrayList<Alarm>();
	private static ListView alarmListView;
	private static Context currentContext;
	/**
	 * Request code matched in onActivityResult to tell a new alarm result from other results.
	 */
	private static final int NEW_ALARM_REQUEST_ID = 2;
	private ImageButton addAlarmButton;
	private TextView labelAlarmNotFound;
	private ImageButton deleteAlarmButton;
	/**
	 * Position of the last long-pressed row; the delete confirmation reads the alarm at this
	 * position.
	 */
	private Integer selectItem;
	
	private View.OnClickListener addAlarmOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(currentView.getContext(),AddAlarmActivity.class);
			startActivityForResult(intent, NEW_ALARM_REQUEST_ID);
		}
	};
	private View.OnClickListener deleteAlarmOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			deleteAlarmButton.setVisibility(View.VISIBLE);
			new AlertDialog.Builder(currentContext, R.style.WokkaLokka_AlertDialog)
		    .setIcon(android.R.drawable.ic_dialog_alert)
		    .setMessage(getResources().getString(R.string.string_delete_alarm)+"?")
		    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        	// The id is looked up when the user confirms, from whatever list alarms holds
		        	// at that moment.
		        	int alarm_id = alarms.get(selectItem).getId();
		    		deleteAlarm(alarm_id);
		    		setDeleteButtonVisible(false);
		        }

		    })
		    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface arg0, int arg1) {
		        	setDeleteButtonVisible(false);
		        }
		    }).show();

		}
    };
    /**
     * The delete result arrives in callback, which reloads the list when the request succeeded.
     */
    public void deleteAlarm(int alarm_id){
    	AlarmDeleteHandler deleteAlarm = new AlarmDeleteHandler(this);
    	deleteAlarm.delete(alarm_id, currentContext);
    }
    public void updateAlarmList(){
        // The list is replaced by the one User holds, and a fresh adapter and toggle listener are
        // built each time.
        alarms = User.getAlarmList();
    	// An empty list shows the not-found label instead of leaving a blank screen.
    	if(alarms.size()>0) labelAlarmNotFound.setVisibility(View.GONE);
    	else labelAlarmNotFound.setVisibility(View.VISIBLE);
    	adapter = new AlarmAdapter(currentContext, R.layout.list_item_alarm, alarms, 
    			new OnOffAlarmClickListener(currentContext, this));
    	alarmListView.setAdapter(adapter);
    	alarmListView.refreshDrawableState();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
                             Bundle savedInstanceState) {
    	currentView = inflater.inflate(R.layout.fragment_alarm_list, null);
    	currentContext = currentView.getContext();
    	alarmListView = (ListView) currentView.findViewById(R.id.listViewAlarms);
    	v3EasyTracker = EasyTracker.getInstance(currentContext);
		v3EasyTracker.set("&cd","Alarms Screen");
		v3EasyTracker.send(MapBuilder.createAppView().build());

        labelAlarmNotFound = (TextView) currentView.findViewById(R.id.tvAlarmNotExist);

        // labelAlarmNotFound must be found before this call, since updateAlarmList sets its
        // visibility.
        updateAlarmList();

    	alarmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	      @Override
    	      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	    	  showAlarmDetails(position);
    	      }
    	    });
    	alarmListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				setDeleteButtonVisible(true);
				selectItem = position;
				// Returning true consumes the long press, so the row does not also open its
				// details.
				return true;
			}
		});
		// The action bar layout is inflated here and installed by createCustomActionBar, which
		// also wires the add and delete buttons.
		actionBarView = inflater.inflate(R.layout.actionbar_alarms, null);
		createCustomActionBar(actionBarView);
        return currentView;
    }
	private void createCustomActionBar(View actionBarView) {
		addAlarmButton = (ImageButton)actionBarView.findViewById(R.id.addAlarmButton);
	    addAlarmButton.setOnClickListener(addAlarmOnClick);
	    deleteAlarmButton = (ImageButton)actionBarView.findViewById(R.id.deleteAlarmButton);
	    deleteAlarmButton.setOnClickListener(deleteAlarmOnClick);
	    getActivity().getActionBar().setCustomView(actionBarView);
	    // The mask limits the change to the custom view flag, turning it on without touching other
	    // options.
	    getActivity().getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,ActionBar.DISPLAY_SHOW_CUSTOM);
		
	}
	private void setDeleteButtonVisible(boolean state){
		deleteAlarmButton.setVisibility(state ? View.VISIBLE : View.GONE);
	}
	private void showToast(String text){
		Toast toast = Toast.makeText(currentContext, text, Toast.LENGTH_LONG);
		toast.show();
		
	}
    
    private void showAlarmDetails(int position) {
    	Intent intent = new Intent(currentView.getContext(), AddAlarmActivity.class);
    	// The details screen is started without a request code, so closing it does not reach
    	// onActivityResult.
    	intent.putExtra("alarmID", alarms.get(position).getId());
		startActivity(intent);
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check which request we're responding to
		if (resultCode == Activity.RESULT_OK && requestCode == NEW_ALARM_REQUEST_ID) {
			AlarmSendHandler createAlarm = new AlarmSendHandler(this);
			createAlarm.beginTime = data.getStringExtra("beginTime");
			createAlarm.endTime = data.getStringExtra("endTime");
			// A result with no alarm type sends type 0.
			createAlarm.alarmType = data.getIntExtra("alarmType", 0);
			createAlarm.zoneID = data.getStringExtra("zoneID");
			createAlarm.friendsIDs = data.getStringArrayListExtra("friendsIDs");
			createAlarm.send(currentContext);
			
			
		}
	}
	@Override
	public void callback(boolean requestResult, ResponseHandlerInterface request) {
		// Any successful request, whether create, delete or state change, reloads the whole list;
		// a failed one leaves it as it is.
		if(requestResult) updateAlarmList();
	}
	/**
	 * Being static, the listener holds no reference to the fragment and reaches the list through
	 * the static alarms and currentContext.
	 */
	private static class OnOffAlarmClickListener implements View.OnClickListener {
		Context context;
		HTTPRequestCallback callback;
		public OnOffAlarmClickListener(Context context,HTTPRequestCallback callback) {
			this.context = context;
			this.callback = callback;
		}
		@Override
		public void onClick(View v) {
			ImageView button = (ImageView)v;
			// The image's tag is parsed as the row's index in alarms, so it must hold that
			// position as text.
			Alarm alarm = alarms.get(Integer.parseInt(button.getTag().toString()));
			AlarmChangeStateHandler changeState = new AlarmChangeStateHandler(callback);
			// State 1 is sent as 0 and any other state as 1.
			changeState.changeState(alarm, ((alarm.getState() == 1)?0:1),currentContext);
		}
	}
}
