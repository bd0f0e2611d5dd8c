package cn.zensaro.common.task;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A Bolts-style task: a result or an error, there now or later, with continuations that run on
 * executors once it is there.
 */
public class Task<T> {
    /** Pool for background work; a ThreadPoolExecutor so that a reset can drop its queue. */
    public static final ThreadPoolExecutor backgroundExecutor = newPool("im-task", 4);
    /** Runs on the main thread. */
    public static final Executor uiExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };
    /** Where work goes when no thread is asked for. */
    public static final Executor defaultExecutor = backgroundExecutor;
    private static final Executor immediate = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    private final Object lock = new Object();
    private boolean completed;
    private T result;
    private Exception error;
    private List<Runnable> continuations = new ArrayList<>();

    protected Task() {
    }

    /** A thread pool of daemon threads named after the given prefix. */
    public static ThreadPoolExecutor newPool(final String name, int threads) {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, 1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable runnable) {
                        Thread thread = new Thread(runnable, name);
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    public static <T> Task<T> forResult(T value) {
        Task<T> task = new Task<>();
        task.complete(value, null);
        return task;
    }

    public static <T> Task<T> forError(Exception e) {
        Task<T> task = new Task<>();
        task.complete(null, e);
        return task;
    }

    /** Runs the callable on the current thread. */
    public static <T> Task<T> call(Callable<T> callable) {
        return call(callable, immediate);
    }

    public static <T> Task<T> callInBackground(Callable<T> callable) {
        return call(callable, backgroundExecutor);
    }

    public static <T> Task<T> execute(Callable<T> callable, Executor executor) {
        return call(callable, executor);
    }

    public static <T> Task<T> call(Callable<T> callable, Executor executor) {
        Task<T> task = new Task<>();
        task.run(callable, executor);
        return task;
    }

    /** Completes this task with what the callable gives, running it on the executor. */
    protected final void run(final Callable<T> callable, Executor executor) {
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        complete(callable.call(), null);
                    } catch (Exception e) {
                        complete(null, e);
                    }
                }
            });
        } catch (RuntimeException e) {
            complete(null, e);
        }
    }

    protected final void complete(T value, Exception e) {
        List<Runnable> toRun;
        synchronized (lock) {
            if (completed) {
                throw new IllegalStateException("task already completed");
            }
            completed = true;
            result = value;
            error = e;
            toRun = continuations;
            continuations = null;
            lock.notifyAll();
        }
        for (Runnable r : toRun) {
            r.run();
        }
    }

    public boolean isCompleted() {
        synchronized (lock) {
            return completed;
        }
    }

    public boolean isFaulted() {
        synchronized (lock) {
            return error != null;
        }
    }

    public T getResult() {
        synchronized (lock) {
            return result;
        }
    }

    public Exception getError() {
        synchronized (lock) {
            return error;
        }
    }

    public void waitForCompletion() throws InterruptedException {
        synchronized (lock) {
            while (!completed) {
                lock.wait();
            }
        }
    }

    public <R> Task<R> continueWith(Continuation<T, R> continuation) {
        return continueWith(continuation, immediate);
    }

    public <R> Task<R> continueWith(final Continuation<T, R> continuation, final Executor executor) {
        final Task<R> next = new Task<>();
        whenDone(new Runnable() {
            @Override
            public void run() {
                next.run(new Callable<R>() {
                    @Override
                    public R call() throws Exception {
                        return continuation.then(Task.this);
                    }
                }, executor);
            }
        });
        return next;
    }

    public <R> Task<R> continueWithTask(Continuation<T, Task<R>> continuation) {
        return continueWithTask(continuation, immediate);
    }

    /** Like continueWith, for a continuation that returns a task: the result is that task's. */
    public <R> Task<R> continueWithTask(Continuation<T, Task<R>> continuation, Executor executor) {
        final Task<R> next = new Task<>();
        final Task<Task<R>> outer = continueWith(continuation, executor);
        outer.whenDone(new Runnable() {
            @Override
            public void run() {
                final Task<R> inner = outer.getResult();
                if (inner == null) {
                    next.complete(null, outer.getError());
                    return;
                }
                inner.whenDone(new Runnable() {
                    @Override
                    public void run() {
                        next.complete(inner.getResult(), inner.getError());
                    }
                });
            }
        });
        return next;
    }

    /**
     * Runs the continuation (which returns a task) only if this task succeeded; an error is
     * handed on without running it.
     */
    public <R> Task<R> onSuccess(final Continuation<T, Task<R>> continuation) {
        return continueWithTask(new Continuation<T, Task<R>>() {
            @Override
            public Task<R> then(Task<T> task) throws Exception {
                return task.isFaulted() ? Task.<R>forError(task.getError()) : continuation.then(task);
            }
        });
    }

    private void whenDone(Runnable r) {
        synchronized (lock) {
            if (!completed) {
                continuations.add(r);
                return;
            }
        }
        r.run();
    }
}
