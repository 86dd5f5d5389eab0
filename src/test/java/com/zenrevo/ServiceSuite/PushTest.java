/*
 * Runs the app's push client against a real WebSocket server on a free local port and checks
 * delivery, reconnection and network handling. Each test starts the server and the activity,
 * configures the plugin with init and startWebSocket, and waits for one connection whose path must
 * equal PATH. Teardown destroys the activity and waits until no client is connected before
 * stopping the server. The socket work happens on other threads, so await polls a condition while
 * idling the main looper, where the app's callbacks and broadcasts run.
 */
package com.zenrevo.ServiceSuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zenrevo.ServiceSuite.push.PushAlarmReceiver;
import com.zenrevo.ServiceSuite.push.PushClient;

import java.net.ServerSocket;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.java_websocket.WebSocket;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    // the SHA-256 hex of "secret", which the session key c2VjcmV0 decodes to
    private static final String PATH =
            "/MAWeb?userid=tech7;key=2bb80d537b1da3e38bd30361aa855686bde0eacd7162fef6a25fe97bf527a25b";

    private PushServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startServerAndApp() throws Exception {
        int port;
        // Binding port 0 lets the OS pick a free port, which is read and then released so the
        // server can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = new PushServer(port);
        server.start();
        // Robolectric's MediaPlayer needs media info for any source it is given; an empty
        // MediaInfo for every source lets any player the app sets up prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // init names the JavaScript object that pushes are delivered to, which the first test's
        // expected URL relies on.
        Host.exec(activity, "WebSocketPlugin", "init",
                "[{\"android\":{\"callbackObjectName\":\"window.push\"}}]");
        Host.exec(activity, "WebSocketPlugin", "startWebSocket", new JSONArray().put(new JSONObject()
                .put("server", "127.0.0.1").put("port", port).put("userid", "tech7")
                .put("authkey", "c2VjcmV0").put("secure", false)).toString());
        awaitConnections(1);
        // The path the server receives must equal PATH, so the key in it is derived from authkey
        // rather than sent as given.
        assertEquals(PATH, server.clients.values().iterator().next());
    }

    @After
    public void stopServerAndApp() throws Exception {
        controller.pause().stop().destroy();
        // stopping the server while a client is still closing can deadlock Java-WebSocket 1.3.0
        awaitConnections(0);
        server.stop();
    }

    /** Lets the app's main thread run until the condition holds, for ten seconds at most. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give the ten seconds; the final assert fails the test if the
        // condition still doesn't hold.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void awaitConnections(int count) throws InterruptedException {
        // The server's map is concurrent because onOpen and onClose run on the server's threads
        // while this reads its size.
        await(() -> server.clients.size() == count);
    }

    private String lastNotificationText() {
        // Android replaces a notification posted again under the same id, so id 1 holds the latest
        // push's text.
        Notification n = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
        return n == null ? null : n.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void pushesReachThePageOrANotificationUntilStopped() throws Exception {
        server.push("{\"AlertText\":\"Job 7 moved\"}");
        // While the activity is resumed, a push reaches the page as a javascript: URL calling
        // notificationCallback with the message as received.
        await(() -> "javascript:window.push.notificationCallback({\"AlertText\":\"Job 7 moved\"});"
                .equals(Host.lastLoadedUrl(activity)));

        // Once paused, pushes are expected as notifications instead of page calls.
        controller.pause();
        // only the app's own push client may post these notifications, not other apps
        for (ShadowApplication.Wrapper receiver : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction(PushClient.PUSH_MESSAGE_INTENT)) {
                assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
            }
        }
        server.push("{\"AlertText\":\"Job 8 added\"}");
        await(() -> "Job 8 added".equals(lastNotificationText()));
        server.push("not json");
        // A message that isn't JSON still gives a notification, with a fixed text in place of
        // AlertText.
        await(() -> "You have changes".equals(lastNotificationText()));
        controller.resume();

        // Stopping the socket must close the connection, which awaitConnections(0) then waits for.
        Host.exec(activity, "WebSocketPlugin", "stopWebSocket", "[]");
        awaitConnections(0);
    }

    /** The reconnect alarm set for five minutes after the given time, if there is one. */
    private static ShadowAlarmManager.ScheduledAlarm reconnectAlarm(ShadowAlarmManager alarms, long from) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Alarms are matched by how far after the drop they fire: dropped at T, a trigger at T
            // + 300 000 ms gives a delay of 300 000, inside a window of five minutes plus ten
            // seconds that absorbs the time taken to set the alarm.
            long delay = alarm.getTriggerAtMs() - from;
            if (delay >= 5 * 60_000 && delay < 5 * 60_000 + 10_000) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void droppedConnectionReconnectsOnTheAlarmTick() throws Exception {
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // Two rounds check that the alarm is set again after a reconnect, not only after the first
        // drop.
        for (int drop = 0; drop < 2; drop++) {
            long dropped = Calendar.getInstance().getTimeInMillis();
            // Closing from the server side makes the client see the connection dropped by the
            // other end.
            for (WebSocket client : server.clients.keySet()) {
                client.close();
            }
            awaitConnections(0);
            await(() -> reconnectAlarm(alarms, dropped) != null);
            ShadowAlarmManager.ScheduledAlarm alarm = reconnectAlarm(alarms, dropped);
            // The alarm's pending intent targets PushAlarmReceiver, so firing it delivers the
            // reconnect tick.
            assertEquals(PushAlarmReceiver.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            // The alarm repeats every five minutes, so ticks keep coming while the connection
            // stays down.
            assertEquals(5 * 60_000, alarm.getIntervalMs());

            // fireAlarm delivers the alarm at once instead of waiting out the five minutes.
            alarms.fireAlarm(alarm);
            awaitConnections(1);
            // one reconnect a tick: a second attempt would replace the new connection
            Thread.sleep(300);
            // Idling after the pause runs anything the tick queued, and the count must still be
            // one.
            shadowOf(Looper.getMainLooper()).idle();
            awaitConnections(1);
        }
    }

    @Test
    public void networkLossStopsTheClientAndItsReturnReconnects() throws Exception {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network, announced by the connectivity broadcast, stands for no
        // connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitConnections(0);
        // Restoring the saved NetworkInfo and broadcasting again must bring the client back
        // without an alarm tick.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitConnections(1);
    }

    @Test
    public void buildUriFallsBackToTheDefaultPortAndUsesWssWhenSecure() throws Exception {
        // A port of -1 falls back to 20700, and the user id and key are joined in the path with
        // ';'.
        assertEquals("ws://push.example:20700/MAWeb?userid=u;key=k",
                PushClient.buildURI("push.example", -1, "u", "k", false).toString());
        // A given port is kept, and secure picks wss over ws.
        assertEquals("wss://push.example:443/MAWeb?userid=u;key=k",
                PushClient.buildURI("push.example", 443, "u", "k", true).toString());
    }
}
