package com.zenrevo.ServiceSuite;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.util.ReflectionHelpers;

/** Plays the web client's part for the tests and the start: cordova.exec into the running app. */
final class Host {

    private Host() {
    }

    static CordovaWebView appView(MainActivity activity) {
        // Reads the activity's appView field by name, so every test here depends on that field
        // keeping its name.
        return ReflectionHelpers.getField(activity, "appView");
    }

    static String lastLoadedUrl(MainActivity activity) {
        return shadowOf((WebView) appView(activity).getView()).getLastLoadedUrl();
    }

    /**
     * Runs the call through the app's own PluginManager, as cordova.exec would. Answers what the
     * plugin sent back (null when it sent nothing), or INVALID_ACTION as Cordova does when the
     * service or action is unknown.
     */
    static PluginResult exec(MainActivity activity, String service, String action, String args)
            throws Exception {
        // A one-element array, because the anonymous callback can change a final local's contents
        // but cannot rebind it.
        PluginResult[] answer = new PluginResult[1];
        CordovaPlugin plugin = appView(activity).getPluginManager().getPlugin(service);
        CallbackContext callback = new CallbackContext(service + action, appView(activity)) {
            @Override
            public void sendPluginResult(PluginResult result) {
                answer[0] = result;
            }
        };
        if (plugin == null || !plugin.execute(action, new JSONArray(args), callback)) {
            return new PluginResult(PluginResult.Status.INVALID_ACTION);
        }
        // Only a result sent before execute returns is seen here; one sent later from another
        // thread leaves this null.
        return answer[0];
    }
}
