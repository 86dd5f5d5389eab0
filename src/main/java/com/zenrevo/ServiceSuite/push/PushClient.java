/*
 * Wraps a WebSocket connection to the push server and rebroadcasts each received text message
 * inside the app as PUSH_MESSAGE_INTENT. PushManager builds the address with buildURI, constructs
 * a client and calls connect; connect and the connection callbacks keep mPushState, which
 * PushManager reads to decide whether to replace the client. When the connection closes without
 * shutdown() and the network is up, an inexact repeating alarm to PushAlarmReceiver is armed, and
 * its ticks lead PushManager to create a fresh client. shutdown() sets a flag so that the
 * resulting onClose cancels the alarm instead.
 */
package com.zenrevo.ServiceSuite.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.zenrevo.ServiceSuite.util.ConnectionHelper;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.UnresolvedAddressException;
import java.util.Calendar;

import javax.net.ssl.SSLContext;

import org.java_websocket.client.DefaultSSLWebSocketClientFactory;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

public class PushClient extends WebSocketClient {
    private static final String TAG = "PushClient";
    public static final String PUSH_MESSAGE_INTENT = "com.ventyx.wfm.mobile.PUSH_MESSAGE_INTENT";

    /**
     * Used when buildURI gets a negative port and when a start intent carries no PushPort extra.
     */
    public static final int DEFAULT_PORT = 20700;
    /**
     * In minutes; setPushConnectAlarm turns it into 5 * 60 * 1000L = 300000 ms.
     */
    private static final int RECONNECT_TIMER = 5; // minutes
    private static final String WS_URI_TMPL = "ws://%s:%s/MAWeb?userid=%s;key=%s";
    private static final String WSS_URI_TMPL = "wss://%s:%s/MAWeb?userid=%s;key=%s";

    private Context mContext;
    private URI mURI = null;
    /**
     * Written by connect() on the caller's thread and by onOpen/onClose on the connection thread;
     * NONE again after any close.
     */
    private PushStateEnum mPushState = PushStateEnum.NONE;
    /**
     * Never reset, so a client that was shut down never arms the alarm again; PushManager creates
     * a new client rather than reusing one.
     */
    private boolean mIsShutdownRequested = false;
    private AlarmManager mAlarmManager = null;
    /**
     * Kept so clearPushConnectAlarm can cancel the alarm; null while this instance has none armed.
     */
    private PendingIntent mPushConnectAlarmIntent = null;

    public PushClient( URI serverUri, Context context ) throws Exception {
        super( serverUri, new Draft_17() );
        mContext = context;
        
        // Disable IPv6 on the emulator...
        // The query holds the auth key, so it is left out of the log.
        Log.d(TAG, "serverUri: " + serverUri.getScheme() + "://" + serverUri.getHost() + ":"
                + serverUri.getPort() + serverUri.getPath());
        mURI = serverUri;
        // The system properties set here are process-wide, so they affect every socket the app
        // opens afterwards, not only this client.
        if ( "sdk".equals(Build.PRODUCT) ) {
            Log.d(TAG, "Disabling IPv6 for the emulator." );
            System.setProperty("java.net.preferIPv6Addresses", "false");
            System.setProperty("java.net.preferIPv4Stack", "true");
        }
        
        // Only "wss" addresses get the TLS socket factory; "ws" uses the library's default plain
        // factory.
        if( mURI.getScheme().equalsIgnoreCase("wss") ) {
            SSLContext sslContext = createSSLContext();
            if ( sslContext != null ) {
                setWebSocketFactory(new DefaultSSLWebSocketClientFactory( sslContext ));
            }
        }        
    }
    
    /**
     * Initialising with null key managers, trust managers and random source selects the platform
     * defaults; a failure is logged and rethrown, so the constructor fails and PushManager logs
     * it.
     */
    private static SSLContext createSSLContext() throws Exception {
        SSLContext context;
        
        try 
        {
            context = SSLContext.getInstance("TLS");
            
            // Use the platform's default trust managers.
            context.init( null, null, null );        
        } 
        catch(Exception e)
        {
            Log.e( TAG, "createSSLContext() Caught unhandled exception: " + e.getMessage() );
            throw e;
        }
        
        return context;
    }    
    
    /**
     * Possible states for the Push Client
     */
    public enum PushStateEnum {
        NONE, CONNECTING, CONNECTED
    }
    
    public PushStateEnum getState()
    {
        return mPushState;
    }
    
    /**
     * The flag must be set before close(), because the onClose that close() causes reads it to
     * cancel the alarm rather than arm it.
     */
    public void shutdown()
    {
        mIsShutdownRequested = true;
        close();
    }

    public static URI buildURI( String server, int port, String userId, String key, boolean isSecure )
            throws URISyntaxException
    {
        // Only negative ports are replaced; zero or values above 65535 pass through unchanged.
        if ( port < 0 )
        {
            Log.w(TAG, "Invalid push port " + port + ". Defaulting to " + PushClient.DEFAULT_PORT );
            port = PushClient.DEFAULT_PORT;
        }
        
        String uri = null;
        if( isSecure ) {
            uri = String.format( PushClient.WSS_URI_TMPL, 
                                 server, port, userId, key );
        } else {
            uri = String.format( PushClient.WS_URI_TMPL, 
                                 server, port, userId, key );
            
        }
                        
        // Throws URISyntaxException when the formatted text is not a legal URI, for example when a
        // value contains a space.
        return new URI( uri );
    }
    
    
    @Override
    public URI getURI() {
        return mURI;
    }    
    
    @Override
    public void onMessage( String message ) {
        Log.d(TAG, "Received message: " + message);
        // The text goes in the "Message" extra, and the broadcast is limited to the app package.
        Intent runIntent =  new Intent(PUSH_MESSAGE_INTENT);
        runIntent.putExtra("Message", message);
        runIntent.setPackage("com.zenrevo.ServiceSuite");
        mContext.sendBroadcast(runIntent);
    }
    
    @Override 
    public void connect() 
    {
        // Update state first: the connection thread's callbacks may set it as soon as it starts.
        mPushState = PushStateEnum.CONNECTING;
        
        // The library's connect runs the handshake on its own thread, which later calls onOpen,
        // onClose or onError.
        super.connect();
    }

    @Override
    public void onOpen( ServerHandshake handshake ) {
        Log.d(TAG, "Push connection opened.");
        mPushState = PushStateEnum.CONNECTED;
    }
 
    @Override
    public void onClose( int code, String reason, boolean remote ) {
        Log.d(TAG, "Push connection closed. " + 
                "code=" + code + 
                " reason=" + reason + 
                " remote=" + remote );
        
        // With the state back at NONE, PushManager's startPush treats this client as not connected
        // and replaces it.
        mPushState = PushStateEnum.NONE;
        
        if ( mIsShutdownRequested )
        {
            Log.d(TAG, "Shutdown requested" );
            clearPushConnectAlarm();
            return;
        }
        // With a network, the alarm keeps ticking every 5 minutes until a shutdown close cancels
        // it; without one, the alarm is cancelled and PushManager's network receiver restarts push
        // when connectivity returns.
        if ( ConnectionHelper.hasNetworkConnection( mContext ) ) {
            Log.w(TAG, "Lost network connectivity. Attempting to reconnect later..." );
            setPushConnectAlarm();
        } else {
            Log.w(TAG, "Lost network connectivity. Will reconnect when network is available.");
            clearPushConnectAlarm();
        }
    }
 
    @Override
    public void onError( Exception e )
    {        
        // Only logs; state and reconnection are handled in onClose.
        Log.d(TAG, "onError(). Push connection thread encountered an error.");
        if ( e != null )
        {
            // Special handling for network address resolution failures.
            if ( e instanceof UnresolvedAddressException )
            {
                Log.e(TAG, "Cannot resolve network address: " + mURI.getHost() );  
            }
            
            // Log exception
            Log.e(TAG, "Exception logged:", e);
        }
    }

    /*
     * Set an inexact repeating alarm.
     */
    private void setPushConnectAlarm() {
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent nextWakeupIntent = new Intent(mContext, PushAlarmReceiver.class);
        // The same explicit intent and request code 0 give the same PendingIntent on each call, so
        // arming again replaces the earlier alarm rather than adding one.
        mPushConnectAlarmIntent = PendingIntent.getBroadcast(mContext, 0, nextWakeupIntent,
                PendingIntent.FLAG_IMMUTABLE);
        
        Calendar cal = Calendar.getInstance();
        // The first tick comes about RECONNECT_TIMER (5) minutes from now, then one every
        // RECONNECT_TIMER minutes; an inexact alarm may be delivered later than that.
        cal.add(Calendar.MINUTE, RECONNECT_TIMER);
        long wakeTime = cal.getTimeInMillis();
        // RTC uses wall-clock time and does not wake the device, so ticks due while it sleeps
        // arrive when it wakes.
        mAlarmManager.setInexactRepeating(AlarmManager.RTC, wakeTime, RECONNECT_TIMER * 60 * 1000L,
                mPushConnectAlarmIntent);
    }

    /*
     * Cancel the Push connection alarm.
     */
    private void clearPushConnectAlarm() {
        Log.d(TAG, "clearPushConnectAlarm" );
        // Cancels only when this instance armed an alarm; the field is cleared either way.
        if (mPushConnectAlarmIntent != null) {
            mAlarmManager.cancel(mPushConnectAlarmIntent);
        }
        mPushConnectAlarmIntent = null;
    }


}
