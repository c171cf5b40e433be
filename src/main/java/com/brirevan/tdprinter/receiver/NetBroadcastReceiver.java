/*
 * Fans each connectivity-change broadcast out to a process-wide static list of listeners. A
 * listener gets onConnected when NetworkUtils reports the network available, and onDisconnected
 * otherwise. Listeners join and leave through the static add and remove methods, which share one
 * list with every receiver instance.
 */
package com.brirevan.tdprinter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.brirevan.tdprinter.util.NetworkUtils;

import java.util.ArrayList;

public class NetBroadcastReceiver extends BroadcastReceiver {
    /**
     * Shared by every instance; addListener recreates the list if it has been set to null.
     */
    public static ArrayList<NetworkChangeListener> listeners = new ArrayList<>();
    private static String connectivityAction = ConnectivityManager.CONNECTIVITY_ACTION;

    /**
     * Duplicates are not filtered, so a listener added twice is notified twice for each change.
     */
    public static void addListener(NetworkChangeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    /**
     * ArrayList.remove drops only the first matching entry, so one call undoes one add.
     */
    public static void removeListener(NetworkChangeListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void registerListener(NetworkChangeListener listener) {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("网络发生变化", "networkchanged");
        Log.i("context", context.getClass().getName());
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals(connectivityAction)) {
            Log.i("aciton", intent.getAction());
            // Listeners are called one after another in insertion order. A listener that adds or
            // removes listeners inside these callbacks makes the for-each iterator throw
            // ConcurrentModificationException.
            if (NetworkUtils.isNetworkAvailable(context))
                for (NetworkChangeListener networkChangeListener : listeners) {
                    networkChangeListener.onConnected();
                }
            else
                for (NetworkChangeListener networkChangeListener : listeners) {
                    networkChangeListener.onDisconnected();
                }
        }
    }

    public interface NetworkChangeListener {
        void onConnected();
        void onDisconnected();
    }
}
