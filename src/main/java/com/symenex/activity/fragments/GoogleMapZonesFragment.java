/*
 * Shows the user's saved zones on a Google map and lets the user draw, name and send a new zone,
 * or delete a selected one. Each saved zone is drawn as a translucent circle with a text-bitmap
 * marker as its label. The edit button toggles isPaintingZoneMode. In that mode the first map
 * click places currentDrawZone, and the seek bar then resizes it. Save opens AddZoneActivity, and
 * onActivityResult turns the circle and the returned name into a Zone for ZoneSendHandler.
 * callback then redraws the map and rebuilds the spinner, whose position drives selected_zone for
 * deletion. onCreateView must run first, because it sets map, seekBar and labelPaint, which the
 * other methods use.
 */
package com.symenex.activity.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.symenex.R;
import com.symenex.activity.AddZoneActivity;
import com.symenex.models.User;
import com.symenex.models.Zone;
import com.symenex.net.HTTPRequestCallback;
import com.symenex.net.request.ZoneDeleteHandler;
import com.symenex.net.request.ZoneSendHandler;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.ArrayList;

public class GoogleMapZonesFragment extends CustomFragment implements HTTPRequestCallback, GoogleMap.OnMarkerDragListener {
	/**
	 * Static, so the inflated layout outlives one fragment instance; onCreateView detaches it from
	 * any old parent before inflating again.
	 */
	private static View           					view;
	private GoogleMap             					map;
	private ImageButton           					saveButton;
	private Spinner               					zonesSpinner;
	private SeekBar 								seekBar;
	private ImageButton          					editZonesButton ; 
	private ImageButton          					deleteZonesButton;
	private MyBarChangeListener						barListener;
	/**
	 * Request code that onActivityResult matches to know the result came from AddZoneActivity.
	 */
	private final int             					REQUEST_ZONE_NAME = 1;
	private boolean 								isPaintingZoneMode = false;
	/**
	 * The unsaved circle being drawn, null until the first map click in painting mode;
	 * onActivityResult reads its centre and radius.
	 */
	private Circle									currentDrawZone;
	/**
	 * Circles for the saved zones, rebuilt by drawZones in User.getListZones() order.
	 */
	private ArrayList<Circle>                       draw_zones  = new ArrayList<Circle>();
	/**
	 * Spinner position of the chosen zone, or -1 when none is chosen; the delete handler uses it
	 * as an index into User.getZones().values().
	 */
	private int										selected_zone = -1;
	private Paint									labelPaint;
	MapClickListener 								mapClickListener;
	
	View.OnClickListener saveButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The zone itself is built in onActivityResult once the activity returns a name.
			Intent intentAddZoneActivity = new Intent(view.getContext(), AddZoneActivity.class);
			startActivityForResult(intentAddZoneActivity, REQUEST_ZONE_NAME);
		}
	};
	
	private AdapterView.OnItemSelectedListener zonesSpinnerListener = new AdapterView.OnItemSelectedListener() {
		
		public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
			// Besides recording the position, the camera jumps to the zone found by its spinner
			// name at zoom level 13.
			selected_zone = position;
			Zone zone = User.getZoneByName(
					(String)zonesSpinner.getSelectedItem());
			if(map != null)map.moveCamera(CameraUpdateFactory.newLatLngZoom( new LatLng(zone.getLat(), zone.getLon()), 13));
		}

		public void onNothingSelected(AdapterView<?> adapterView) {

		}
	};
	
	private View.OnClickListener editZonesOnClick = new View.OnClickListener() {			//Нажатие на кнопку Edit - включаем режим редактирования Zones.
		@Override
		public void onClick(View v) {
			// Entering the mode clears currentDrawZone so the next map click places a fresh
			// circle; leaving it hides save and the seek bar, and the redraw removes any unsaved
			// circle.
			isPaintingZoneMode = !isPaintingZoneMode;
			if(isPaintingZoneMode) {
				currentDrawZone = null;
				editZonesButton.setImageDrawable(getResources().getDrawable(R.drawable.edit_enabled));
				deleteZonesButton.setImageDrawable(getResources().getDrawable(R.drawable.delete));
			} else {
				editZonesButton.setImageDrawable(getResources().getDrawable(R.drawable.edit));
				setVisibilityAllButton(false);
			}
		}
	};
	
	private View.OnClickListener deleteZonesOnClick = new View.OnClickListener() {
		@Override							//Нажатие на кнопку удаления Zones.
		public void onClick(View v) {
			// Only opens the confirmation dialog; the delete request is sent from its positive
			// button.
			if(selected_zone >= 0){
				ArrayList<Zone> arr_zones = new ArrayList<Zone>(User.getZones().values());
				confirmDeleteZone(arr_zones.get(selected_zone));
			} else {
				Toast.makeText(view.getContext(), getString(R.string.string_zone_not_selected),Toast.LENGTH_SHORT).show();
			}
			// Pressing delete always ends painting mode, hides its controls and drops the
			// in-progress circle, whatever the dialog result.
			if (isPaintingZoneMode) editZonesOnClick.onClick(v);
			isPaintingZoneMode = false;
			currentDrawZone = null;
		}
	};
	
	/**
	 * Fragments are recreated by the framework through a public no-argument constructor.
	 */
	public GoogleMapZonesFragment() {
	}	

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Removing the old view from its parent first lets it be returned again without a
		// child-already-has-parent error.
		if (view != null) {
		    ViewGroup parent = (ViewGroup) view.getParent();
		    if (parent != null)
		        parent.removeView(view);
		}
		try {
		    view = inflater.inflate(R.layout.fragment_google_map_zones, container, false);
		} catch (InflateException e) {}
		
		
		if(map == null){//Если активити карты только открыто....
			// getMap can return null, and the check below then shows a toast instead of setting up
			// the map.
			MapFragment mFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map_zones);  
			map = mFragment.getMap();//Загружаем её!
		}
		
		if(map != null)
		{
			// The map type is read from the shared "currentMap" preference and defaults to the
			// normal map.
			map.setMapType(view.getContext().getSharedPreferences("wokkalokka", Context.MODE_PRIVATE).getInt("currentMap", GoogleMap.MAP_TYPE_NORMAL));//Запускаем её
			map.setMyLocationEnabled(true);							//уствнавливаем режимы карты
			map.getUiSettings().setMyLocationButtonEnabled(true);
			map.getUiSettings().setCompassEnabled(true);
			map.setOnMarkerDragListener(this);
			v3EasyTracker = EasyTracker.getInstance(view.getContext());
	    	v3EasyTracker.set("&cd", "Zones Screen");
	    	v3EasyTracker.send(MapBuilder.createAppView().build());
			seekBar = (SeekBar) view.findViewById(R.id.seekBar);		//Загружаем SeekBar меняем длинну Радиус Зоны.
			// One seek-bar listener is shared with the map click listener, so the circle placed by
			// a click is the one the bar resizes.
			barListener = new MyBarChangeListener();
			seekBar.setOnSeekBarChangeListener(barListener);
			mapClickListener = new MapClickListener(map);
			mapClickListener.setListener(barListener);		
			map.setOnMapClickListener(mapClickListener);
						
			saveButton = (ImageButton) view.findViewById(R.id.buttonSaveZone);
			saveButton.setOnClickListener(saveButtonClickListener);
			// labelPaint must be ready before drawZones, because displayTextOnMap measures and
			// draws with it.
			labelPaint = new Paint();
			labelPaint.setStrokeWidth(2);
			labelPaint.setColor(Color.BLACK);
			labelPaint.setTextAlign(Paint.Align.CENTER);
			labelPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.map_label_font_size));
			drawZones();
		} else Toast.makeText(view.getContext(), getString(R.string.string_map_not_load), Toast.LENGTH_LONG).show();

		// The action bar is built even when the map failed to load. It checks map for null on its
		// own.
		actionBarView = inflater.inflate(R.layout.actionbar_zones, null);
		createCustomActionBar(actionBarView);

		return view; 
	}
	private void createCustomActionBar(View actionBarView){
		zonesSpinner = (Spinner) actionBarView.findViewById(R.id.zonesSpinner);
		
		TextView tv = (TextView) actionBarView.findViewById(R.id.no_zones);
		// With no zones the spinner is hidden, and the camera centres on the user's own last
		// coordinate at zoom 13 if one exists.
		if(User.getZones().size() > 0){
			createZonesSpinnerAdapter();
			zonesSpinner.setOnItemSelectedListener(zonesSpinnerListener);
			tv.setVisibility(View.INVISIBLE);
		} else {
			zonesSpinner.setVisibility(View.INVISIBLE);
			// Each link of the chain is checked before the coordinate is read.
			if(map != null && User.getFriendById(User.getPhone()) != null && User.getFriendById(User.getPhone()).getLastCoord() != null) {
				map.moveCamera(CameraUpdateFactory.newLatLngZoom( new LatLng(User.getFriendById(User.getPhone()).getLastCoord().getLat(), User.getFriendById(User.getPhone()).getLastCoord().getLon()), 13));
			} 
		}
		
		editZonesButton = (ImageButton) actionBarView.findViewById(R.id.editZones);
		editZonesButton.setOnClickListener(editZonesOnClick);
		
		deleteZonesButton = (ImageButton) actionBarView.findViewById(R.id.deleteZones);
		deleteZonesButton.setOnClickListener(deleteZonesOnClick);
		
		getActivity().getActionBar().setCustomView(actionBarView);
		getActivity().getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	/**
	 * A new adapter is built on each call, so spinner positions follow User.getListZones() order,
	 * the same order drawZones uses.
	 */
	private void createZonesSpinnerAdapter(){
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_dropdown_item);
		for (Zone zone : User.getListZones())
			spinnerAdapter.add(zone.getName());
		zonesSpinner.setAdapter(spinnerAdapter);
	}
	
	/**
	 * map.clear() removes every circle and marker, including an unsaved circle. draw_zones is
	 * rebuilt in User.getListZones() order.
	 */
	private void drawZones(){										//Рисуем вобщем роздаём Зоны.
		map.clear();
		draw_zones.clear();
		if (User.getZones().size() > 0) {							//Зоны есть? Да! Начитаем рисовать....
			for (Zone zone : User.getListZones()) {
				// The radius comes straight from the zone, in metres as the maps Circle API takes
				// it; stroke width 0 draws no outline.
				CircleOptions circle = new CircleOptions().center(new LatLng(zone.getLat(), zone.getLon())).radius(zone.getRadius()).fillColor(0x7da9a9a9).strokeWidth(0);
				// The label is a separate marker at the zone centre.
				displayTextOnMap( zone.getLat(), zone.getLon(), zone.getName());
				draw_zones.add(map.addCircle(circle)); 
			}							//Ставим окружности на map.
		}
	}

	/**
	 * Renders text into a bitmap and adds it as a marker icon at the given point.
	 */
	private void displayTextOnMap(double lat, double lon, String text) {
		Rect boundsText = new Rect();
		labelPaint.getTextBounds(text, 0, text.length(), boundsText);
		Bitmap.Config conf = Bitmap.Config.ARGB_8888; 
		// The bitmap is 10 px wider than the text bounds and as tall as the font's ascent and
		// descent, so descenders fit and an empty name still gets a bitmap.
		Paint.FontMetricsInt font = labelPaint.getFontMetricsInt();
		Bitmap bmpText = Bitmap.createBitmap(boundsText.width() + 10,  font.descent - font.ascent, conf);
		Canvas canvasText = new Canvas(bmpText);
				
		// labelPaint is centre-aligned, so x is the middle of the text. For a 90 px bitmap and an
		// 8-character name, x = 45 - 4 = 41. The baseline sits one ascent below the top edge.
		canvasText.drawText(text, canvasText.getWidth()/2 - text.length()/2, -font.ascent, labelPaint); // paint defined as described above

		MarkerOptions marker = new MarkerOptions().position(new LatLng(lat, lon)).icon(BitmapDescriptorFactory.fromBitmap(bmpText));

		map.addMarker(marker);
	}
	
	/**
	 * Hiding also redraws the saved zones, which drops any unsaved circle from the map.
	 */
	public void setVisibilityAllButton(boolean state){
     if(state){								//Если нужно показать
    	 saveButton.setVisibility(View.VISIBLE);
    	 seekBar.setVisibility(View.VISIBLE);
			} else {
			saveButton.setVisibility(View.INVISIBLE);
			seekBar.setVisibility(View.INVISIBLE);
			map.clear();
     		drawZones();
			}
	}
	@Override		//Результат выполнения AddZoneActivity прийдёт сюда...
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or other requests are ignored. currentDrawZone is set here, because the save
		// button is shown only after a map click has placed a circle.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_ZONE_NAME) {
				Zone zone = new Zone();
				zone.setLat(currentDrawZone.getCenter().latitude);
				zone.setLon(currentDrawZone.getCenter().longitude);
				// The name comes from the "zoneName" extra returned by AddZoneActivity; the server
				// result arrives later in callback.
				zone.setName(data.getStringExtra("zoneName"));
				zone.setRadius(currentDrawZone.getRadius());
				ZoneSendHandler zoneSend = new ZoneSendHandler(this);
				zoneSend.send(zone, view.getContext());//Создаём зону.
			}
		}
	}
	
	@Override
	public void callback(boolean requestResult, ResponseHandlerInterface request) {
		// Requests are told apart by their exact handler class.
		if(request.getClass() == ZoneSendHandler.class){
			if(requestResult) {
				// onClick toggles the mode, so it is called only while edit mode is on.
				if (isPaintingZoneMode) editZonesOnClick.onClick(getView());
				setVisibilityAllButton(false);
				drawZones();
				// The spinner is rebuilt with the new zone and shown, also after the first zone.
				createZonesSpinnerAdapter();
				zonesSpinner.setOnItemSelectedListener(zonesSpinnerListener);
				zonesSpinner.setVisibility(View.VISIBLE);
				actionBarView.findViewById(R.id.no_zones).setVisibility(View.INVISIBLE);
			}
		}
		if(request.getClass() == ZoneDeleteHandler.class){
			if(requestResult) {
				// After a delete the spinner is rebuilt from the remaining zones and the circles
				// are redrawn.
				createZonesSpinnerAdapter();
				drawZones();
			}
		}
	}
	
	@Override
	public void onMarkerDragStart(Marker marker) {
		 // Clears every circle and marker from the map.
		 map.clear();
	}
	
	@Override
	public void onMarkerDrag(Marker marker) {
	}
	
	@Override
	public void onMarkerDragEnd(Marker marker) {
		// Draws a red circle with a 100 m radius and a blue outline where the marker was dropped.
		CircleOptions circle = new CircleOptions().center( marker.getPosition() ).radius( 100 ).fillColor( Color.RED ).strokeColor( Color.BLUE ).strokeWidth( 5 );  
		map.addCircle(circle); 
	}
	
	/**
	 * Places and moves the circle for a new zone.
	 */
	class MapClickListener implements GoogleMap.OnMapClickListener {
		private GoogleMap map;
		private MyBarChangeListener listener;
		
		public void setListener(MyBarChangeListener listener) {
			this.listener = listener;
		}

		MapClickListener(GoogleMap map) {
			this.map = map;
		}

		@Override
		public void onMapClick(LatLng latLng) {
			if(currentDrawZone == null && isPaintingZoneMode) {
				// The circle is created with radius 1000 and immediately set to 50 m. Later bar
				// moves set the radius directly.
				CircleOptions circleOptions = new CircleOptions().center(latLng).radius(1000);
				currentDrawZone = map.addCircle(circleOptions);
    			currentDrawZone.setRadius(50);
    			currentDrawZone.setFillColor(0x30000000);
    			currentDrawZone.setStrokeColor(0x00000000);
    			// Hands the circle to the seek-bar listener and shows save and the seek bar.
    			listener.setCircle(currentDrawZone);
    			setVisibilityAllButton(true);
			}
			// Each later click moves the existing circle's centre instead of adding another.
			if(currentDrawZone != null) currentDrawZone.setCenter(latLng);
		}

	}
	/**
	 * Uses the seek-bar progress directly as the radius in metres: progress 300 gives a 300 m
	 * circle.
	 */
	class MyBarChangeListener implements SeekBar.OnSeekBarChangeListener{
		int progress = 0;
		private Circle circle;
		
		
		public void setCircle(Circle circle) {
			this.circle = circle;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
			progress = progressValue;
			// Before the first circle exists, moves only store the progress.
			if(circle != null) circle.setRadius(progress);
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
	}
	/**
	 * Asks for confirmation before deleting; a zone with alarms gets a message naming its alarms
	 * as well.
	 */
	private void confirmDeleteZone(final Zone touchedZone){
		AlertDialog.Builder ad = new AlertDialog.Builder(view.getContext(), R.style.WokkaLokka_AlertDialog)
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        	onClickDeleteZone(touchedZone);
	        	// Resetting to -1 makes a later delete press show the not-selected toast until a
	        	// zone is chosen again.
	        	selected_zone = -1;
	        }
	    })
	    .setNegativeButton(R.string.no, null);
		
		if(touchedZone.haveAlarms())
			ad.setMessage(getResources().getString(R.string.string_delete_zone_with_alarms) + " " + "\"" + touchedZone.getName() + "\" " + getString(R.string.string_all_alarms));
		else
			ad.setMessage(getResources().getString(R.string.string_delete_zone) + " " + "\"" + touchedZone.getName() + "\"?");
	    ad.create().show();
	}
	
	public void onClickDeleteZone(Zone touchedZone){	
		// The result comes back through callback as a ZoneDeleteHandler request.
		ZoneDeleteHandler delete_zone = new ZoneDeleteHandler(this);
		delete_zone.delete(touchedZone, view.getContext());
	}
	
}
