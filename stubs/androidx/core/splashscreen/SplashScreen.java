/*
 * Stand-in for androidx.core.splashscreen's SplashScreen, holding only the members that Cordova's
 * CordovaActivity and SplashScreenPlugin call. The real one needs core-splashscreen's own
 * resources and API 31 theme attributes, which Debian's aapt can't compile. This one draws no
 * splash screen, so the activity's content shows at once and the exit listener is never called.
 */
package androidx.core.splashscreen;

import android.app.Activity;

public final class SplashScreen {

    public interface KeepOnScreenCondition {
        boolean shouldKeepOnScreen();
    }

    public interface OnExitAnimationListener {
        void onSplashScreenExit(SplashScreenViewProvider splashScreenViewProvider);
    }

    private SplashScreen() {
    }

    public static SplashScreen installSplashScreen(Activity activity) {
        return new SplashScreen();
    }

    /**
     * Ignored; androidx keeps the splash while this returns true.
     */
    public void setKeepOnScreenCondition(KeepOnScreenCondition condition) {
    }

    public void setOnExitAnimationListener(OnExitAnimationListener listener) {
    }
}
