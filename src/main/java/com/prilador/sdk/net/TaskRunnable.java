/*
 * The constructor reads the entity's text once. run then sends it, parses the answer and posts the
 * outcome, while equals and hashCode compare task id, URL and that text.
 */
package com.prilador.sdk.net;

import android.os.Looper;

import com.prilador.sdk.utils.SDKLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.EntityUtils;

/**
 * Runs one request on a TaskDispatcher worker and hands the result to the main thread through a
 * TaskHandler: message 0 with outObject set, or message 1 with errorMsg set. Two runnables are
 * equal when they would send the same request, so the dispatcher queues it only once.
 */
class TaskRunnable implements Runnable {

    final TaskEntity<Object> request;
    private final String body;

    TaskRunnable(TaskEntity<Object> request) {
        this.request = request;
        String text = null;
        try {
            // The body is read once here because equals compares it. A null entity leaves body
            // null, which makes send use GET, and an unreadable entity also leaves it null, so
            // that request also goes out as a GET.
            text = request.entity == null ? null : EntityUtils.toString(request.entity, "utf-8");
        } catch (Exception e) {
            SDKLog.e("TaskRunnable", "unreadable entity " + e);
        }
        this.body = text;
    }

    @Override
    public void run() {
        int what;
        try {
            String answer = send();
            // Without a parser the raw answer text becomes outObject. A parser exception takes the
            // same error path as a network failure.
            request.outObject = request.parser == null ? answer : request.parser.parse(answer);
            what = 0;
        } catch (Exception e) {
            SDKLog.e("TaskRunnable", request.baseUrl + " failed: " + e);
            // Some exceptions carry no message, so their toString is used instead.
            request.errorMsg = new TaskEntity.TaskError(e.getMessage() == null ? e.toString() : e.getMessage());
            what = 1;
        }
        // The handler is bound to the main looper, so the callback runs on the main thread
        // whichever worker ran the request.
        new TaskHandler(this, Looper.getMainLooper()).sendEmptyMessage(what);
    }

    private String send() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.baseUrl).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // When the entity has a content type it becomes the request header; otherwise the
                // connection's default applies.
                if (request.entity.getContentType() != null) {
                    connection.setRequestProperty("Content-Type", request.entity.getContentType().getValue());
                }
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("utf-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Any status outside 2xx, such as 404, becomes an exception and therefore message 1.
            if (code < 200 || code >= 300) {
                throw new Exception("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // The answer is decoded as UTF-8, whatever charset the server declares.
            return bytes.toString("utf-8");
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TaskRunnable)) {
            return false;
        }
        TaskRunnable other = (TaskRunnable) o;
        // String.valueOf turns a null URL into "null", so two null URLs compare equal without a
        // NullPointerException.
        return request.taskId == other.request.taskId && String.valueOf(request.baseUrl).equals(String.valueOf(other.request.baseUrl))
                && (body == null ? other.body == null : body.equals(other.body));
    }

    @Override
    public int hashCode() {
        // Only the URL and task id are used, a subset of what equals checks, so equal runnables
        // always share a hash.
        return String.valueOf(request.baseUrl).hashCode() * 31 + request.taskId;
    }
}
