/*
 * Base class for the worker threads. run() marks the task RUNNING and calls doInBackground unless
 * the thread is already interrupted. It then checks the interrupt flag again to choose CANCELLED
 * with onCancelled, or COMPLETE with onComplete. Subclasses record failures in error and
 * errorMessage, which start as NONE and empty.
 */
package com.drasaza.market.util.thread;

public abstract class AsyncTask extends Thread {

    // 状态
    protected TaskStatus    status       = TaskStatus.PENDING;
    // 错误
    protected TaskError     error        = TaskError.NONE;
    // 错误消息
    protected String        errorMessage = "";


    public enum TaskStatus {

        PENDING, RUNNING, COMPLETE, CANCELLED;
    }


    public enum TaskError {

        NONE, NETWORK_NOT_OPEN, SERVER_NO_RESPONSE, SERVER_DATA_EXCEPTION
    }


    @Override
    public void interrupt() {

        super.interrupt();
    }


    @Override
    public void run() {

        status = TaskStatus.RUNNING;
        if (!isInterrupted()) {
            doInBackground();
        }
        if (isInterrupted()) {
            status = TaskStatus.CANCELLED;
            onCancelled();
        } else {
            status = TaskStatus.COMPLETE;
            onComplete();
        }
    }


    protected void onComplete() {}


    protected void onCancelled() {}


    protected abstract void doInBackground();
}
