/*
 * Cordova plugin that opens driving directions to a coordinate. For the action
 * showDrivingDirection, it reads latitude and longitude strings from the first argument object,
 * builds a Google Maps URL with them as the destination, and starts a VIEW intent. Any exception
 * goes to the error callback, otherwise success is reported. Other actions return false.
 */
package com.zenrevo.ventyx.plugins;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VentyxDrivingDirection extends CordovaPlugin {
    private static final String TAG = "DirectionPlugin";
    
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) 
	        throws JSONException {
	    
	    if ("showDrivingDirection".equals(action)) {
            JSONObject data = null;
            try {
                data = args.getJSONObject(0);
                if (data != null) {
                    // getString throws JSONException for a missing key, and the catch below turns
                    // that into an error callback.
                    this.showDrivingDirection(data.getString("latitude"), data.getString("longitude"));
                }
            } catch (Exception e) {
                callbackContext.error(e.getMessage());
                return true;
            }
            
            callbackContext.success();
            return true;
	    } else {
	        Log.d(TAG, "Ignoring unsupported method: " + action);
	        return false;
	    }
	}

	/**
	 * Show Driving Direction
	 * @param latitude
	 * @param longitude
	 */
	private void showDrivingDirection(final String latitude, final String longitude) {
	    if (latitude != null && longitude != null) {
    		String uri = "http://maps.google.com/maps?daddr=" + latitude + "," + longitude;
    		Log.d(TAG, uri);
    
    		// Start getDirection activity
    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    		cordova.getActivity().startActivity(intent);
	    } else {
	        Log.e(TAG, "Latitude or Longitude value is null");
	    }
	}
}
