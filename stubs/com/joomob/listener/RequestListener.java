/*
 * Stand-in for the joomob ad library's RequestListener (outside code): only the member the
 * bundle's ReportRule calls. It is told each tracker URL that was sent.
 */
package com.joomob.listener;

public interface RequestListener {
    void onSuccess(String url);
}
