package cn.zensaro.common.task;

/** Work to do with a task once it is complete; what it returns is the next task's result. */
public interface Continuation<T, R> {
    R then(Task<T> task) throws Exception;
}
