package com.prilador.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.concurrent.Callable;

import com.prilador.sdk.net.TaskDispatcher;
import com.prilador.sdk.utils.DbProvider;
import com.prilador.sdk.utils.NetworkStatus;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInAdServer;

/** Starts the stand-in ad server and renews the SDK's process state that outlives a test (the app's data dir, its network, its database). */
final class SdkTestSupport {
    private SdkTestSupport() {
    }

    static void setUp() throws Exception {
        // This must come first, while the SDK still holds the earlier test's state.
        finishEarlierRequests();
        StandInAdServer.register();
        Field initialized = AppInfo.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // Clearing the static flag makes initAppInfo run again for this test's application.
        initialized.setBoolean(null, false);
        AppInfo.initAppInfo(RuntimeEnvironment.getApplication());
        // This drops the config an earlier test cached.
        ConfigureModule.configJson = null;
        Field network = NetworkStatus.class.getDeclaredField("instance");
        network.setAccessible(true);
        // This drops the singleton an earlier test built.
        network.set(null, null);
        Field database = DbProvider.class.getDeclaredField("instance");
        database.setAccessible(true);
        // The old database is closed before its instance is dropped, so its connection isn't left
        // open.
        if (database.get(null) != null) {
            ((DbProvider) database.get(null)).close();
        }
        database.set(null, null);
    }

    /**
     * Lets the requests an earlier test left queued or running (a second config fetch, say) end and
     * hand on their results while the SDK still points at that test's data, so none reaches this test.
     */
    private static void finishEarlierRequests() throws Exception {
        TaskDispatcher dispatcher = TaskDispatcher.getInstance();
        Field queue = TaskDispatcher.class.getDeclaredField("taskQueue");
        queue.setAccessible(true);
        Field workers = TaskDispatcher.class.getDeclaredField("workers");
        workers.setAccessible(true);
        // A Worker's currentRunnable is read to tell whether that worker is running a task.
        Field running = Class.forName(TaskDispatcher.class.getName() + "$Worker").getDeclaredField("currentRunnable");
        running.setAccessible(true);
        // The dispatcher counts as idle only when its queue is empty and no worker holds a task,
        // and await fails after ten seconds otherwise.
        await(() -> {
            boolean idle = ((Collection<?>) queue.get(dispatcher)).isEmpty();
            for (Object worker : (Object[]) workers.get(dispatcher)) {
                idle &= running.get(worker) == null;
            }
            return idle;
        });
        // This runs the results that those requests posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system's part: the device is on Wi-Fi (Robolectric's device is on mobile data). */
    static void onWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked before the looper runs, so one that already holds returns at
        // once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives background threads time to work between checks.
            Thread.sleep(10);
        }
    }
}
