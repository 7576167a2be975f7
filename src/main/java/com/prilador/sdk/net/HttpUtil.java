package com.prilador.sdk.net;

import org.apache.http.entity.StringEntity;

/**
 * Queues requests on the TaskDispatcher: at the head for ads and trackers, at the tail for the
 * config. A request with a StringEntity is a POST, one without a GET.
 */
public class HttpUtil {

    /**
     * Same as the overload below with no app id.
     */
    public static void AddTaskToQueueHead(String url, StringEntity entity, int taskId,
                                          TaskEntity.TaskParser parser, TaskEntity.TaskCallback callback) {
        AddTaskToQueueHead(url, null, entity, taskId, parser, callback);
    }

    public static void AddTaskToQueueHead(String url, String u_appid, StringEntity entity, int taskId,
                                          TaskEntity.TaskParser parser, TaskEntity.TaskCallback callback) {
        TaskEntity<Object> request = new TaskEntity<Object>(url, entity, taskId, parser, callback);
        request.u_appid = u_appid;
        // A request equal to one already queued is queued only once (see TaskRunnable.equals).
        TaskDispatcher.getInstance().addTaskFirst(new TaskRunnable(request));
    }

    public static void AddTaskToQueueHead(String url, int taskId, TaskEntity.TaskParser parser,
                                          TaskEntity.TaskCallback callback) {
        AddTaskToQueueHead(url, null, null, taskId, parser, callback);
    }

    /**
     * Tail requests never carry a body or app id, so they are always GETs.
     */
    public static void AddTaskToQueueTail(String url, int taskId, TaskEntity.TaskParser parser,
                                          TaskEntity.TaskCallback callback) {
        TaskEntity<Object> request = new TaskEntity<Object>(url, null, taskId, parser, callback);
        TaskDispatcher.getInstance().addTask(new TaskRunnable(request));
    }
}
