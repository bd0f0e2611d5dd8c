package cn.zensaro.biz.dispatch.protocol;

import cn.zensaro.biz.dispatch.proto.HeadProtos;

/** One IM protocol frame: its head (command, user, status) and its decoded body (a protobuf message or raw bytes). */
public class Protocol {

    private final HeadProtos.ProtocolHead head;
    private final Object body;

    /**
     * body is a parsed message for the commands in ImResponse's table and a ByteString otherwise;
     * callers cast it by command.
     */
    public Protocol(HeadProtos.ProtocolHead head, Object body) {
        this.head = head;
        this.body = body;
    }

    public final HeadProtos.ProtocolHead getHead() {
        return head;
    }

    /**
     * head must be non-null, since this method and toString dereference it.
     */
    public final int getCommand() {
        return head.getCommand();
    }

    /** The command's message, or the raw ByteString for commands without one (1000). */
    public final Object getBody() {
        return body;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[command=" + head.getCommand() + ", uid=" + head.getUid()
                + ", code=" + head.getCode() + "]";
    }
}
