/*
 * Runs Runnables on a fixed set of worker threads, started when the singleton is built and fed
 * from one shared queue. taskQueue is also the monitor: adders put and notifyAll under it, and
 * workers wait on it while it is empty, then take the head. A task equal to one queued or running
 * is not queued again by addTask, while addTaskFirst moves it to the front.
 */
package com.prilador.sdk.net;

import java.util.concurrent.LinkedBlockingQueue;

public class TaskDispatcher {
    private static final String TAG = "d";

    /**
     * The size passed to the first getInstance call fixes the pool for the process, and later
     * sizes are ignored.
     */
    protected static int defaultPoolSize = 3;
    protected int poolSize = defaultPoolSize;
    protected Worker[] workers;
    private final LinkedBlockingQueue<Runnable> taskQueue;

    private static TaskDispatcher instance;

    private TaskDispatcher(int poolSize) {

        if (poolSize != 0)
            this.poolSize = poolSize;
        taskQueue = new LinkedBlockingQueue<Runnable>();

        if (workers == null)
            startWorkers();

    }

    public static synchronized TaskDispatcher getInstance(){
        // Passing 0 keeps the default of 3 workers.
        return getInstance(0);
    }

    public static synchronized TaskDispatcher getInstance(int poolSize) {
        if (instance == null) {
            instance = new TaskDispatcher(poolSize);
        }
        return instance;
    }

    protected void startWorkers() {
        workers = new Worker[poolSize];
        for (int threadID = 0; threadID < poolSize; ++threadID) {
            workers[threadID] = new Worker();
            workers[threadID].start();
        }
    }

    /**
     * Stops at the first worker whose current task equals the given one; a null task is never
     * reported as running.
     */
    public boolean isInRunning(Runnable task){
        boolean isInRunning = false;

        for (int threadID = 0; threadID < poolSize; ++threadID) {
            isInRunning |= workers[threadID].isInRunning(task);
            if(isInRunning){
                break;
            }
        }

        return isInRunning;
    }

    protected void addTask(Runnable r) {

        synchronized (taskQueue) {
            try {
                // The checks and the put share the queue monitor, so no worker can take a task
                // between the duplicate check and the insert.
                boolean contains = taskQueue.contains(r);
                boolean isInRunning = isInRunning(r);
                if(!contains && !isInRunning) {
                    taskQueue.put(r);
                    taskQueue.notifyAll();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }
    protected void addTaskFirst(Runnable r) {
        synchronized (taskQueue) {
            try {
                boolean contains = taskQueue.contains(r);
                boolean isInRunning = isInRunning(r);

                // A running task is left alone; otherwise any queued copy is removed so it appears
                // once, at the head.
                if(!isInRunning) {
                    if(contains) {
                        taskQueue.remove(r);
                    }

                    // The queue has no insert at the front, so the rest is drained aside, the task
                    // put first and the rest appended; a queue [A, B] with C becomes [C, A, B].
                    LinkedBlockingQueue<Runnable> tempQueue = new LinkedBlockingQueue<Runnable>();
                    taskQueue.drainTo(tempQueue);
                    taskQueue.put(r);
                    taskQueue.addAll(tempQueue);

                    taskQueue.notifyAll();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    class Worker extends Thread {
        private boolean mIsCancel = false;
        Runnable currentRunnable = null;


        public boolean isCancel() {
            return mIsCancel;
        }

        public void setCancel(boolean isCancel) {
            this.mIsCancel = isCancel;
        }

        public boolean isInRunning(Runnable task){
            if(task == null){
                return false;
            }
            synchronized (taskQueue) {
                return task.equals(currentRunnable);
            }
        }

        @Override
        public void run() {
            while (!mIsCancel) {

                synchronized (taskQueue){
                    while (taskQueue.isEmpty()) {
                        try {
                            // Interrupts are ignored and emptiness is checked again, so a worker
                            // leaves this loop only with a task waiting.
                            taskQueue.wait();
                        } catch (InterruptedException e) {

                        }

                    }

                    try {
                        currentRunnable = taskQueue.take();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    if (currentRunnable != null)
                        currentRunnable.run();
                } catch (java.lang.RuntimeException e) {

                }
                // Cleared so isInRunning stops matching this task once it has run.
                currentRunnable = null;
            }
        }

    }

}
