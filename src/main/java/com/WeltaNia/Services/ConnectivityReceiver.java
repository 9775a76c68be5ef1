/*
 * Reports connectivity to one listener. AppController registers an instance for
 * CONNECTIVITY_ACTION broadcasts, and each onReceive asks isConnected, which reads the active
 * network from the application's ConnectivityManager, and passes the answer to the single static
 * listener that AppController.setConnectivityListener installs.
 */
package com.WeltaNia.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.WeltaNia.Controller.AppController;

/** Tells whether the device is online, and hands each connectivity change to the listener. */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * One listener for the whole app: setting a new one replaces the last, and while it is null
     * broadcasts are dropped.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected());
        }
    }

    /**
     * Needs AppController.onCreate to have run, since the service comes from getInstance; a
     * network still connecting counts as online, and no active network as offline.
     */
    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppController.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
