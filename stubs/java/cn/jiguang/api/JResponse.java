package cn.jiguang.api;

import java.nio.ByteBuffer;

/** Stand-in for JCore's received packet: the raw head and body as they came off the channel, and a status code. */
public abstract class JResponse {

    /** 0 when the packet was read, else an error code. */
    public int code;
    protected final byte[] head;
    protected final ByteBuffer body;

    protected JResponse(byte[] head, ByteBuffer body) {
        this.head = head;
        this.body = body;
    }
}
