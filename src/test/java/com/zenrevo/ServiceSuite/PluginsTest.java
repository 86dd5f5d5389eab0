/*
 * Drives each plugin's actions through Host.exec on a freshly launched activity and checks both
 * the answer and the intent the plugin starts. Answers come back JSON-encoded, so a plain true
 * arrives as "\"true\"". Unknown actions are expected to give INVALID_ACTION, the status Host
 * returns when execute declines the action.
 */
package com.zenrevo.ServiceSuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

    private MainActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Wraps the single argument in a JSON array, the form cordova.exec passes arguments in, and
     * returns the result's message; a plugin that sends no result makes getMessage throw
     * NullPointerException here.
     */
    private String answer(String service, String action, Object arg) throws Exception {
        return Host.exec(activity, service, action, new JSONArray().put(arg).toString()).getMessage();
    }

    @Test
    public void switchAppPlugin() throws Exception {
        // The app's own package must count as available, and a package that isn't installed must
        // not.
        assertEquals("\"true\"", answer("SwitchAppPlugin", "androidIsAvailable", "com.zenrevo.ServiceSuite"));
        assertEquals("\"false\"", answer("SwitchAppPlugin", "androidIsAvailable", "com.example.absent"));

        assertEquals("\"true\"", answer("SwitchAppPlugin", "openURL", "HTTP://example.com/Jobs?id=7"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://example.com/Jobs?id=7", started.getDataString());

        // A string with no scheme is answered with false.
        assertEquals("\"false\"", answer("SwitchAppPlugin", "openURL", "no-scheme-here"));
        // getStatus returns an int, so it is compared with the status's ordinal; closeApp isn't an
        // action the plugin accepts.
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(),
                Host.exec(activity, "SwitchAppPlugin", "closeApp", "[]").getStatus());
    }

    @Test
    public void externalViewerPluginOpensAFileThroughTheFileProvider() throws Exception {
        File pdf = new File(activity.getFilesDir(), "job7.pdf");
        pdf.createNewFile();
        // The file must exist first; the missing-file case below gets an error string instead of
        // true.
        assertEquals("\"true\"", answer("ExternalViewerPlugin", "openFileInExternalApplication", pdf.getPath()));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("content", started.getData().getScheme());
        // The content URI's authority is expected to equal the activity's full class name.
        assertEquals("com.zenrevo.ServiceSuite.MainActivity", started.getData().getAuthority());
        assertEquals("application/pdf", started.getType());
        // The read grant lets the receiving app open the content URI.
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        String missing = new File(activity.getFilesDir(), "none.pdf").getPath();
        // The error text has no space before "does not exist", and the expected string is built
        // the same way.
        assertEquals(JSONObject.quote("error: file = " + missing + "does not exist"),
                answer("ExternalViewerPlugin", "openFileInExternalApplication", missing));
    }

    @Test
    public void drivingDirectionOpensTheMapsUrl() throws Exception {
        // The answer isn't checked, only the started intent; latitude and longitude go in as
        // strings and are joined with a comma into daddr.
        answer("VentyxDrivingDirection", "showDrivingDirection",
                new JSONObject().put("latitude", "51.5072").put("longitude", "-0.1276"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://maps.google.com/maps?daddr=51.5072,-0.1276", started.getDataString());
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(),
                Host.exec(activity, "VentyxDrivingDirection", "showRoute", "[]").getStatus());
    }
}
