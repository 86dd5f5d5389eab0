/*
 * Stand-in for androidx.core.splashscreen's SplashScreenViewProvider, with the two members that
 * Cordova's splash screen exit listener calls. The stand-in SplashScreen shows no splash screen,
 * so it never hands one of these out: there is no view to give or to remove.
 */
package androidx.core.splashscreen;

import android.view.View;

public final class SplashScreenViewProvider {

    private SplashScreenViewProvider() {
    }

    public View getView() {
        return null;
    }

    public void remove() {
    }
}
