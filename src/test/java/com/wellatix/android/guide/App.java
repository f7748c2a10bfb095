package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * Walks the app as a user does: from the launcher to the screens its taps open.
 */
final class App {

    static com.wellatix.android.guide.ks.StartActivity start() {
        return Robolectric.setupActivity(com.wellatix.android.guide.ks.StartActivity.class);
    }

    /** Taps main-menu entry pPosition and starts the screen it opens. */
    static <T extends Activity> T openMenuEntry(int pPosition, Class<T> pScreen) {
        com.wellatix.android.guide.ks.StartActivity aStart = start();
        shadowOf(aStart.getListView()).performItemClick(pPosition);
        return next(aStart, pScreen);
    }

    /** Starts the screen that pFrom asked for last, which must be pScreen. */
    static <T extends Activity> T next(Activity pFrom, Class<T> pScreen) {
        Intent aIntent = shadowOf(pFrom).getNextStartedActivity();
        assertEquals(pScreen.getName(), aIntent.getComponent().getClassName());
        return Robolectric.buildActivity(pScreen, aIntent).setup().visible().get();
    }

    /** Runs the main looper until pDone holds, for work that background threads post. */
    static void waitFor(BooleanSupplier pDone) throws InterruptedException {
        for (int i = 0; i < 500 && !pDone.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!pDone.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
