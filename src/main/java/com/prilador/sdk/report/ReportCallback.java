/*
 * Relays the outcome of one queued tracking request back to the ReportRule that sent it. A
 * matching result logs the send and calls the rule's listener with the URL as it was before macro
 * substitution, while a matching error is only logged. Results whose taskId differs from the
 * rule's sendTypeId are ignored, and a failed cast to TaskEntity is caught and logged.
 */
package com.prilador.sdk.report;

import com.prilador.sdk.net.TaskEntity;
import com.prilador.sdk.utils.SDKLog;

class ReportCallback implements TaskEntity.TaskCallback {

    final ReportRule rule;
    final String url;

    ReportCallback(ReportRule rule, String url) {
        this.rule = rule;
        this.url = url;
    }

    @Override
    public void onResult(Object o) {
        try {
            TaskEntity taskEntity = (TaskEntity) o;
            if (taskEntity.taskId == rule.sendTypeId) {
                SDKLog.d("Send Track Success " + rule.getSendTyepString(rule.sendTypeId) + ":" + taskEntity.baseUrl);
                if (null != rule.listener) {
                    rule.listener.onSuccess(url);
                }
            }
        } catch (Throwable e) {
            SDKLog.d("Send Track Success But onResult Parser Err :" + e.getMessage());
        }
    }

    @Override
    public void onError(Object o) {
        try {
            TaskEntity taskEntity = (TaskEntity) o;
            if (taskEntity.taskId == rule.sendTypeId) {
                SDKLog.d("Send Track onError :" + rule.getSendTyepString(rule.sendTypeId)
                        + " erromsg--> " + taskEntity.errorMsg);
            }
        } catch (Throwable e) {
            SDKLog.d("Send Track onError But onError Parser Err :" + e.getMessage());
        }

    }
}
