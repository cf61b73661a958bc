/*
 * Runs the app from LoaddingActivity against a started StandIn and prints the path it takes. Each
 * pass idles the main looper, prints any new toast and launches any activity that the current
 * screen starts. It stops once four seconds pass with neither a toast nor an intent.
 */
package com.misarel.fqb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.misarel.fqb.act.LoaddingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/**
 * The start command (README): starts the server stand-in, launches the launcher activity under
 * Robolectric and prints each screen that the app reaches and each toast, until it stays quiet.
 */
public class Launch extends StandInTest {
    @Test
    public void run() throws Exception {
        StandIn.start();
        Activity current = Robolectric.buildActivity(LoaddingActivity.class).setup().get();
        System.out.println("screen: " + current.getClass().getSimpleName());
        int toasts = 0;
        long quietSince = System.currentTimeMillis();
        // quietSince is reset on each toast or intent, so the run ends 4000 ms after the last
        // event.
        while (System.currentTimeMillis() - quietSince < 4000) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                quietSince = System.currentTimeMillis();
            }
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null) {
                // An intent with no component, such as a send or view action, can't be built as an
                // activity here, so it is only printed.
                if (next.getComponent() == null) {
                    System.out.println("intent: " + next.getAction() + " " + next.getData());
                } else {
                    // From here on only the newest activity is watched; intents started later by
                    // earlier screens are not read.
                    current = launch(next);
                    System.out.println("screen: " + current.getClass().getSimpleName());
                }
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }
}
