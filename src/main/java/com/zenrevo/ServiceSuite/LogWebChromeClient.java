package com.zenrevo.ServiceSuite;

import android.util.Log;
import android.webkit.ConsoleMessage;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.LOG;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * This class logs console messages from the web view to a text file in the app's files folder.
 * It replaces the default webChromeClient of the Cordova web view.
 */
public class LogWebChromeClient extends SystemWebChromeClient {
    private static final String TAG = "XWalkCordovaLogUIClient";
    // File to store web console logs
    private File mLogFile = null;
    private SimpleDateFormat mDateFormat;
    // Keep the max number of old log files
    private static final int MAX_NUM_LOGFILES = 3;

    public LogWebChromeClient(CordovaActivity activity, SystemWebViewEngine engine){
        super(engine);
        init(activity);
    }

    /**
     * Prepare the Date Format and create the log file.
     *
     * @param activity the mainActivity as Context
     */
    public void init(CordovaActivity activity){
        // Locale.US keeps the timestamp in ASCII digits whatever the device locale.
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        createLogFile(activity);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage){
        StringBuilder message = new StringBuilder();
        Formatter formatter = new Formatter(message);

        // This produces lines such as "2015-01-23 10:15:00 : [LOG]index.js: Line12: hello".
        formatter.format(
                "%s : [%s]%s: Line%d: %s",
                mDateFormat.format(new Date()),
                consoleMessage.messageLevel(),
                consoleMessage.sourceId(),
                consoleMessage.lineNumber(),
                consoleMessage.message()
        );
        appendToLog(message.toString());
        // The parent still receives the message after it has been written to the file.
        return super.onConsoleMessage(consoleMessage);
    }

    /**
     * Create a log file in application's folder.
     * its path is <files dir>/logs/yyyyMMdd
     * this file is named as date, for example, 20150123
     *
     * <p> Noted: When there are three or more files in /logs folder
     * and none is from today, the oldest file is removed
     *
     * @param activity the mainActivity as Context
     */
    public void createLogFile(CordovaActivity activity){

        // Get Current Date as File Name
        String currentDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        File logDir = new File(activity.getFilesDir().getAbsolutePath() + "/logs");

        if(!logDir.exists()){
            logDir.mkdirs();
        } else {
            Log.d(TAG, "The log directory may exist. Do not create it");
        }
        File[] arrFiles = logDir.listFiles();
        // File names are yyyyMMdd, so sorting by name puts the oldest first. At most one file is
        // removed per call, and none when the newest is already today's. Example: 20150120,
        // 20150121 and 20150122 on 20150123 removes 20150120, and today's file brings the count
        // back to three.
        if(arrFiles != null && arrFiles.length >= MAX_NUM_LOGFILES) {
            Arrays.sort(arrFiles);
            if(!arrFiles[arrFiles.length-1].getName().equals(currentDate)){
                arrFiles[0].delete(); // Remove the oldest
            }
        }
        // This runs again on every resume, so a day change moves logging to a new file without
        // restarting the app.
        mLogFile = new File(logDir.getAbsolutePath() + "/", currentDate);
        if (!mLogFile.exists()) {
            try {
                mLogFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
                LOG.e(TAG, "Java error: " + e.getMessage());
            }
        }
    }

    /**
     * Append the string to the file.
     *
     * @param message the content to be appended into the file.
     */
    public void appendToLog(String message) {
        FileWriter fileWriter = null;
        try{
            // The file is opened in append mode for each message and closed in finally, so every
            // line is flushed before the next message arrives.
            fileWriter = new FileWriter(mLogFile, true);
            fileWriter.append(message).append("\n");
            fileWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
            LOG.e(TAG, "Java error: " + e.getMessage());
        } finally {
            if (fileWriter != null){
                try {
                    fileWriter.close();
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }
}
