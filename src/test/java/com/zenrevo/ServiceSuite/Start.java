/*
 * Replays a script of commands against the app and prints what a user would see after each one.
 * run launches the activity and keeps the original network info so "network on" can restore it.
 * Each non-blank line then drives the lifecycle, feeds the web view a console message, switches
 * the network, waits, or is a plugin call through Host. show runs after every step and during
 * waits, and remembers the notifications and the URL it printed so each is reported once. At the
 * end, today's web console log is printed and the activity torn down.
 */
package com.zenrevo.ServiceSuite;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app on Robolectric, its host here, and plays the web client's part from a file of
 * lines (-Dlines=FILE), the launch intent carrying the link -Dlink=URI when it is given.
 * Run it with: mvn -q test -Dtest=Start -Dlines=FILE [-Dlink=URI]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private String lastUrl;
    private final List<Notification> posted = new ArrayList<>();

    @Test
    public void run() throws Exception {
        // Gives any MediaPlayer the app creates empty media info, so it can prepare under
        // Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Intent launch = new Intent(Intent.ACTION_MAIN);
        // Without -Dlink the activity launches from a plain MAIN intent.
        if (System.getProperty("link") != null) {
            launch = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("link")));
        }
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // Saved before any "network" line can clear it, since the shadow answers null once the
        // network is removed.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        show();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("lines")))) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line);
            // The limit of three keeps a plugin call's arguments whole, spaces included:
            // "WebSocketPlugin stopWebSocket []" gives the service, the action and the JSON array
            // text.
            String[] words = line.trim().split(" ", 3);
            // rest is everything after the first word, the single argument of open, console,
            // network and wait.
            String rest = line.trim().substring(words[0].length()).trim();
            if (words[0].equals("open")) {
                // Same order as a link opened while the app runs: pause, deliver the new intent,
                // resume.
                controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(rest))).resume();
            } else if (words[0].equals("pause")) {
                controller.pause();
            } else if (words[0].equals("resume")) {
                controller.resume();
            } else if (words[0].equals("console")) {
                ((WebView) Host.appView(activity).getView()).getWebChromeClient().onConsoleMessage(
                        new ConsoleMessage(rest, "https://localhost/index.html", 1,
                                ConsoleMessage.MessageLevel.LOG));
            } else if (words[0].equals("network")) {
                // Only the exact word "on" restores the network; any other word removes it.
                shadowOf(connectivity).setActiveNetworkInfo(rest.equals("on") ? network : null);
                activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            } else if (words[0].equals("wait")) {
                // The seconds must parse as a long, or Long.parseLong throws and ends the run.
                waitFor(Long.parseLong(rest));
            } else {
                PluginResult answer =
                        Host.exec(activity, words[0], words[1], words.length > 2 ? words[2] : "[]");
                // A null answer means the plugin accepted the action but sent nothing back during
                // the call.
                System.out.println(answer == null ? "no answer"
                        : "answer: status " + answer.getStatus() + ", " + answer.getMessage());
            }
            show();
        }
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        System.out.println("== web console log " + today + " ==");
        // Reads the daily file the app writes web console messages to, under files/logs and named
        // by today's date in yyyyMMdd form.
        System.out.print(new String(Files.readAllBytes(
                Paths.get(activity.getFilesDir().getPath(), "logs", today))));
        controller.pause().stop().destroy();
    }

    /**
     * Lets the app run for the given time, moving its clock on by as much and delivering the
     * alarms that fall due (RTC alarms against the wall clock, which the app sets them by).
     */
    private void waitFor(long seconds) throws InterruptedException {
        // Ten steps a second: each sleeps 100 ms of real time so the socket threads can work, then
        // moves the main looper's clock on by the same 100 ms.
        for (long i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            show();
        }
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // Due alarms are looked for once, after the whole wait, so an alarm that falls due midway
        // is fired at its end.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // An alarm is due when its trigger time is at or before the wall clock, which the
            // sleeps above moved on in real time.
            if (alarm.getTriggerAtMs() <= Instant.now().toEpochMilli()) {
                System.out.println("alarm: " + shadowOf(alarm.operation).getSavedIntent().getComponent());
                alarms.fireAlarm(alarm);
            }
        }
        // Lets the receivers reached by the fired alarms do their work before the next line.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints what a user would see: activities started, notifications posted, pages loaded. */
    private void show() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // getNextStartedActivity removes each intent it returns, so the loop drains them and none
        // is printed twice.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("activity started: " + started.getAction() + " " + started.getData()
                    + " " + started.getType());
        }
        for (Notification n : shadowOf(activity.getSystemService(NotificationManager.class))
                .getAllNotifications()) {
            // getAllNotifications also returns the ones printed before, so those already in posted
            // are skipped.
            if (!posted.contains(n)) {
                posted.add(n);
                System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        // The web view's URL is printed only when it differs from the one printed last.
        String url = Host.lastLoadedUrl(activity);
        if (url != lastUrl) {
            lastUrl = url;
            System.out.println("web view: " + url);
        }
    }
}
