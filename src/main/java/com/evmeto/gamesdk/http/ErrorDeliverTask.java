/*
 * A Runnable holding a failed request with its code and message. When posted, it passes them to
 * the owning RequestTask's HttpCallback.onError.
 */
package com.evmeto.gamesdk.http;

/**
 * Hands a request's error to its callback on the main thread.
 */
final class ErrorDeliverTask implements Runnable {

    final RequestTask task;
    final HttpRequest2 request;
    final String code;
    final String msg;

    ErrorDeliverTask(RequestTask task, HttpRequest2 request, String code, String msg) {
        this.task = task;
        this.request = request;
        this.code = code;
        this.msg = msg;
    }

    @Override
    public final void run() {
        // There is no null check here, so the task must have a callback.
        task.callback.onError(request, code, msg);
    }
}
