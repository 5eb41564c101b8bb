/*
 * Holds the signed-in user's profile and collections as static state shared process-wide. Alarms
 * are keyed by integer id, zones by string id, and friends by string key. readZones replaces all
 * zones from a server JSON array, whereas readAlarms adds to the existing alarms. The friend
 * filters choose registered friends who track the user, for drawing on the map or for multiple
 * selection.
 */
package com.symenex.models;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {
    private static String phone;
    
    private static String password;
    
    private static long id;

    private static String name;

    private static String email;

	private static TrackPoint myPosition;

    private static HashMap<Integer, Alarm> alarms = new HashMap<Integer, Alarm>() ;

    private static HashMap<String,Message> messages = new HashMap<String, Message>();
    
    public static HashMap<String,String> serverContacts = new HashMap<String,String>();
    
    private static Integer batteryLevel = 100;

    private static HashMap<String, Zone> zones = new HashMap<String, Zone>();
    
    private static HashMap<String, Friend> friends = new HashMap<String, Friend>();

	public static Integer getBatteryLevel() {
		// A null battery level reads as 100.
		return batteryLevel == null ? 100 : batteryLevel;
	}

	public static void setBatteryLevel(Integer batteryLevel) {
		User.batteryLevel = batteryLevel;
	}

	public static TrackPoint getMyPosition() {
		return myPosition;
	}

	public static void setMyPosition(TrackPoint myPosition) {
		User.myPosition = myPosition;
	}

	public static String getPhone() {
		return phone;
	}

	public static void setPhone(String phone) {
		User.phone = phone;
	}

	public static String getPassword() {
		return password;
	}

	public static void setPassword(String password) {
		User.password = password;
	}

	public static long getId() {
		return id;
	}

	public static void setId(long id) {
		User.id = id;
	}

	public static String getName() {
		return name;
	}

	public static void setName(String name) {
		User.name = name;
	}

	public static String getEmail() {
		return email;
	}

	public static void setEmail(String email) {
		User.email = email;
	}

	public static void appendAlarm(Alarm alarm) {
		// An alarm with an existing id replaces the previous one.
		User.alarms.put(alarm.getId(), alarm);
	}

    public static HashMap<Integer, Alarm> getAlarms() {
        return alarms;
    }

    public static ArrayList<Alarm> getAlarmList() {
        // Returns a new list of the current values, in HashMap order.
        return new ArrayList<Alarm>(alarms.values());
    }

    public static void setAlarms(HashMap<Integer, Alarm> alarms) {
        User.alarms = alarms;
    }

    public static Alarm getAlarm(Integer id) {
        return alarms.get(id);
    }

    /**
     * The result has one entry per given id, and ids that are not present add null.
     */
    public static ArrayList<Alarm> getAlarmsByIDs(ArrayList<Integer> IDs) {
    	ArrayList<Alarm> result = new ArrayList<Alarm>();
    	for (Integer ID : IDs) {
			result.add(alarms.get(ID));
		}
        return result;
    }
    
    public static void deleteAlarm(int removedAlarmId) {
        alarms.remove(Integer.valueOf(removedAlarmId));
    }

    public static void clearAlarms() {
        alarms.clear();
    }
    
    public static HashMap<String, Zone> getZones() {
    	return zones;
    }

	public static void setZones(HashMap<String, Zone> zones) {
		User.zones = zones;
	}
	
	public static ArrayList<Zone> getListZones() {
		return new ArrayList<Zone>(zones.values());
	}

	/**
	 * Builds a fresh map and then swaps it in, so zones missing from the array are dropped. An
	 * element that fails to parse is skipped with a stack trace while the rest are kept, and a
	 * repeated id keeps the later zone.
	 */
	public static void readZones(JSONArray zones) {
		HashMap<String, Zone> zoneHashMap = new HashMap<String, Zone>();
		for (int i = 0; i < zones.length(); i++) {
			try {
				JSONObject jsonZone = zones.getJSONObject(i);
				Zone zone = new Zone(jsonZone.getString("id"), jsonZone.getString("name"), jsonZone.getDouble("radius"));
				zone.setLat(jsonZone.getDouble("lat"));
				zone.setLon(jsonZone.getDouble("lon"));
				zoneHashMap.put(zone.getZoneId(), zone);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		setZones(zoneHashMap);
	}

	public static void addZone(Zone zone) {
		zones.put(zone.getZoneId(), zone);
	}


	/**
	 * Linear scan that returns the first zone with that name in HashMap order, or null if none
	 * matches.
	 */
	public static Zone getZoneByName(String name) {
		for (Zone zone : getListZones()) {
			if (zone.getName().equals(name))
				return zone;
		}
		return null;
	}

	public static Zone getZoneById(String id) {
		return zones.get(id);
	}

	public static void deleteZone(String zoneId) {
		zones.remove(zoneId);
	}

	public static void clearZones() {
		zones.clear();
	}
	
	/**
	 * Compares against Friend.UNREGISTERED or Friend.REGISTERED.
	 */
	public static ArrayList<Friend> filterContacts(int status) {
		ArrayList<Friend> result = new ArrayList<Friend>();
		for (Friend f : friends.values()) {
			if (f.getStatus() == status)
				result.add(f);
		}
		
		return result;
	}

	public static Friend getFriendById(String id) {
		return friends.get(id);
	}
	
	public static HashMap<String,Friend> getFriends(){
		return friends;
	}

	public static void setFriends(HashMap<String,Friend> friends) {
		User.friends = friends;
	}
	
	/**
	 * Keeps a friend only if registered, trackedMe is true and drawOnMap is true; with butMe, the
	 * entry whose phone equals the user's phone is also skipped.
	 */
	public static ArrayList<Friend> getFriendForDraw(boolean butMe) {
		ArrayList<Friend> result = new ArrayList<Friend>();
		for (Friend friend: friends.values()) {
			if ((butMe && friend.getPhone().equals(getPhone())) || friend.getStatus() != Friend.REGISTERED || friend.getTrackedMe() != true || !friend.isDrawOnMap())
				continue;

			result.add(friend);
		}
		return result;
	}

	/**
	 * Same filter as getFriendForDraw, except the drawOnMap flag is ignored.
	 */
	public static ArrayList<Friend> getFriendForMultipleSelect(boolean butMe) {
		ArrayList<Friend> result = new ArrayList<Friend>();
		for (Friend friend: friends.values()) {
			if ((butMe && friend.getPhone().equals(getPhone())) || friend.getStatus() != Friend.REGISTERED || friend.getTrackedMe() != true)
				continue;

			result.add(friend);
		}
		return result;
	}

	/**
	 * Expects an array of zone objects, each with "id" and an "alarms" array; every alarm takes
	 * its enclosing zone's id as zoneId. Alarms are merged via appendAlarm without clearing. A
	 * JSONException stops the rest of that zone, but alarms already added from it stay.
	 */
	public static void readAlarms(JSONArray alarms) {
		for (int i = 0; i < alarms.length(); i++) {
			try {
				JSONObject jsonString = alarms.getJSONObject(i);
				JSONArray alarmsJson = jsonString.getJSONArray("alarms");
				for (int alrm_i = 0; alrm_i < alarmsJson.length();alrm_i++) {
					JSONObject alarmJson = alarmsJson.getJSONObject(alrm_i);
					Alarm alarm =  new Alarm();
					alarm.setId(alarmJson.getInt("id"));
					alarm.setZoneId(jsonString.getString("id"));
					alarm.setBeginTime(alarmJson.getString("beginTime"));
					alarm.setEndTime(alarmJson.getString("endTime"));
					alarm.setType(alarmJson.getInt("type"));
					// The JSON boolean state becomes 1 or 0.
					alarm.setState(alarmJson.getBoolean("state") ? 1 : 0);
					JSONArray friendsJson = alarmJson.getJSONArray("friends");
					for (int friend_index = 0; friend_index < friendsJson.length(); friend_index++) {
						alarm.appendChildId(friendsJson.getJSONObject(friend_index).getString("phone"));
					}
					User.appendAlarm(alarm);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
