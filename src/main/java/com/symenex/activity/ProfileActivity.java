/*
 * Lets the user edit the name and email held in User and send them to the server. onCreate logs an
 * analytics screen view, fills the two fields from User and inflates a custom action bar view.
 * completeClick copies the fields back into User before starting UserSendHandler, whose result
 * returns through callback. On success the activity closes; on failure a toast is shown, and the
 * edited values stay in User.
 */
package com.symenex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.symenex.R;
import com.symenex.models.User;
import com.symenex.net.HTTPRequestCallback;
import com.symenex.net.request.UserSendHandler;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.loopj.android.http.ResponseHandlerInterface;

public class ProfileActivity extends Activity implements HTTPRequestCallback {
    EditText txtEmail;
    EditText txtName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Tracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.set("&cd", "Profile screen");

        easyTracker.send(MapBuilder
                        .createAppView()
                        .build()
        );

        txtEmail = (EditText) findViewById(R.id.editTextProfileEmail);
        txtEmail.setText(User.getEmail());

        txtName = (EditText) findViewById(R.id.editTextProfileName);
        txtName.setText(User.getName());
        getActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_profile, null));

    }

    public void completeClick(View v) {
        // User is changed before the send, so the new values stay there even if the request fails.
        User.setName(txtName.getText().toString());
        User.setEmail(txtEmail.getText().toString());
        UserSendHandler sendUser  = new UserSendHandler(this);
        sendUser.send(this);
    }

    private void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        // Shown at the top of the screen, 50 pixels down.
        toast.setGravity(Gravity.TOP, 0, 50);
        toast.show();
     }


    /**
     * Any action bar item, including home, closes the screen without saving.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void callback(boolean requestResult, ResponseHandlerInterface request) {
        if (request.getClass() == UserSendHandler.class) {
            if (requestResult) {
                finish();
            } else {
                showToast(getString(R.string.string_update_data_failed));
            }
        }
    }
}
