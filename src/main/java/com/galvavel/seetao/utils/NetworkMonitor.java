/*
 * Tracks connectivity as WIFI, MOBILE or NO_NETWORK in a lazily created singleton. init must be
 * called once; it keeps the application context, reads the current state and registers a receiver
 * for connectivity broadcasts. Before init, getNetworkStatus returns 0, which matches none of the
 * constants. On each broadcast the state is recomputed, and when it differs it is announced both
 * as a broadcast and as a NetworkStatusChangeEvent on EventBus.
 */
package com.galvavel.seetao.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galvavel.seetao.framework.EventBus;

public class NetworkMonitor {
    public static final String NETWORK_STATUS_CHANGE_ACTION = "NotificationNetworkStatusChange";
    public static final int WIFI = 1;
    public static final int NO_NETWORK = 2;

    // Including:
    //  MOBILE, MOBILE_DUN, MOBILE_HIPRI, MOBILE_MMS, MOBILE_SUPL, WIMAX
    public static final int MOBILE = 3;

    private static NetworkMonitor instance;

    public static NetworkMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkMonitor();
        }
        return instance;
    }

    private Context context;
    private int networkStatus;

    public void init(Context context) {
        // Keeping the application context means the monitor and its receiver are not tied to the
        // component that called init.
        this.context = context.getApplicationContext();
        updateNetworkStatus();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.context.registerReceiver(new NetworkStatusChangeReceiver(), filter);
    }

    public int getNetworkStatus() {
        return networkStatus;
    }

    private void updateNetworkStatus() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one reported as unavailable, counts as NO_NETWORK.
        if (networkInfo == null || !networkInfo.isAvailable()) {
            networkStatus = NO_NETWORK;
        } else {
            // Types not listed below, such as ethernet, count as MOBILE.
            int type = networkInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                networkStatus = WIFI;
            } else if (type == ConnectivityManager.TYPE_MOBILE
                    || type == ConnectivityManager.TYPE_MOBILE_DUN
                    || type == ConnectivityManager.TYPE_MOBILE_HIPRI
                    || type == ConnectivityManager.TYPE_MOBILE_MMS
                    || type == ConnectivityManager.TYPE_MOBILE_SUPL
                    || type == ConnectivityManager.TYPE_WIMAX) {
                networkStatus = MOBILE;
            } else {
                networkStatus = MOBILE;
            }
        }
    }

    private class NetworkStatusChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                int oldNetworkStatus = networkStatus;
                updateNetworkStatus();
                // Repeated broadcasts with the same outcome, such as two while on the same Wi-Fi,
                // are ignored; a change from WIFI to MOBILE notifies.
                if (oldNetworkStatus != networkStatus) {
                    NetworkMonitor.this.notifyNetworkStatusChanged();
                }
            }
        }
    }

    private void notifyNetworkStatusChanged() {
        Intent intent = new Intent(NETWORK_STATUS_CHANGE_ACTION);
        //only deliver to dynamically registered receivers
        intent.setFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        context.sendBroadcast(intent);
        NetworkStatusChangeEvent statusChangedEvent = new NetworkStatusChangeEvent();
        // Subscribers read the new status from the event and do not need to query the monitor.
        statusChangedEvent.status = networkStatus;
        EventBus.getBus().post(statusChangedEvent);
    }

    public static class NetworkStatusChangeEvent {
        public int status;
    }
}
