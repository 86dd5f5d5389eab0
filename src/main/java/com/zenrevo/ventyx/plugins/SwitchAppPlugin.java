/*
 * Cordova plugin with three string-returning actions: checking whether a package is installed,
 * opening a URL through a VIEW intent, and reading the last URI stored in the activity's private
 * preferences under "latestURI". execute sends each result to the success callback and any
 * exception to the error callback. An unknown action returns false without calling either
 * callback.
 */
package com.zenrevo.ventyx.plugins;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SwitchAppPlugin extends CordovaPlugin {
	public static final String ISAVAILABLE = "androidIsAvailable";
	public static final String OPENURL     = "openURL";
	public static final String GETINTENT   = "androidGetIntent";
	private static final String TAG        = "SwitchAppPlugin";

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		Log.d(TAG, "In execute() :: action [" + action + "]");

		boolean returnValue = true;

		try {
			String retval = "";
			if (action.equals(ISAVAILABLE)) {
				retval = this.isApplicationAvailable(args);
			} else if (action.equals(OPENURL)) {
				retval = this.openURL(args);
			} else if (action.equals(GETINTENT)) {
				retval = this.getLatestIntent();
			} else {
				returnValue = false;
			}

			// Only known actions get a success callback, so an unknown action is left for Cordova
			// to report.
			if (returnValue) {
				callbackContext.success(retval);
			}
		} catch (Exception e) {
			String errorString = "Exception has occurred at the "
					+ TAG + ": "
					+ Log.getStackTraceString(e);
			callbackContext.error(errorString);
		}

		return returnValue;
	}

	private String isApplicationAvailable(JSONArray args) throws JSONException {
		Context context = this.cordova.getActivity();

		// first argument is the package name
		String packageName = args.getString(0);
		Log.i(TAG, packageName);

		PackageManager pm = context.getPackageManager();

		PackageInfo packInfo = null;
		try {
			// An unknown package throws NameNotFoundException, which leaves packInfo null and
			// makes the result "false".
			packInfo = pm.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}

		return packInfo != null ? "true" : "false";
	}

	private String openURL(JSONArray args) throws JSONException {
		String url = args.getString(0);
		Log.i(TAG, "url: " + url);

		try {
			// Lower the schema part (the part before the colon)
			Log.d(TAG, "In openURL before lowering schema :: url [" + url + "]");
			int colonIndex = url.indexOf(":");
			String scheme = url.substring(0, colonIndex);
			String afterScheme = url.substring(colonIndex);
			url = scheme.toLowerCase(Locale.ENGLISH) + afterScheme;
			Log.d(TAG, "In openURL after lowering schema :: url [" + url + "]");

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// CLEAR_TOP makes Android clear any activities above an existing instance of the
			// target.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.cordova.getActivity().startActivity(intent);
		} catch (IndexOutOfBoundsException e) {
			Log.e(TAG, "Invalid URL: " + e.getMessage());
			return "false";
		}
		return "true";
	}

	private String getLatestIntent() {
		// An empty string comes back when nothing has been stored under "latestURI".
		String intentUri = this.cordova.getActivity().getPreferences(Context.MODE_PRIVATE).getString("latestURI", "");

		Log.d(TAG, "Intent data string [" + intentUri + "]");

		return intentUri;
	}
}
