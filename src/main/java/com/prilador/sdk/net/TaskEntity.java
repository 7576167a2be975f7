package com.prilador.sdk.net;

import org.apache.http.entity.StringEntity;

/**
 * One queued request: where it goes, what it posts, how its answer is parsed and who gets the
 * result. The same object comes back to the callback, carrying outObject or errorMsg.
 */
public class TaskEntity<T> {

    /** Gets the finished request on the main thread. */
    public interface TaskCallback {
        /**
         * The argument is the TaskEntity itself; cast it back to read outObject or errorMsg.
         */
        void onResult(Object taskEntity);

        void onError(Object taskEntity);
    }

    /** Turns the answer's body into the request's outObject. */
    public interface TaskParser {
        Object parse(String body) throws Exception;
    }

    /** Why a request failed. */
    public static class TaskError {
        public String errorMessage;

        TaskError(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        @Override
        public String toString() {
            return errorMessage;
        }
    }

    /**
     * taskId and baseUrl, with the posted body, decide whether two requests count as the same.
     */
    public final int taskId;
    public final String baseUrl;
    /** The body to post; null sends a GET. */
    public final StringEntity entity;
    /** The app id a rewarded video request was made for. */
    public String u_appid;
    public final TaskParser parser;
    public final TaskCallback resultCallBack;
    /**
     * Set only on success, as errorMsg is only on failure, both before the callback runs.
     */
    public T outObject;
    public TaskError errorMsg;

    TaskEntity(String baseUrl, StringEntity entity, int taskId, TaskParser parser, TaskCallback resultCallBack) {
        this.baseUrl = baseUrl;
        this.entity = entity;
        this.taskId = taskId;
        this.parser = parser;
        this.resultCallBack = resultCallBack;
    }
}
