package com.symenex.activity.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.symenex.R;
import com.symenex.activity.ChooseSingleContactActivity;
import com.symenex.activity.TrackPeriodPickerActivity;
import com.symenex.models.Friend;
import com.symenex.models.ProgressDlg;
import com.symenex.models.TrackPoint;
import com.symenex.models.User;
import com.symenex.net.HTTPRequestCallback;
import com.symenex.net.request.FriendGetCoordsHandler;
import com.symenex.net.request.FriendGetTrackHandler;
import com.symenex.net.request.FriendGetTrackedHandler;
import com.symenex.tracker.AskLocation;
import com.symenex.tracker.GPSService;
import com.symenex.util.MapUtil;
import com.symenex.util.SendCoordRunnable;
import com.symenex.util.TimeUtil;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class GoogleMapTrackFragment extends CustomFragment implements HTTPRequestCallback, OnMapClickListener {
	/**
	 * The two request codes must differ, since onActivityResult tells the results apart by them.
	 */
	private static final int CHOOSE_CONTACT_REQUEST_ID = 2; //Для запроса на получение списка контактов, которыми можем управлять.
	private static final int DATE_PICKER_REQUEST_ID = 1; //Для запроса на получение даты за которую хотим получить трэки
	private static View view; //Главное окно карты, синглтон
	private GoogleMap map;//Гугл карта
	private TextView currentFriendName; 
	private static boolean secondStart=false; //Для хранения состояния, был ли показан фрагмент...
	private ImageButton chooseTrackPeriod; //Кнопка для выбора даты
	private ImageButton chooseSingleFriend; //Кнопка для выбора выбора Одного контакта
	private ImageButton followFriend; //Кнопка включения/выключения следования за однин контактом
	private ImageButton newMessageButton; //Кнопка для перехода к отправке нового сообщения.
	private ImageButton alarmButton;
	volatile Thread threadUpdateCoord;//Поток для обновления координат контактов
	UpdateCoordInThread updateCoordTask; //Задача которая будет запускаться в потоке
	private int PERIOD_UPDATE_COORD=15000; //Интервал, через который происходит обновление координат 
	private ProgressDlg dialog ;//Диалог прогресса
	Friend currentFriend=null;//Текущий контакт, за которым наблюдаем. Может быть null!!!! (Будет null , если не выбрали)
	private boolean follow_current_friend=false; //true если нужно следовать за текущим контактов.
	private List<LatLng> listPoint=new ArrayList<LatLng>();//Точки, которые нужно нарисовать
	/**
	 * -1 means no point is selected; any other value is an index into listPoint, listCircleTrack
	 * and the friend's track.
	 */
	private int current_point_index=-1; //Индекс выделенной точки трэка
	private static final int DISTANCE_FOR_TRACK_CLICK=25;//Дистанция в метрах, на которой будет срабатывать нажатие на точку.
	private List<Circle> listCircleTrack=new ArrayList<Circle>();//Список с кружочками на карте, чтобы выделить какую-то точки, по которой прошли...
	private Circle accuracyCircle=null; //Круг точности, (текущей отсленованой точки трэки)
	private volatile boolean startUpdate=false; //Обновлять данные?? 
	private boolean sendRecentCoord=false;
	private HashMap<Marker, Friend> markers=new HashMap<Marker, Friend>(); //Маркеры на карте и соответствующие им контакты
	private Circle accuracyCircleMarker=null; //Круг точности для маркера
	
	
	/**
	 * Изменилась координата пользователя. Нужно отправить ее на сервер
	 */
	private OnMyLocationChangeListener locationChangeListener=new OnMyLocationChangeListener(){
		@Override
		public void onMyLocationChange(Location location) {
			// Only the first coordinate after each onResume is sent, and only while
			// GPSService.isWork is true; onResume resets sendRecentCoord.
			if (!sendRecentCoord && GPSService.isWork==true) {
				Log.d("onMyLocationChange",
						"Новая координата от google карты "+location.getLatitude() +" "+  location.getLongitude());
			    acceptCoord(location);
			    sendRecentCoord=true;//Пометим, что эту координату уже отправили...
			}
		}
	};
	
	/**
	 * Клик по маркеру друга на карте...
	 */
	private OnMarkerClickListener markerClickListener=new OnMarkerClickListener(){
		@Override
		public boolean onMarkerClick(Marker marker) {
			Friend fr=markers.get(marker);
			// The circle is drawn only for a positive accuracy. One circle object is reused and
			// moved between markers.
			if(fr!=null && fr.getLastCoord()!=null && fr.getLastCoord().accuracy>0){
				if(accuracyCircleMarker==null){
					CircleOptions circleOptions=new CircleOptions().center(marker.getPosition()).radius(fr.getLastCoord().accuracy).fillColor(0xA987CEFA).strokeColor(0xA91E90FF)
							.strokeWidth(3);
					accuracyCircleMarker=map.addCircle(circleOptions);
				}else{
					accuracyCircleMarker.setCenter(marker.getPosition());
					accuracyCircleMarker.setRadius(fr.getLastCoord().accuracy);
				}
			}
			
			// Returning false keeps the map's default marker behaviour, such as showing the title
			// and snippet.
			return false;
		}
	};
	
	/**
	 * Это нужно для обновления отрисовки карты из потока обновления координат
	 */
	private Handler handler = new Handler() {
		
		// The handler is created with the fragment on the main thread, so messages sent from the
		// polling thread make onDraws run there, where map objects may be touched.
		@Override
		public void handleMessage(Message msg) {
		//Обновляем данные исключительно в главном потоке
			onDraws();
		};
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//Пытаемся найти значение потому что добавление второй раз одного и того же фрагмента вызывает ошибку
		//Поэтому убеждаемся, что этот фрагмент не добавлен...
		if (view != null) {
	        // Detach the kept view first, otherwise returning it from this call would give it a
	        // second parent.
	        ViewGroup parent = (ViewGroup) view.getParent();
	        if (parent != null)
	            parent.removeView(view);
	    }
		// The view is static and kept between fragment instances, because the layout holds a
		// nested map fragment that cannot be inflated twice. An InflateException is swallowed so
		// the earlier view, detached from its old parent above, is reused.
		try {
			view = inflater.inflate(R.layout.fragment_google_map_tracker, container, false);
		} catch (InflateException e) {
			/* карта уже добавлена, используем прежний view */
		}
		
		
		v3EasyTracker = EasyTracker.getInstance(view.getContext());
		v3EasyTracker.set("&cd", "TrackMap Screen"); 
		v3EasyTracker.send(MapBuilder.createAppView().build());
		followFriend=(ImageButton)view.findViewById(R.id.trace_friend_button);
		followFriend.setOnClickListener(onFollowFriend);	
		newMessageButton=(ImageButton)view.findViewById(R.id.ibNewMessage);
		newMessageButton.setOnClickListener(onNewMessageClick);
        dialog=new ProgressDlg(getString(R.string.string_get_track), view.getContext());
		// map belongs to this fragment instance, so listeners and the start position are set once
		// per instance. If the map is not ready, a toast is shown and they stay unset.
		if (map==null) {
			map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map_tracker)).getMap();
			if(map!=null){
				map.setMapType(view.getContext().getSharedPreferences("wokkalokka", Context.MODE_PRIVATE).getInt("currentMap", GoogleMap.MAP_TYPE_NORMAL)); //Какую карту показывать
		        map.setOnMapClickListener(this);
		        map.setTrafficEnabled(true);
		        map.setMyLocationEnabled(true);
		        map.setOnMyLocationChangeListener(locationChangeListener); //При изменении моей координаты,нужно это скоординаты с сервака дернуть
		        map.setOnMarkerClickListener(markerClickListener);
		        map.getUiSettings().setMyLocationButtonEnabled(true);
		        map.getUiSettings().setCompassEnabled(true);
		        moveToLastPoint();
			}else{
				Toast.makeText(view.getContext(), getString(R.string.string_map_not_load), Toast.LENGTH_LONG).show();
			}
	        
	    }
		actionBarView = inflater.inflate(R.layout.actionbar_tracker, null);
	    createCustomActionBar(actionBarView);
	    
		return view;
	}
		
	private void acceptCoord(Location location) {
					WifiManager wifiManager=(WifiManager) view.getContext().getSystemService(Context.WIFI_SERVICE );
					BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					// Sending runs on its own thread so the network work stays off the main
					// thread.
					Thread thread = new Thread(new SendCoordRunnable(new AskLocation(location, wifiManager.isWifiEnabled(),mBluetoothAdapter!=null && mBluetoothAdapter.isEnabled(),GPSService.batteryLevel)));
					 thread.start();
	}
	
		/*
		 * Принудительный переход к последней позиции
		 */
		private void moveToLastPoint()
		{
			Log.d("track map", "move to last position");
					// These defaults apply only until onStop has saved a position once.
					double lat = view.getContext().getSharedPreferences("wokkalokka", Context.MODE_PRIVATE).getFloat("last_lat", 55.76763f);
					double lon = view.getContext().getSharedPreferences("wokkalokka", Context.MODE_PRIVATE).getFloat("last_lon", 84.13413f);
					float zoom  = view.getContext().getSharedPreferences("wokkalokka", Context.MODE_PRIVATE).getFloat("zoom_level", 13.0f);
			        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat,lon), zoom));
		}
		
		
		@Override
		public void onResume() {
			super.onResume();
			sendRecentCoord=false;
			Log.d("onResume", "onResume "+String.valueOf(secondStart));
			// secondStart is static and becomes true in the first onStop, so polling starts from
			// here only when the fragment comes back after being stopped.
			if(secondStart==true){
				startUpdateCoord();
			}
		}
		
		/**
		 * Начали следить за контактом. 
		 */
		private OnClickListener onFollowFriend=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(currentFriend!=null){
					// Following can be toggled only with a friend selected. While it is on, every
					// redraw moves the camera to the friend's last coordinate at zoom 13.
					follow_current_friend=!follow_current_friend;
					if(follow_current_friend==true){
						
						followFriend.setImageResource(R.drawable.trace_friend_on);
						Toast.makeText(view.getContext(), getString(R.string.string_map_move_to_friend) +" "+ currentFriend.getName(), Toast.LENGTH_SHORT).show();
					}else{
						
						followFriend.setImageResource(R.drawable.trace_friend_off);
					}
					
				}else{
					Toast.makeText(view.getContext(), getString(R.string.string_not_selected_friend_tracking), Toast.LENGTH_SHORT).show();
				}
			}
		};
		/**
		 * Для отображения диалога для ввода текста и последующей отправки на сервер
		 */
		private OnClickListener onNewMessageClick=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The user's own entry, looked up by phone, must have a coordinate and be online
				// before the message dialog opens.
				if(User.getFriendById(User.getPhone()).getLastCoord()==null){
					Toast.makeText(view.getContext(), getString(R.string.string_settings_location_off), Toast.LENGTH_LONG).show();
				}else if(User.getFriendById(User.getPhone()).isOnline()==false){
					Toast.makeText(view.getContext(), getString(R.string.string_coord_not_actual), Toast.LENGTH_LONG).show();
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
					builder.setTitle(getString(R.string.string_enter_text_message));
					// Set up the input
					EditText edittext = new EditText(view.getContext());
					builder.setView(edittext);

					// Set up the buttons
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								
								}
							});
					builder.setNegativeButton(getString(R.string.string_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					builder.show();
				}
			};
		};
		
		
		/**
		 * Запускает обновление координат текущих друзей в потоке
		 */
		public void startUpdateCoord(){
			// The flag keeps a second polling thread from being started while one is running.
			if(startUpdate==false){
				startUpdate=true;
				updateCoordTask = new UpdateCoordInThread(handler);
				threadUpdateCoord = new Thread(updateCoordTask);
				threadUpdateCoord.start();
			}
		
		}
		
		@Override
		public void onStop() {
			
			super.onStop();
			// threadUpdateCoord exists only once startUpdate has been set, hence the check before
			// interrupt.
			if(startUpdate==true){
				threadUpdateCoord.interrupt();
			}
			startUpdate=false;
			secondStart=true;
			if(map!=null){
				// The camera target and zoom are saved so moveToLastPoint can restore them. They
				// are stored as float because they are read back with getFloat.
				SharedPreferences.Editor editor = view.getContext().getSharedPreferences("wokkalokka", Context.MODE_PRIVATE).edit();       
		    	editor.putFloat("last_lat", (float)map.getCameraPosition().target.latitude);
		    	editor.putFloat("last_lon", (float)map.getCameraPosition().target.longitude);
		    	editor.putFloat("zoom_level", map.getCameraPosition().zoom);
		    	editor.apply();
		    	editor.commit(); 
			}
			Log.d("TrackMap","onStop");
			
		}
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Clearing the flag ends the polling loop after its current pass.
			startUpdate=false;
			if(map!=null){			
				map.clear();
			}
		}

		
		/**
		 * Создаем action bar кнопку
		 * 
		 * @param actionBarView
		 */
		private void createCustomActionBar(View actionBarView) {
		        chooseTrackPeriod=(ImageButton)actionBarView.findViewById(R.id.chooseTrackPeriod);
		        chooseTrackPeriod.setOnClickListener(chooseTrackPeriodClick);
		        currentFriendName=(TextView)actionBarView.findViewById(R.id.tvCurrentFriendName);
		        chooseSingleFriend=(ImageButton)actionBarView.findViewById(R.id.chooseFriend);
		        chooseSingleFriend.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						//Показываем только тех кого можем получить координаты!!!! т.е только тех кого уже отслеживаем
						getTrackedContacts();
						
					}
		        	
		        });
		        getActivity().getActionBar().setCustomView(actionBarView);
				getActivity().getActionBar().setDisplayOptions(
						ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
		}
		/**
		 * Запрос на обновление списка отслеживаемых контактов
		 */
		public void getTrackedContacts() {
			// The contact chooser is opened from callback only after the tracked list has been
			// fetched successfully.
			dialog.show();
	        dialog.setText(getString(R.string.string_update_status));
	        FriendGetTrackedHandler updateTrackedContacts=new FriendGetTrackedHandler(this);
			updateTrackedContacts.getTracked();
		}
		/**
		 * Кнопка выбора периода трэка
		 */
		private 
		OnClickListener chooseTrackPeriodClick= new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(currentFriend!=null){
					Intent intent = new Intent(view.getContext(), TrackPeriodPickerActivity.class);
					startActivityForResult(intent, DATE_PICKER_REQUEST_ID);
				}else{
					Toast.makeText(view.getContext(), getString(R.string.string_selected_friend_not_found), Toast.LENGTH_SHORT).show();
				}
				
				
			}
		};
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {

			super.onActivityResult(requestCode, resultCode, data);
			// A cancelled picker returns another result code and changes nothing.
			if (resultCode == Activity.RESULT_OK) {

				if (requestCode == DATE_PICKER_REQUEST_ID) {
					dialog.show();
			        dialog.setText(getString(R.string.string_get_track));
					FriendGetTrackHandler getTrack=new FriendGetTrackHandler(this);
					getTrack.getTrack(view.getContext(),currentFriend, TimeUtil.toUTC(data.getStringExtra("beginDate")), TimeUtil.toUTC(data.getStringExtra("endDate")));
				}
				if(requestCode == CHOOSE_CONTACT_REQUEST_ID){
					String friendID=data.getStringExtra("id");
					// An empty id leaves the current friend and its track as they were.
					if(friendID.isEmpty()==false){
						currentFriend=User.getFriendById(friendID);
						// The chosen friend's old track is dropped and the selection is reset
						// before onDraws, so the map shows no track until a new period is
						// requested.
						currentFriend.getTracking().clear(); //Стереть трэк старого объекта!!!
						listPoint.clear();
						listCircleTrack.clear();
						current_point_index=-1;
						onDraws(); //Перенарисуем все, чтобы отобразить удаленный трэк контакта!!!!
						currentFriendName.setText(currentFriend.getName());
						if(currentFriend.getLastCoord()!=null){
							map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentFriend.getLastCoord().getLat(), currentFriend.getLastCoord().getLon()), 13));
						}
					}
				}
			}
		}

		@Override
		public void callback(boolean requestResult,ResponseHandlerInterface request) {
			// Requests are told apart by the exact class of the handler that finished.
			if(request.getClass()==FriendGetTrackHandler.class){
				dialog.close();
				if(requestResult==true){
					// The selected point belonged to the old track, which may have fewer points.
					current_point_index=-1;
					if(currentFriend.getTracking().size()>0){
						onDraws();
						// The camera goes to the first point of the track at zoom 13.
						map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentFriend.getTracking().get(0).getLat(), currentFriend.getTracking().get(0).getLon()), 13));
						// A distance needs at least two points, so a one-point track shows none.
						if(currentFriend.getTracking().size()>=2){
							Toast.makeText(view.getContext(), MapUtil.StringTrackDistance(view.getContext(),MapUtil.CalculationTrackDistance(currentFriend.getTracking())), Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(view.getContext(), R.string.string_track_point_not_found, Toast.LENGTH_SHORT).show();
					}
				}
				
			}
			if(request.getClass()==FriendGetTrackedHandler.class){
				dialog.close();
				if(requestResult==true){
						
						Intent intent = new Intent(view.getContext(), ChooseSingleContactActivity.class);
						startActivityForResult(intent, CHOOSE_CONTACT_REQUEST_ID);
					
				}else{
					Toast.makeText(view.getContext(), R.string.string_update_get_tracked_fail, Toast.LENGTH_SHORT).show();
				}
			}
		}
		

		/**
		 * Пользователь нажмал не карту.Определяем на какую точку он нажал...
		 */
		@Override
		public void onMapClick(LatLng clickPoint) {
			
			if(listPoint.size()>0){
				// Restore the colour of the old selection before searching, so at most one point
				// is red.
				if( current_point_index>=0){
					listCircleTrack.get(current_point_index).setFillColor(Color.BLUE);//меняем цвет у старой выделеной точки
					current_point_index=-1;
				}
				//Определяем нажали на какую-то точку или нет.
				double min_dist=DISTANCE_FOR_TRACK_CLICK;
				// Picks the closest point strictly under 25 m. For points 10 m and 20 m away the
				// first is chosen; a point 30 m away is never chosen. With equal distances the
				// earlier index wins because the comparison is strict.
				for (int i = 0; i < listPoint.size(); i++) {
				if(MapUtil.CalculationDistance(listPoint.get(i),clickPoint)<DISTANCE_FOR_TRACK_CLICK&&MapUtil.CalculationDistance(listPoint.get(i),clickPoint)<min_dist){
					current_point_index=i;
					min_dist=MapUtil.CalculationDistance(listPoint.get(i),clickPoint);
				}
				}
				if(current_point_index>=0){
					
					listCircleTrack.get(current_point_index).setFillColor(Color.RED);//установидм новй
					// Only points with a date get the text and the accuracy circle; the point is
					// still marked red.
					if(currentFriend.getTracking().get(current_point_index).getDate()!=null){
						String text=currentFriend.getName();
						text+= " " +getString(R.string.string_there_was);
						text+=" " +currentFriend.getTracking().get(current_point_index).getRussianDate();
						text+=" "+ getString(R.string.string_speed)+" "+currentFriend.getTracking().get(current_point_index).getSpeed()+" "+getString(R.string.string_km_in_hour);
						accuracyCircle();
						Toast.makeText(view.getContext(), text, Toast.LENGTH_SHORT).show();
						}
					
				}
			}
		}
		
		/**
		 * Отрисовка круга точности у выбранной точку трэка
		 */
		private void accuracyCircle(){
			// Nothing is drawn unless a track point is selected. When the circle already exists,
			// it is moved to the selected point and takes its accuracy.
			if( current_point_index>=0){
					if(accuracyCircle==null){
						TrackPoint tPoint=currentFriend.getTracking().get(current_point_index);
						LatLng point = new LatLng(tPoint.getLat(),tPoint.getLon());
						CircleOptions circleOptions=new CircleOptions().center(point).radius(tPoint.accuracy).fillColor(0xA987CEFA).strokeColor(0xA91E90FF)
                            	.strokeWidth(3);
						accuracyCircle=map.addCircle(circleOptions);
					}else{
						TrackPoint tPoint=currentFriend.getTracking().get(current_point_index);
						LatLng center=new LatLng(tPoint.getLat(), tPoint.getLon()); 
						accuracyCircle.setCenter(center);
						accuracyCircle.setRadius(tPoint.accuracy);
					
					}
				}
			
		}
		
		
		
		
		/**
		 * Вызывается когда нужно заново все нарисовать по данным друзей
		 */
		private void onDraws(){
			if (map!=null) {
				// clear() removes every marker, circle and line, so the cached circles and the
				// marker lookup refer to removed objects and are reset with it.
				map.clear();//Очистка от предыдущего отображения
				accuracyCircle=null;//И от круга точности тоже
				accuracyCircleMarker=null;
				markers.clear();
				
				List<Friend> fr=User.getFriendForDraw(true);
				for (Iterator<Friend> iterator = fr.iterator(); iterator.hasNext();) {
					Friend f = iterator.next();
					if(f.getLastCoord()!=null){
						BitmapDescriptor bitmapDescriptor = null;
						// Online friends get a green marker. Offline friends are drawn red only
						// when the drawOfflineContacts setting is on, and are skipped otherwise.
						if(f.isOnline()){
							bitmapDescriptor = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
						}else if(view.getContext().getSharedPreferences("wokkalokka", Context.MODE_PRIVATE).getBoolean("drawOfflineContacts",false)==true){
							bitmapDescriptor = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
						}
						if (bitmapDescriptor != null ) {
							// getString needs the fragment attached to an activity, and redraws
							// coming from the polling thread can arrive after it is detached.
							if (isAdded()) {
								String lastCoordTime=getString(R.string.string_last_coord) + "\n"+ f.getLastCoord().getRussianDate();
								if(lastCoordTime==null){
									lastCoordTime=getString(R.string.string_last_coord_not_found);
								}
								markers.put(map.addMarker(new MarkerOptions()
								.position(new LatLng(f.getLastCoord().getLat(), f.getLastCoord().getLon())).icon(bitmapDescriptor)
								.title(f.getName()).snippet(lastCoordTime)),f);
							}
						}
					}
				}
				
				if(currentFriend!=null){
					if(follow_current_friend==true && currentFriend.getLastCoord()!=null){
		        		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentFriend.getLastCoord().getLat(), currentFriend.getLastCoord().getLon()), 13));
					}
					drawTrack(); //Если трэк есть, он и рисуется!!!!!!!
				}
				// Re-adds the accuracy circle for a still selected track point, since clear()
				// above removed it.
				accuracyCircle();
			}
		}
		
		/**
		 * Рисует трэк контакта...
		 */

		private void drawTrack() {
			
				PolylineOptions options = new PolylineOptions().width(5).color(Color.BLUE).geodesic(true);
				// Both lists are rebuilt in the order of getTracking(), so one index means the
				// same point in listPoint, listCircleTrack and the friend's track. onMapClick
				// relies on this.
				listPoint.clear();
				listCircleTrack.clear();
				for (int i = 0; i < currentFriend.getTracking().size(); i++) {
					TrackPoint tPoint = currentFriend.getTracking().get(i);
					LatLng point = new LatLng(tPoint.getLat(),tPoint.getLon());
					listPoint.add(point);
					CircleOptions circleOptions=new CircleOptions().center(point).radius(2).fillColor(Color.BLUE)
                            	.strokeWidth(2);
					listCircleTrack.add(map.addCircle(circleOptions));
				}
				
				options.addAll(listPoint);
				map.addPolyline(options);
		}
		/**
		 * Рисует хвосты
		 */
		private void drawTails(){
			if(currentFriend!=null){
				PolylineOptions options = new PolylineOptions().width(5).color(Color.BLUE).geodesic(true);
				for (int i = 0; i < currentFriend.getLastCoords().size(); i++) {
					TrackPoint tPoint = currentFriend.getLastCoords().get(i);
					LatLng point = new LatLng(tPoint.getLat(),tPoint.getLon());
					options.add(point);
				}
				map.addPolyline(options);
			}
		}
		
		
		/**
		 * Обновление координат в потоке
		 */
		private class UpdateCoordInThread implements Runnable {

			Handler handler;

			public UpdateCoordInThread(Handler handler) {
				this.handler = handler;
			}

			public void run() {
				Log.i("UpdateCoordInThread ", "Start update");
					// The loop stops when startUpdate turns false or a newer polling thread has
					// replaced this one; an interrupt just cuts the sleep short and the next check
					// decides. Both fields are volatile, so changes made on the main thread are seen
					// here.
					while (startUpdate && threadUpdateCoord == Thread.currentThread()) {

						try {
							FriendGetCoordsHandler getCoords = new FriendGetCoordsHandler(null);
							getCoords.getCoords(true);
							// Only a redraw is requested here; the drawing itself happens in
							// handleMessage on the main thread.
							handler.sendEmptyMessage(0);
							// One poll every PERIOD_UPDATE_COORD milliseconds: 15000 ms gives a
							// redraw about every 15 seconds while polling runs.
							Thread.currentThread().sleep(PERIOD_UPDATE_COORD);
						} catch (InterruptedException ie) {
						}
					}
					Log.i("UpdateCoordInThread ", "Stop update");
			}
		}
}
