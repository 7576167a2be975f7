package com.prilador.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import com.prilador.sdk.utils.NetworkStatus;

import org.robolectric.RuntimeEnvironment;

import standin.StandInAdServer;

/** Starts the stand-in ad server and renews the SDK's process state that outlives a test (the app's data dir, its network). */
final class SdkTestSupport {
    private SdkTestSupport() {
    }

    static void setUp() throws Exception {
        StandInAdServer.register();
        Field initialized = AppInfo.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        AppInfo.initAppInfo(RuntimeEnvironment.getApplication());
        ConfigureModule.configJson = null;
        Field network = NetworkStatus.class.getDeclaredField("instance");
        network.setAccessible(true);
        network.set(null, null);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
