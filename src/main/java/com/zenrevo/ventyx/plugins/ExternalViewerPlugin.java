/*
 * Cordova plugin that opens a local file in another app. JavaScript calls execute with the action
 * openFileInExternalApplication, and openFileByIntent turns the given path into a FileProvider
 * content URI and starts an ACTION_VIEW intent typed as PDF. The returned string is passed to the
 * success callback. Any exception is sent to the error callback along with its stack trace.
 */
package com.zenrevo.ventyx.plugins;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ExternalViewerPlugin extends CordovaPlugin {
	public static final String OPENFILEBYINTENT = "openFileInExternalApplication";
	private static final String TAG = "ExternalViewerPlugin";

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		Log.d(TAG, "In execute() :: action [" + action + "]");

		// Returning false tells Cordova that the action is not one this plugin handles.
		boolean returnValue = true;

		try {
			if (action.equals(OPENFILEBYINTENT)) {
				String retval = this.openFileByIntent(args);

				// A missing file also reaches this line, with the error text as its result, so the
				// JavaScript caller has to check the string, not just which callback fired.
				callbackContext.success(retval);
			} else {
				returnValue = false;
			}
		} catch (Exception e) {
			Log.e(TAG, action + "(), error: " + e);

			String errorString = "Exception has occurred at the "
					+ TAG + ": "
					+ Log.getStackTraceString(e);
			callbackContext.error(errorString);
		}

		return returnValue;
	}

	private String openFileByIntent(JSONArray args) throws JSONException {
		try {
			Context context = this.cordova.getActivity();

			// first argument is a file
			String file = args.getString(0);

			Log.i(TAG, "openFileByIntent(), file = " + file);

			File fileUrl = new File(Uri.parse(file).getPath());
			if (!fileUrl.exists()) {
				Log.e(TAG, "openFileByIntent(), error: file = " + file
						+ " does not exist");

				return "error: file = " + file + "does not exist";
			}

			// The authority must match a registered FileProvider. getUriForFile throws
			// IllegalArgumentException for a file outside that provider's paths, and execute
			// reports it as an error.
			Uri uri = FileProvider.getUriForFile(context, "com.zenrevo.ServiceSuite.MainActivity", fileUrl);

			Intent newIntent = new Intent(Intent.ACTION_VIEW);
			// Without this read grant, the viewing app could not open the content URI.
			newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// The MIME type is always PDF, whatever the file's extension.
			newIntent.setDataAndType(uri, "application/pdf");
			context.startActivity(newIntent);

			return "true";
		} catch (JSONException e) {
			Log.e(TAG, "openFileByIntent(), error: " + e);

			throw e;
		}
	}
}
