/*
 * Checks that HttpUtil's queue runs requests on a worker and sends each result or error back to
 * the main thread. One task is added at the tail with id 7, for a path StandInAdServer answers.
 * One is added at the head with id 8, for a host it does not route. The callback writes the task
 * id, the result or error text, and whether it ran on the main thread.
 */
package com.prilador.sdk;

import static com.prilador.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prilador.sdk.net.HttpUtil;
import com.prilador.sdk.net.TaskEntity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInAdServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TaskDispatcherTest {

    @Test
    public void runsQueuedRequestsAndHandsResultsAndErrorsToTheMainThread() throws Exception {
        // Registers the server's routes, so the /track/queued path gets an answer and ClickParser
        // turns it into "ok".
        StandInAdServer.register();
        final List<String> delivered = new CopyOnWriteArrayList<>();
        // The main looper's thread, to check which thread each callback runs on.
        final Thread main = Looper.getMainLooper().getThread();
        TaskEntity.TaskCallback callback = new TaskEntity.TaskCallback() {
            @Override
            public void onResult(Object task) {
                TaskEntity<?> done = (TaskEntity<?>) task;
                delivered.add("result " + done.taskId + " " + done.outObject + " " + (Thread.currentThread() == main));
            }

            @Override
            public void onError(Object task) {
                TaskEntity<?> failed = (TaskEntity<?>) task;
                delivered.add("error " + failed.taskId + " " + failed.errorMsg.errorMessage + " " + (Thread.currentThread() == main));
            }
        };

        HttpUtil.AddTaskToQueueTail("http://" + StandInAdServer.HOST + "/track/queued?n=1", 7, new ClickParser(), callback);
        // The unrouted host gets a 404, which reaches onError as the errorMsg "HTTP 404".
        HttpUtil.AddTaskToQueueHead("http://unrouted.example/x", 8, new ClickParser(), callback);
        long end = System.currentTimeMillis() + 10000;
        // Waits at most 10 s until both requests have been made and the paused main looper has
        // work queued, meaning the callbacks have been posted.
        while (StandInServer.hits("/track/queued?n=1").isEmpty() || StandInServer.hits("unrouted.example/x").isEmpty()
                || shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        Thread.sleep(200);
        // Nothing has arrived while the main looper has not run, so the callbacks are posted to it
        // rather than called on the worker. The following await is relied on to let them run.
        assertTrue(delivered.isEmpty());

        await(() -> delivered.size() == 2);
        assertTrue(delivered.contains("result 7 ok true"));
        assertTrue(delivered.contains("error 8 HTTP 404 true"));
    }
}
