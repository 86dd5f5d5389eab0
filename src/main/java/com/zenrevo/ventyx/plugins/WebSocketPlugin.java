package com.zenrevo.ventyx.plugins;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This plugin is the interface between the web view and the native
 * service to receive push notification from WFM push server
 */

public class WebSocketPlugin extends CordovaPlugin {
    private static final String TAG = "WebSocketPlugin";

    public static final String PUSH_CONTROL_INTENT = "com.zenrevo.ventyx.ServiceSuite.mobile.PUSH_CONNECTION_INTENT";
    /**
     * The same receiver instance is registered on start and unregistered on stop, so both calls
     * refer to one object.
     */
    private PushMessageReceiver mPushMessageReceiver = new PushMessageReceiver();
    /**
     * Set by "init". If a push message arrives before init, the generated statement begins with
     * "null".
     */
    private String mCallbackObjectName = null;

    /**
     * Executes the request and returns PluginResult.
     *
     * @param action The action to execute.
     * @param args JSONArry of arguments for the plugin.
     * @param callbackContext The callback context used when calling back into JavaScript.
     * @return True if the action was valid, or false if not.
     * @throws JSONException
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if ("init".equals(action)) {
            Log.d(TAG, "init");

            JSONObject data = args.getJSONObject(0);
            mCallbackObjectName = data.getJSONObject("android").getString("callbackObjectName");
            callbackContext.success();
            return true;
        } else if ("startWebSocket".equals(action)) {
            Log.d(TAG, "startWebSocket");
            try {
                JSONObject data = args.getJSONObject(0);
                String pushServer = data.getString("server");
                int pushPort = data.getInt("port");
                String userID = data.getString("userid");
                String authKey = data.getString("authkey");
                boolean secure = data.getBoolean("secure");

                this.startWebSocket(pushServer, pushPort, userID, authKey, secure, callbackContext);
            } catch (Exception e) {
                Log.e(TAG, "execute: " + e);
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if ("stopWebSocket".equals(action)) {
            Log.d(TAG, "stopWebSocket");

            this.stopWebSocket(callbackContext);
            return true;
        } else {
            Log.d(TAG, "Ignoring unsupported method: " + action);
            return false;
        }
    }

    /**
     * Returns the lowercase hex SHA-256 of base, always 64 characters, or null if the algorithm is
     * unavailable.
     */
    private static String sha256(byte[] base) {
        try{
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(base);
            byte[] hash = digest.digest();
            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < hash.length; i++) {
                // Adding 0x100 forces three hex digits, and substring(1) keeps the last two. For
                // example, byte 0x0a becomes "10a" and then "0a", so leading zeros are kept.
                String hex = Integer.toString((0xff & hash[i]) + 0x100, 16).substring(1);
                hexString.append(hex);
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Caught NoSuchAlgorithmException", e);
        }
        return null;
    }


    /**
     * Start the web socket connection by starting the PushService
     * @param pushServer WFM push server address
     * @param pushPort Push server service port
     * @param userID The logged in User ID
     * @param sessionKey The session key generated at logon time
     * @param secure Whether we should use WSS (secure) or WS (unsecure)
     * @param callbackContext The callback context to use for errors
     */
    public void startWebSocket(String pushServer, final int pushPort,
                               final String userID, final String sessionKey, final boolean secure,
                               final CallbackContext callbackContext) {
        Log.d(TAG, "startWebSocket: server [" + pushServer + "]" +
                ", port [" + pushPort + "]" +
                ", userid [" + userID + "]" +
                ", secure [" + secure + "]");

        // This path returns without calling back either success or error.
        if (sessionKey == null) {
            Log.e(TAG, "Logon response missing SessionKey. Push client cannot authenticate.");
            return;
        }
        // Only the SHA-256 of the decoded key is sent to the push service. Malformed Base64 throws
        // IllegalArgumentException, which execute reports through the error callback.
        byte [] sessionKeyBytes = Base64.decode(sessionKey.getBytes(),Base64.DEFAULT);
        String authKey = sha256(sessionKeyBytes);

        IntentFilter filter = new IntentFilter("com.ventyx.wfm.mobile.PUSH_MESSAGE_INTENT");
        Activity activity = this.cordova.getActivity();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
        ContextCompat.registerReceiver(activity, mPushMessageReceiver, filter,
                ContextCompat.RECEIVER_NOT_EXPORTED);

        // Send intent to push service
        Intent intent = new Intent(WebSocketPlugin.PUSH_CONTROL_INTENT);
        intent.putExtra("StartConnection", true);
        intent.putExtra("PushServer", pushServer);
        intent.putExtra("PushPort",   pushPort);
        intent.putExtra("UserID",     userID);
        intent.putExtra("AuthKey",    authKey);
        intent.putExtra("Secure",     secure);
        activity.sendBroadcast(intent);
        callbackContext.success();
    }

    /**
     * Stop the web socket connection and un-register the receiver
     * registered during start.
     * @param callbackContext
     */
    public void stopWebSocket(CallbackContext callbackContext) {
        Log.d(TAG, "stopWebSocket");

        Activity activity = this.cordova.getActivity();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, so stop before start, or a second stop, is tolerated.
            activity.unregisterReceiver(mPushMessageReceiver);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "stopWebSocket: receiver was not registered");
        }

        // The stop request is broadcast even when the receiver was not registered.
        Intent intent = new Intent(WebSocketPlugin.PUSH_CONTROL_INTENT);
        intent.putExtra("StartConnection", false);
        activity.sendBroadcast(intent);
        callbackContext.success();
    }

    /**
     * The class to use as broadcast receiver with the push service
     */
    private class PushMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without a "Message" string extra are dropped.
            String message = intent.getStringExtra("Message");
            if (message != null) {
                // Forward to web view so JS can process it
                WebSocketPlugin.this.onMessageReceive(message);
            }
        }
    }

    /**
     * Called from our push message receiver to notify JS code of push messages
     * @param message The JSON message from push server
     */
    private void onMessageReceive(String message) {
        Log.d(TAG, "onMessageReceive: " + message);

        // The message is inserted as raw script text. It is expected to be JSON so that it becomes
        // the argument literal of notificationCallback.
        final String jsStatement = String.format(
                mCallbackObjectName + ".notificationCallback(%s);", message);

        // The web view has to be driven from the UI thread, so the call is posted there.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:" + jsStatement);
            }
        });
    }
}
