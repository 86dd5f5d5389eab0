/*
 * Launches MainActivity under Robolectric and checks what the launch sets up and how links and web
 * console output are handled. Each test builds a fresh activity and reads its web view and plugin
 * manager through Host. It then compares the last URL loaded, the registered plugins, the
 * notification channel, or the files in the app's logs directory. The log test puts its own files
 * in place first, then relies on a pause and resume to make the log again.
 */
package com.zenrevo.ServiceSuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import com.zenrevo.ventyx.plugins.ExternalViewerPlugin;
import com.zenrevo.ventyx.plugins.SwitchAppPlugin;
import com.zenrevo.ventyx.plugins.VentyxDrivingDirection;
import com.zenrevo.ventyx.plugins.WebSocketPlugin;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.cordova.PluginManager;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchLoadsTheLaunchPageWithPluginsAndChannel() {
        // setup() drives create, start and resume, so the launch page has already been loaded when
        // the assertion reads it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("https://localhost/index.html", Host.lastLoadedUrl(activity));
        PluginManager plugins = Host.appView(activity).getPluginManager();
        assertTrue(plugins.getPlugin("WebSocketPlugin") instanceof WebSocketPlugin);
        assertTrue(plugins.getPlugin("SwitchAppPlugin") instanceof SwitchAppPlugin);
        assertTrue(plugins.getPlugin("ExternalViewerPlugin") instanceof ExternalViewerPlugin);
        assertTrue(plugins.getPlugin("VentyxDrivingDirection") instanceof VentyxDrivingDirection);
        // getNotificationChannel answers null when no channel has that id, so this fails unless
        // the launch created the channel.
        assertNotNull(activity.getSystemService(NotificationManager.class)
                .getNotificationChannel("com.zenrevo.ServiceSuite.FieldWorker"));
    }

    @Test
    public void launchWithALinkAppendsItsQueryToTheLaunchPage() {
        // The link's query, everything after '?', is expected unchanged on the launch page, so
        // job=42&tab=notes gives index.html?job=42&tab=notes.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("servicesuite://open?job=42&tab=notes"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        assertEquals("https://localhost/index.html?job=42&tab=notes", Host.lastLoadedUrl(activity));
    }

    @Test
    public void linkOpenedWhileRunningReachesThePageAndAndroidGetIntent() throws Exception {
        // The quotes in the link check that it reaches the page escaped: JSONObject.quote turns
        // each " into \", so the expected URL holds a valid JavaScript string literal.
        String link = "servicesuite://open?job=\"7\"";
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A running activity gets a new intent between pause and resume, as Android delivers it.
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link))).resume();
        assertEquals("javascript:handleOpenURL(" + JSONObject.quote(link) + ")",
                Host.lastLoadedUrl(controller.get()));
        // The same link, JSON-quoted, is what androidGetIntent hands back, so a page that asks
        // later sees what handleOpenURL received.
        assertEquals(JSONObject.quote(link),
                Host.exec(controller.get(), "SwitchAppPlugin", "androidGetIntent", "[]").getMessage());
    }

    @Test
    public void consoleMessagesGoToTodaysLogAndOldLogsAreRotated() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        File logs = new File(activity.getFilesDir(), "logs");
        // Today's log file is named by the date in yyyyMMdd form with the US locale.
        File today = new File(logs, new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
        ((WebView) Host.appView(activity).getView()).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("job saved", "https://localhost/js/app.js", 12,
                        ConsoleMessage.MessageLevel.WARNING));
        // The logged line has the level in brackets, the source, the line number after "Line" with
        // no space, then the message; the text before " : " isn't checked.
        assertTrue(new String(Files.readAllBytes(today.toPath()))
                .contains(" : [WARNING]https://localhost/js/app.js: Line12: job saved\n"));

        // three older files and none of today: the oldest goes when the log is made again
        today.delete();
        for (String day : new String[] {"20240103", "20240101", "20240102"}) {
            new File(logs, day).createNewFile();
        }
        // Pausing and resuming makes the log again, and with today's file deleted this is where
        // old files are rotated.
        controller.pause().resume();
        assertFalse(new File(logs, "20240101").exists());
        // Only the oldest of the three day files is removed; the two newer ones are kept.
        assertTrue(new File(logs, "20240102").exists() && new File(logs, "20240103").exists());
        assertTrue(today.exists());
    }
}
