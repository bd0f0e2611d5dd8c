/* Part of the LitePal stand-in (not served): runs a database task off the main thread and hands its
   result to a listener on the main thread. */
package org.litepal.crud.async;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class AsyncExecutor<R, L> {
    /** One worker, so async tasks run in the order they were issued. */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "litepal-async");
            t.setDaemon(true);
            return t;
        }
    });

    private boolean done;
    private R result;
    private L listener;

    public void submit(final Callable<R> task) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                R r;
                try {
                    r = task.call();
                } catch (Exception e) {
                    Log.e("LitePal", "async task failed", e);
                    r = failed();
                }
                synchronized (AsyncExecutor.this) {
                    done = true;
                    result = r;
                    if (listener != null) {
                        post(listener, r);
                    }
                }
            }
        });
    }

    protected synchronized void setListener(L l) {
        listener = l;
        if (done && l != null) {
            post(l, result);
        }
    }

    private void post(final L l, final R r) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(l, r);
            }
        });
    }

    /** The result handed on when the task threw. */
    protected abstract R failed();

    protected abstract void deliver(L listener, R result);
}
