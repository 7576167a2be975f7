/*
 * Reports a task's outcome on the looper given at construction: message code 0 calls the request's
 * callback onResult and 1 calls onError. Other codes, or a request with no callback, do nothing.
 */
package com.prilador.sdk.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class TaskHandler extends Handler
{
    final TaskRunnable task;
    TaskHandler(TaskRunnable runnable, Looper looper) {
        super(looper);
        task = runnable;
    }
    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 0:
                if (task.request.resultCallBack != null) {
                    task.request.resultCallBack.onResult(task.request);
                }
                break;

            case 1:
                if (task.request.resultCallBack != null) {
                    task.request.resultCallBack.onError(task.request);
                }
                break;
            default:

                break;
        }
    }
}
