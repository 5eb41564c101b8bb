/*
 * Checks whether the active network is connected or connecting. When it is not, a short toast
 * appears near the top of the screen before false is returned.
 */
package com.symenex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.widget.Toast;

import com.symenex.R;

public class NetworkAccessUtil {

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, which counts as offline.
        boolean online = (netInfo != null && netInfo.isConnectedOrConnecting());
        if (!online) {
            Toast not_accessible_toast = Toast.makeText(context, R.string.string_network_not_accessible, Toast.LENGTH_SHORT);
            not_accessible_toast.setGravity(Gravity.TOP, 0, 50);
            not_accessible_toast.show();
        }
        return online;
    }

}
