/*
 * Stand-in for Google Play services' PendingResult (Play services are not on these machines): the
 * work starts at once on a background thread, and its result reaches the callback on the main
 * thread, as Play services delivers it.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class PendingResult<R extends Result> {
    static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "gms-stand-in");
            t.setDaemon(true);
            return t;
        }
    });
    private R result;
    private ResultCallback<? super R> callback;

    public PendingResult(final Callable<R> work) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    deliver(work.call());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    synchronized void deliver(R r) {
        result = r;
        post();
    }

    public synchronized void setResultCallback(ResultCallback<? super R> resultCallback) {
        callback = resultCallback;
        post();
    }

    private void post() {
        if (result == null || callback == null) {
            return;
        }
        final R r = result;
        final ResultCallback<? super R> c = callback;
        callback = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                c.onResult(r);
            }
        });
    }
}
