package com.miui.zeus.utils.task;

import com.miui.zeus.log.Logger;

/** A named unit of work; a failure is logged instead of ending the executor's thread. */
public abstract class Task implements Runnable {
    private final String tag;
    private final String name;

    public Task(String tag, String name) {
        this.tag = tag;
        this.name = name;
    }

    protected abstract void execute() throws Exception;

    @Override
    public final void run() {
        try {
            execute();
        } catch (Exception e) {
            Logger.w(tag, name + " failed: " + e);
        }
    }
}
