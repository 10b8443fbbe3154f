// Stand-in for Tovuti: reports ConnectivityManager's active network (type, connected, fast) to one listener per context, at start and on each change.
package com.androidstudy.networkmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.Map;
import java.util.WeakHashMap;

public class Tovuti {

    private static final Map<Context, Tovuti> INSTANCES = new WeakHashMap<>();

    private final Context context;
    private BroadcastReceiver receiver;

    private Tovuti(Context context) {
        this.context = context;
    }

    public static synchronized Tovuti from(Context context) {
        Tovuti tovuti = INSTANCES.get(context);
        if (tovuti == null) {
            tovuti = new Tovuti(context);
            INSTANCES.put(context, tovuti);
        }
        return tovuti;
    }

    public Tovuti monitor(Monitor.ConnectivityListener listener) {
        stop();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                report(listener);
            }
        };
        if (context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)) == null) {
            new Handler(Looper.getMainLooper()).post(() -> report(listener));
        }
        return this;
    }

    public void stop() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void report(Monitor.ConnectivityListener listener) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        int type = info == null ? -1 : info.getType();
        listener.onConnectivityChanged(type, connected, connected && isFast(type, info.getSubtype()));
    }

    private static boolean isFast(int type, int subtype) {
        if (type != ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            default:
                return true;
        }
    }
}
