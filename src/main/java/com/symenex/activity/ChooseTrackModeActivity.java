/*
 * Shows the entries of the track_mode string array as a single-choice list and preselects the
 * index stored under "TrackMode" in the "wokkalokka" preferences. Tapping a row stores that row's
 * position under the same key and finishes with RESULT_OK. The stored value is a bare list
 * position, so the order of the string array defines what each saved integer means. The read in
 * onCreate and the write in saveTrackMode must keep the same file name and key to stay in step.
 */
package com.symenex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.symenex.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class ChooseTrackModeActivity extends Activity {

    private ListView chooseTrackMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_track_mode);

        PreferenceManager.getDefaultSharedPreferences(this);

        Tracker tracker = EasyTracker.getInstance(this);

        // Set the screen name.
        tracker.set("&cd", "Choose track mode screen");

        tracker.send(MapBuilder.createAppView().build());

        chooseTrackMode = (ListView) findViewById(R.id.listViewTrackMode);

        // Single choice mode lets setItemChecked mark exactly one row and gives
        // simple_list_item_single_choice its radio-button look.
        chooseTrackMode.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_single_choice);
        String[] track_modes_array = getResources().getStringArray(R.array.track_mode);
        adapter.addAll(track_modes_array);
        chooseTrackMode.setAdapter(adapter);

        final SharedPreferences wokkaLokkaSP = getSharedPreferences("wokkalokka", MODE_PRIVATE);

        // Defaults to 0, so the first mode is shown as chosen when nothing has been saved yet.
        int track_mode = wokkaLokkaSP.getInt("TrackMode", 0);

        // Marks the saved position; for example, a stored 2 checks the third row of the array.
        chooseTrackMode.setItemChecked(track_mode, true);

        chooseTrackMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The mode is saved before finishing and the result intent carries no extras, so a
                // caller that wants the new mode reads it back from the preferences.
                saveTrackMode(position);
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }


    /**
     * commit writes synchronously, so the value is persisted before the activity finishes in the
     * click handler.
     */
    void saveTrackMode(int trackMode) {
        SharedPreferences wokkaLokkaSP = getSharedPreferences("wokkalokka", MODE_PRIVATE);

        SharedPreferences.Editor editor = wokkaLokkaSP.edit();
        editor.putInt("TrackMode", trackMode);
        editor.commit();

        // Reads the value back from the file and logs it.
        int trackModeTest = getSharedPreferences("wokkalokka", MODE_PRIVATE).getInt("TrackMode",0);
        Log.d("trackMode ", "" + trackModeTest);
    }
}
