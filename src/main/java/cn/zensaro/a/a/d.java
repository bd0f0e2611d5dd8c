package cn.zensaro.a.a;

/** The short name some callers give common.task.Continuation, taking an e. */
public interface d<T, R> {
    R then(e<T> task) throws Exception;
}
