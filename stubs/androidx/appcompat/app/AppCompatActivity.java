/*
 * Stand-in for androidx.appcompat's AppCompatActivity, which Cordova's CordovaActivity extends.
 * The real class needs appcompat's own resources, which Debian's aapt can't compile, so here it
 * is a plain Activity: every member Cordova calls on it is the platform Activity's own.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
