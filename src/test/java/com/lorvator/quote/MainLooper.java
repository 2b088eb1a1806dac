/*
 * Advances Robolectric's paused main looper in short rounds so that results posted to it get
 * handled, letting tests wait for conditions or broadcasts.
 */
package com.lorvator.quote;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Robolectric's main looper is paused: runs what APIService posts to it, as a screen's main thread
 * would, until the condition holds.
 */
public class MainLooper {

    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so one that already holds returns without
        // idling.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            // 500 rounds with 10 ms sleeps allow about five seconds before failing.
            if (i == 500) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Idles until the app has broadcast a notification, and takes the oldest one not yet taken. */
    public static Intent nextBroadcast() throws InterruptedException {
        List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        idleUntil(() -> !intents.isEmpty());
        // The same list is polled and then shrunk, so each broadcast is taken once, oldest first.
        return intents.remove(0);
    }
}
