/*
 * Reports whether the device currently has a connected active network by asking the system
 * ConnectivityManager, logging which case applied; both a missing active network and one that
 * exists but is not connected give false.
 */
package com.zenrevo.ServiceSuite.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectionHelper { 
    private static final String TAG = "ConnectionManager";
    
	public static final String CONNECTIVITY_INTENT = "CONNECTIVITY_INTENT";
	
	public static boolean hasNetworkConnection(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
		
		boolean isConnected = false;
		// getActiveNetworkInfo returns null when there is no default network, so this check has to
		// come before reading the type name.
		if (activeNetwork != null) {
		    String networkName = activeNetwork.getTypeName();
		    if (activeNetwork.isConnected()) {
                Log.d(TAG, "Found active network connection: " + networkName);
		        isConnected = true;
		    } else {
		        Log.d(TAG, "No connection on active network: " + networkName);
		    }
		} else {
		    Log.d(TAG, "No active network connection");
		}
		return isConnected;
	}
	
}
