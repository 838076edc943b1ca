/*
 * A Runnable holding a request and its parsed JSON. When posted, it passes both to the owning
 * RequestTask's HttpCallback.onSuccess.
 */
package com.evmeto.gamesdk.http;

import org.json.JSONObject;

/**
 * Hands a request's JSON result to its callback on the main thread.
 */
final class SuccessDeliverTask implements Runnable {

    final RequestTask task;
    final HttpRequest2 request;
    final JSONObject result;

    SuccessDeliverTask(RequestTask task, HttpRequest2 request, JSONObject result) {
        this.task = task;
        this.request = request;
        this.result = result;
    }

    @Override
    public final void run() {
        // There is no null check here, so the task must have a callback.
        task.callback.onSuccess(request, result);
    }
}
