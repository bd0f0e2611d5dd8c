package cn.zensaro.a.a;

import cn.zensaro.common.task.Continuation;
import cn.zensaro.common.task.Task;

import java.util.concurrent.Callable;

/**
 * The short name some callers give common.task.Task: a(value) = forResult, a(callable) =
 * callInBackground, a(continuation) = continueWith, c() = getResult.
 */
public class e<T> extends Task<T> {

    @SuppressWarnings("unchecked")
    public static <T> e<T> a(Object value) {
        e<T> task = new e<>();
        task.complete((T) value, null);
        return task;
    }

    public static <T> e<T> a(Callable<T> callable) {
        e<T> task = new e<>();
        task.run(callable, backgroundExecutor);
        return task;
    }

    public <R> e<R> a(final d<T, R> continuation) {
        final e<R> next = new e<>();
        continueWith(new Continuation<T, Void>() {
            @Override
            public Void then(Task<T> task) {
                try {
                    next.complete(continuation.then(e.this), null);
                } catch (Exception ex) {
                    next.complete(null, ex);
                }
                return null;
            }
        });
        return next;
    }

    public T c() {
        return getResult();
    }
}
