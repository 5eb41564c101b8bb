/*
 * Lists four map types by Russian display name in a single-choice list and pre-checks the one
 * stored as "currentMap" in the "wokkalokka" preferences, which defaults to the normal map.
 * Tapping a row saves that row's GoogleMap type constant and closes the screen. Two static maps
 * translate between display names and type constants in each direction.
 */
package com.symenex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.symenex.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.maps.GoogleMap;

import java.util.HashMap;

public class ChooseMapActivity extends Activity {

    private ListView chooseMap;
    /**
     * Display name to GoogleMap constant; it supplies the list rows and the value saved on a tap.
     */
    private static HashMap<String, Integer> MAP_TYPES_BY_NAME = new HashMap<String, Integer>();
    /**
     * Reverse lookup, used only to find which row to pre-check from the stored constant.
     */
    private static HashMap<Integer, String> MAP_NAME_BY_TYPE;

    static {
        MAP_TYPES_BY_NAME.put("Спутник", GoogleMap.MAP_TYPE_SATELLITE);
        MAP_TYPES_BY_NAME.put("Рельеф", GoogleMap.MAP_TYPE_TERRAIN);
        MAP_TYPES_BY_NAME.put("Гибрид", GoogleMap.MAP_TYPE_HYBRID);
        MAP_TYPES_BY_NAME.put("Стандартная", GoogleMap.MAP_TYPE_NORMAL);
        MAP_NAME_BY_TYPE = new HashMap<Integer, String>();
        MAP_NAME_BY_TYPE.put(GoogleMap.MAP_TYPE_SATELLITE, "Спутник");
        MAP_NAME_BY_TYPE.put(GoogleMap.MAP_TYPE_TERRAIN, "Рельеф");
        MAP_NAME_BY_TYPE.put(GoogleMap.MAP_TYPE_HYBRID, "Гибрид");
        MAP_NAME_BY_TYPE.put(GoogleMap.MAP_TYPE_NORMAL, "Стандартная");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_map);
        chooseMap = (ListView) findViewById(R.id.listViewMaps);
        chooseMap.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        Tracker v3EasyTracker = EasyTracker.getInstance(this);

        v3EasyTracker.set("&cd", "Choose map Screen");

        v3EasyTracker.send(MapBuilder.createAppView().build());

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_single_choice);

        // Rows follow HashMap key iteration order, not the order of the puts.
        for (String map_name: MAP_TYPES_BY_NAME.keySet()) {
            adapter.add(map_name);
        }
        chooseMap.setAdapter(adapter);

        int currentMap = getSharedPreferences("wokkalokka",
                Context.MODE_PRIVATE).getInt("currentMap",GoogleMap.MAP_TYPE_NORMAL);

       // Stored constant, then display name, then adapter position; a stored value not among the
       // four gives a null name and position -1.
       chooseMap.setItemChecked(adapter.getPosition(MAP_NAME_BY_TYPE.get(currentMap)),true);

        chooseMap.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                SharedPreferences.Editor editor= getSharedPreferences("wokkalokka",
                        Context.MODE_PRIVATE).edit();
                // Single-choice mode checks the tapped row before the click listener runs, so this
                // checked position equals the tapped position.
                editor.putInt("currentMap", MAP_TYPES_BY_NAME.get(adapter.getItem(
                        chooseMap.getCheckedItemPosition())));
                // commit() stores the choice synchronously before finish() closes the screen; the
                // following apply() writes the same edit again.
                editor.commit();
                editor.apply();
                finish();
            }

        });

    }


}
