/*
 * Hosts the Cordova web app, installs a chrome client that writes web console output to dated log
 * files, and turns push broadcasts into system notifications. onCreate loads the launch URL with
 * any launch query, registers the notification channel and clears old notifications. A link
 * arriving while the app is running is kept in the static mLatestURI by onNewIntent and passed to
 * the page's handleOpenURL on the next onResume. The push receiver is registered only between
 * onPause and onResume, so notifications are raised only while the activity is in the background.
 */
package com.zenrevo.ServiceSuite;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.zenrevo.ServiceSuite.push.PushClient;
import com.zenrevo.ServiceSuite.push.PushManager;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CordovaActivity {

	private static final String TAG = "MainActivity";

	/**
	 * Every push alert uses this one id, so a new notification replaces the previous one instead
	 * of stacking.
	 */
	private static final int CHANGES_NOTIFICATION_REF = 1;
	private static String mLatestURI;
	private static PushManager mPushManager;
	private static PushMessageReceiver mPushMessageReceiver;

	private LogWebChromeClient mLogWebChromeClient;
	private class PushMessageReceiver extends BroadcastReceiver {
		private static final String TAG = "PushMessageReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "onReceive called");

			String message = intent.getExtras().getString("Message");
			String alert = "You have changes";

			// A payload such as {"AlertText":"Job 12 updated"} yields that text; a payload that is
			// not JSON, or that has no AlertText, throws JSONException and the default alert
			// stays.
			try {
				JSONObject messageJson = new JSONObject(message);
				alert = messageJson.getString("AlertText");
			} catch (JSONException e) {
				Log.e(TAG, "Caught JSONException: " + e.getLocalizedMessage());
			}

			showNotification(CHANGES_NOTIFICATION_REF, alert);

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// enable Cordova apps to be started in the background
		Bundle extras = getIntent().getExtras();
		// When this launch flag is set, the task goes to the back at once, but init and page
		// loading below still run.
		if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
			moveTaskToBack(true);
		}

		// init() builds the web view through makeWebViewEngine, so the logging client is in place
		// before any URL loads.
		init();

		Intent myIntent = getIntent();
		Uri data = myIntent.getData();
		if (data != null) {
			// if launch data is present, append its query to the URL
			String url = launchUrl;
			String query = data.getQuery();

            if (query != null) {
                url += "?" + query;
            }

            loadUrl(url);
		} else

			// start at index.html
			loadUrl(launchUrl);

		// setup notification channel
		CharSequence name = "FieldWorker";
		String description = "Service Suite FieldWorker Notification";
		int importance = NotificationManager.IMPORTANCE_HIGH;
		NotificationChannel channel = new NotificationChannel("com.zenrevo.ServiceSuite.FieldWorker", name, importance);
		channel.setDescription(description);
		channel.enableLights(true);
		channel.setLightColor(Color.WHITE);
		channel.enableVibration(true);
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		channel.setSound(alarmSound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
		// This must be set before clearAllNotifications and any push-driven showNotification,
		// since both use it.
		mNotificationManager = getSystemService(NotificationManager.class);

		// Register the channel with the system. You can't change the importance
		// or other notification behaviors after this.
		mNotificationManager.createNotificationChannel(channel);
		clearAllNotifications();

		mPushManager = new PushManager(this);

	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Uri data = intent.getData();

		if (data != null) {

			mLatestURI = data.toString();
		} else {
			mLatestURI = null;
		}
		// The link is also saved to this activity's private preferences, and a null value removes
		// the key.
		getPreferences(Context.MODE_PRIVATE).edit().putString("latestURI", mLatestURI).apply();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Because onResume unregisters this receiver, pushes that arrive while the page is visible
		// raise no notification here.
		IntentFilter filter = new IntentFilter(PushClient.PUSH_MESSAGE_INTENT);
		mPushMessageReceiver = new PushMessageReceiver();
		registerReceiver(mPushMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * Called when the activity comes back to the foreground.
	 */
	@Override
	public void onResume() {
		if(mLogWebChromeClient != null) {
			// Calling createLogFile on each resume switches to a new dated file after midnight and
			// prunes old files once three or more exist.
			mLogWebChromeClient.createLogFile(this);
		} else {
			Log.d(TAG, "onResume() Fatal Error: mLogWebChromeClient should NOT be absent!");
		}
		super.onResume();
		if (mPushMessageReceiver != null) {
			unregisterReceiver(mPushMessageReceiver);
			mPushMessageReceiver = null;
		}
		// The link is delivered once and then cleared, so a later resume does not replay it.
		if (mLatestURI != null) {
			// pass the URI as a quoted string literal so it cannot break out of the call
			loadUrl("javascript:handleOpenURL(" + JSONObject.quote(mLatestURI) + ")");
			mLatestURI = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mPushManager != null) {
			mPushManager.onDestroy();
		}
		// Covers the activity being destroyed while paused, when the receiver registered in
		// onPause is still active.
		if (mPushMessageReceiver != null) {
			unregisterReceiver(mPushMessageReceiver);
			mPushMessageReceiver = null;
		}
	}

	@Override
	public CordovaWebViewEngine makeWebViewEngine() {
		SystemWebViewEngine engine = (SystemWebViewEngine) super.makeWebViewEngine();
		WebView webView = (WebView) engine.getView();
		mLogWebChromeClient = new LogWebChromeClient(this, engine);
		// This replaces the engine's default chrome client; console messages still reach it
		// through super.onConsoleMessage after being logged.
		webView.setWebChromeClient(mLogWebChromeClient);

		return engine;
	}

	private NotificationManager mNotificationManager;

	public synchronized void showNotification(int notificationChangesRef, String alert) {
		long when = System.currentTimeMillis();

		Log.d(TAG, "Notification: " + alert);

		Intent intent = new Intent(this, MainActivity.class);
		// With SINGLE_TOP, a tap while this activity is on top goes to onNewIntent of the running
		// instance; the intent has no data, so mLatestURI is set to null.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// build notification
		Notification.Builder n = new Notification.Builder(getApplicationContext(), "com.zenrevo.ServiceSuite.FieldWorker");
		n.setContentIntent(pendingIntent).setContentText(alert).setContentTitle(alert)
				.setContentText(alert).setSmallIcon(R.drawable.notification_icon).setWhen(when).setTicker(alert)
				.setAutoCancel(true);

		// send notification

		mNotificationManager.notify(notificationChangesRef, n.build());

		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
		// The default notification sound is played here directly, in addition to the sound set on
		// the channel.
		r.play();
	}

	public synchronized void clearNotification(int notificationChangesRef) {
		mNotificationManager.cancel(notificationChangesRef);
	}

	public synchronized void clearAllNotifications() {
		mNotificationManager.cancelAll();
	}

}
