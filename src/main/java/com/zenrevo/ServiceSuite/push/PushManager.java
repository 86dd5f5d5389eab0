/*
 * Controls the push connection's lifecycle from broadcasts. The constructor registers a control
 * receiver, which takes start or stop requests with server details, and a connectivity receiver;
 * startPush creates or replaces the PushClient and registers a receiver for alarm-driven reconnect
 * ticks, and stopPush undoes both. mStartPush remembers the last request, so network changes and
 * alarm ticks restart push only while it is wanted. The client and receivers sit in static fields
 * shared by all instances, and onDestroy stops push and unregisters everything.
 */
package com.zenrevo.ServiceSuite.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.zenrevo.ServiceSuite.util.ConnectionHelper;

import java.net.URI;
import java.net.URISyntaxException;

public class PushManager {
    private static final String TAG = "PushManager";
    
    private Context mContext;
    /**
     * Static, so each new PushManager overwrites the references held from an earlier one.
     */
    private static PushControlReceiver mPushControlReceiver;
    private static PushReconnectionReceiver mPushReconnectionReceiver;
    private static NetworkChangeReceiver mNetworkChangeReceiver;
    private static PushClient mPushClient;
    /**
     * Set by the control receiver; the network and reconnection receivers start push only while it
     * is true.
     */
    private boolean mStartPush = false;
    /**
     * Null until the first start request with a valid address; until then startPush returns
     * without connecting.
     */
    private URI mPushURI = null;
    
    public PushManager( Context ctx ) {

        mContext = ctx;
        
        // Register BroadcastReceiver to support starting/stopping Push Notification connections.
        IntentFilter filter =
                new IntentFilter("com.zenrevo.ventyx.ServiceSuite.mobile.PUSH_CONNECTION_INTENT");
        mPushControlReceiver = new PushControlReceiver( mContext );
        // Not exported, so only broadcasts sent from inside the app reach the control receiver.
        mContext.registerReceiver(mPushControlReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        // Register BroadcastReceiver to monitor changes in network state.
        IntentFilter networkFilter =
                new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        mNetworkChangeReceiver = new NetworkChangeReceiver( mContext );
        // The connectivity receiver's constructor only logs the current network state; it starts
        // nothing.
        mContext.registerReceiver(mNetworkChangeReceiver, networkFilter);
    }
    
    
    public void onDestroy() {
        Log.d(TAG, "onDestroy");

        // Make sure push connection is stopped
        stopPush( mContext );
        
        if ( mPushControlReceiver != null ) {
            mContext.unregisterReceiver(mPushControlReceiver);
            mPushControlReceiver = null;
        }
        if ( mNetworkChangeReceiver != null ) {
            mContext.unregisterReceiver(mNetworkChangeReceiver);
            mNetworkChangeReceiver = null;
        }
        if ( mPushReconnectionReceiver != null ) {
            mContext.unregisterReceiver(mPushReconnectionReceiver);
            mPushReconnectionReceiver = null;
        }
    }

    private synchronized void startPush( Context ctx )
    {
        try {
            if ( mPushURI == null )
            {
                Log.w(TAG, "Push URI not setup yet. Push Connection not started." );
                return;
            }
            
            // No client: create one. Client in NONE or CONNECTING: shut it down and replace it, so
            // a tick during a slow handshake restarts it. CONNECTED: keep it, though the receiver
            // registration below still runs.
            if ( mPushClient == null ) {
                Log.d(TAG, "Starting Push..." );
                mPushClient = new PushClient( mPushURI, ctx );
                mPushClient.connect();
            } else if (mPushClient.getState() != PushClient.PushStateEnum.CONNECTED) {
                Log.d(TAG, "Restarting Push..." );
                // Shutting the old client down first makes its onClose cancel its alarm instead of
                // arming it.
                mPushClient.shutdown();
                mPushClient = new PushClient( mPushURI, ctx );
                mPushClient.connect();
            }
        } catch ( Exception e ) {
            // A client that fails to build, for example on a TLS setup error, leaves no
            // reconnection receiver registered.
            Log.e(TAG, "PushClient failed to start!", e );
            return;
        }
        
        // Support push reconnection triggered by the reconnect alarm.
        IntentFilter filter =
                new IntentFilter("com.zenrevo.ventyx.ServiceSuite.RECONNECT_INTENT");
        // Registered only after a client exists, so alarm ticks have something to reconnect;
        // registered once, so that each tick makes one reconnection attempt.
        if ( mPushReconnectionReceiver == null ) {
            mPushReconnectionReceiver = new PushReconnectionReceiver();
            mContext.registerReceiver( mPushReconnectionReceiver, filter, Context.RECEIVER_NOT_EXPORTED );
        }
    }
    
    /**
     * The reconnection receiver is removed first so an alarm tick arriving during the stop cannot
     * start a new client.
     */
    private synchronized void stopPush( Context ctx )
    {
        // Make sure reconnection listener is stopped
        if ( mPushReconnectionReceiver != null ) {
            mContext.unregisterReceiver(mPushReconnectionReceiver);
            mPushReconnectionReceiver = null;
        }

        // Shut down push client connection
        if ( mPushClient != null ) {
            mPushClient.shutdown();
            mPushClient = null;
            Log.d(TAG, "Stopped Push Connection" );
        }        
    }
    
    public boolean isConnected() {
        // True only while the current client's latest callback was onOpen.
        if ( mPushClient != null && mPushClient.getState() == PushClient.PushStateEnum.CONNECTED) {
            return true;
        }
        return false;
    }
    
    /**
     * Broadcast receiver for handling reconnection attempts. 
     */
    private class PushReconnectionReceiver extends BroadcastReceiver {
        private static final String TAG = "PushConnectionReceiver";
        @Override
        public void onReceive(Context context, Intent intent) {

            // A tick does nothing without a network or after a stop request.
            if ( ConnectionHelper.hasNetworkConnection( context ) )
            {
                //Check if we're supposed to be running...
                if(mStartPush)
                {
                    Log.d(TAG, "Attempting push reconnection...");
                    startPush( context );
                }
            }
        }
    }

    private class PushControlReceiver extends BroadcastReceiver {
        private Context mCtx;
        
        public PushControlReceiver( Context ctx )
        {
            mCtx = ctx;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to true, so an intent without a StartConnection extra counts as a start
            // request.
            boolean start = intent.getBooleanExtra("StartConnection", true);
            if(start) {
                String server = intent.getStringExtra( "PushServer" );
                // A negative PushPort is replaced later by buildURI.
                int port = intent.getIntExtra( "PushPort", PushClient.DEFAULT_PORT );
                String userId = intent.getStringExtra( "UserID" );
                String key = intent.getStringExtra( "AuthKey" );
                boolean secure = intent.getBooleanExtra( "Secure", false );
                try {
                    mPushURI = PushClient.buildURI( server, port, userId, key, secure );
                } catch ( URISyntaxException  e ) {
                    Log.e(TAG, "Push connection not started. Exception: " + e);
                    // The auth key is shown only as "***", or null when missing.
                    Log.e(TAG, "Server [" + server + "], port [" + port + "], userid [" + userId + "], authkey [" + (key == null ? null : "***") + "], secure [" + secure + "]" );
                    return;
                }
                
                // startPush and mStartPush are updated even when the connection cannot start yet,
                // so a later network or alarm event retries with this URI.
                startPush(mCtx);
                mStartPush = true;
            } else {
                stopPush( mCtx);
                mStartPush = false;
            }            
        }
    }
    

    private class NetworkChangeReceiver extends BroadcastReceiver {
        private static final String TAG = "NetworkChangeReceiver";

        public NetworkChangeReceiver( Context ctx ) {
            if ( ConnectionHelper.hasNetworkConnection( ctx ) )
            {
                Log.d(TAG, "Network connectivity established." );
            }
            else
            {
                Log.d(TAG, "No network connectivity." );
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // Runs on every connectivity change; with a network and push requested, an already
            // connected client is kept by startPush. Otherwise push stops, but mStartPush stays
            // set, so it resumes when the network returns.
            if ( ConnectionHelper.hasNetworkConnection( context ) && mStartPush ) {
                Log.d(TAG, "Network connectivity established." );
                startPush( context );
            } else {
                Log.d(TAG, "No network connectivity." );
                // Also reached when the network is up but push was never requested; stopPush does
                // nothing when no client or receiver exists.
                stopPush( context );
            }
        }
    }
   
}
