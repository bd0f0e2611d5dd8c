package cn.zensaro.biz.request;

import cn.zensaro.biz.dispatch.proto.HeadProtos;
import cn.zensaro.biz.dispatch.protocol.Protocol;
import cn.zensaro.support.google.protobuf.ByteString;
import cn.zensaro.support.google.protobuf.MessageLite;

/** A request's frame (head + protobuf body) as sent, and the reply frame handed back to the request. */
public final class Packet extends Protocol {

    /** Command 1000 carries raw bytes for the RTC layer. */
    static final int RAW_COMMAND = 1000;

    /** The head: command, version, user and session; in a reply also the status code and message. */
    public final HeadProtos.ProtocolHead header;

    public Packet(int command, int version, long uid, String sid, MessageLite body) {
        // Ordinary requests never ask for an ack; only raw frames can.
        this(head(command, version, uid, sid, false), body);
    }

    public Packet(long uid, String sid, boolean needsAck, ByteString data) {
        // Raw frames always go as command 1000, version 1.
        this(head(RAW_COMMAND, 1, uid, sid, needsAck), data);
    }

    /** The reply received for a request. */
    public Packet(Protocol reply) {
        // The reply's head becomes header, so its code and message are read from there.
        this(reply.getHead(), reply.getBody());
    }

    private Packet(HeadProtos.ProtocolHead header, Object body) {
        super(header, body);
        this.header = header;
    }

    private static HeadProtos.ProtocolHead head(int command, int version, long uid, String sid, boolean needsAck) {
        return HeadProtos.ProtocolHead.newBuilder().setCommand(command).setVersion(version).setUid(uid)
                .setSid(sid == null ? "" : sid).setNeedAck(needsAck).build();
    }

    /** The frame as it goes on the wire. */
    public HeadProtos.Frame toProto() {
        Object body = getBody();
        // The body is a protobuf message, raw bytes or null (an empty body). Any other type throws
        // ClassCastException.
        ByteString bytes = body instanceof MessageLite ? ((MessageLite) body).toByteString()
                : body == null ? ByteString.EMPTY : (ByteString) body;
        return HeadProtos.Frame.newBuilder().setHead(header).setBody(bytes).build();
    }
}
