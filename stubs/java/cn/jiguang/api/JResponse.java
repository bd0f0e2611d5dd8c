/*
 * Stand-in for the push core's (JCore) base of a response that came over its connection: the
 * packet's head and body, and the result code the subclass reads from them
 * (cn.zensaro.biz.dispatch.ImResponse for the IM SDK's).
 */
package cn.jiguang.api;

import java.nio.ByteBuffer;
import java.util.Arrays;

public abstract class JResponse {
    protected final byte[] head;
    protected final ByteBuffer body;
    /** the response's result code, 0 for success */
    public int code;

    protected JResponse(byte[] head, ByteBuffer body) {
        this.head = head;
        this.body = body;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", head=" + Arrays.toString(head)
                + ", body=" + (body == null ? 0 : body.remaining()) + " bytes}";
    }
}
