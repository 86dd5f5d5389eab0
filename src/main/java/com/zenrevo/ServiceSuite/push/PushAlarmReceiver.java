/*
 * Relays each tick of the push reconnect alarm as a RECONNECT_INTENT broadcast, which
 * PushManager's reconnection receiver turns into a connection attempt.
 */
package com.zenrevo.ServiceSuite.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/*
 * BroadcastReceiver used to trigger push client reconnection attempts.
 */
public class PushAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "PushAlarmReceiver";
    public static final String ACTION_PUSH_CONNECT_ALARM = "com.zenrevo.ventyx.ServiceSuite.PUSH_CONNECT_ALARM";
    public static final String RECONNECT_INTENT = "com.zenrevo.ventyx.ServiceSuite.RECONNECT_INTENT";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Reconnection tick");
        Intent reconnectionIntent = new Intent(RECONNECT_INTENT);
        // Naming the app package limits delivery of the relayed broadcast to receivers in that
        // package.
        reconnectionIntent.setPackage("com.zenrevo.ServiceSuite");
        context.sendBroadcast(reconnectionIntent);
    }
}
