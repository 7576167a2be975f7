/*
 * A single Robolectric test that builds ExampleActivity under ExampleApp and calls its run methods
 * in order, printing tagged lines. Pay callbacks need the main looper, so after runPay the test
 * idles it until the latch is zero or 1000 rounds of about 10 ms have passed.
 */
package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Runs the example host under Robolectric (README: the start command) and prints what comes back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExampleHost {
    /**
     * Prefixes the part in brackets, for example [pay] init: true.
     */
    static void print(String part, String line) {
        System.out.println("[" + part + "] " + line);
    }

    @Test
    public void run() throws Exception {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        activity.runUtilities();
        CountDownLatch paid = activity.runPay();
        for (int i = 0; i < 1000 && paid.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        activity.runPayPage();
        // The wait sleeps 1100 ms, rethrows an interrupt unchecked since a Runnable cannot throw,
        // then idles the looper.
        activity.runMiAgents(() -> {
            try {
                Thread.sleep(1100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        });
        activity.runBanner();
        activity.runSplashAndNative();
        activity.runVideoAndInterstitial();
        activity.runDownloads();
    }
}
