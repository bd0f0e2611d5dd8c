/*
 * Turns a received packet into a request id, a decoded Protocol and a code. The constructor reads
 * the id from the head and decodes the body. decode parses the outer frame and looks up the head's
 * command in BODIES. It then builds a Protocol from the head and either the parsed body message or
 * the raw body bytes. code is derived only from whether this decoding produced a Protocol.
 */
package cn.zensaro.biz.dispatch;

import cn.jiguang.api.JResponse;
import cn.zensaro.biz.dispatch.proto.ChatRoomProtos;
import cn.zensaro.biz.dispatch.proto.ConversationProtos;
import cn.zensaro.biz.dispatch.proto.HeadProtos;
import cn.zensaro.biz.dispatch.proto.MessageProtos;
import cn.zensaro.biz.dispatch.proto.SyncProto;
import cn.zensaro.biz.dispatch.proto.chatroom.ExitChatRoomProto;
import cn.zensaro.biz.dispatch.proto.packet.MessagePacket;
import cn.zensaro.biz.dispatch.proto.user.TextProto;
import cn.zensaro.biz.dispatch.proto.user.UserInfoProto;
import cn.zensaro.biz.dispatch.protocol.Protocol;
import cn.zensaro.biz.im.dispatch.ImMessageProto;
import cn.zensaro.biz.protocol.proto.group.ConversationFlag;
import cn.zensaro.biz.protocol.proto.group.MessageUpdate;
import cn.zensaro.biz.protocol.proto.group.PublishAnnouncement;
import cn.zensaro.biz.protocol.proto.member.GroupMembers;
import cn.zensaro.biz.protocol.proto.message.CustomPayload;
import cn.zensaro.biz.protocol.proto.message.SendMessage;
import cn.zensaro.biz.protocol.proto.report.SdkVersionReport;
import cn.zensaro.support.google.protobuf.ByteString;
import cn.zensaro.support.google.protobuf.InvalidProtocolBufferException;
import cn.zensaro.support.google.protobuf.Parser;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * A packet received on the IM channel (JCore protocol type 100). The head holds the request id (8 bytes, big
 * endian); the body is a {@link HeadProtos.Frame} whose body is decoded by command. {@link #code} is 0 when the
 * frame was decoded, -1 when it was not.
 */
public final class ImResponse extends JResponse {

    /** The message each command's body holds; commands not listed keep their body as raw bytes. */
    private static final Map<Integer, Parser<?>> BODIES = new HashMap<>();

    static {
        // Filled once here and only read afterwards, keyed by the head's command number. Commands
        // 13, 60 and 63 share the same parser.
        BODIES.put(1, UserInfoProto.parser());
        BODIES.put(2, TextProto.parser());
        BODIES.put(3, SendMessage.parser());
        BODIES.put(13, ImMessageProto.GroupEventParams.parser());
        BODIES.put(14, MessageProtos.MessageList.parser());
        BODIES.put(23, SdkVersionReport.parser());
        BODIES.put(40, SyncProto.SyncResult.parser());
        BODIES.put(46, ExitChatRoomProto.parser());
        BODIES.put(48, MessagePacket.parser());
        BODIES.put(54, ChatRoomProtos.ChatRoomEvent.parser());
        BODIES.put(57, CustomPayload.parser());
        BODIES.put(58, MessageProtos.CommandNotification.parser());
        BODIES.put(60, ImMessageProto.GroupEventParams.parser());
        BODIES.put(63, ImMessageProto.GroupEventParams.parser());
        BODIES.put(68, ConversationProtos.ConversationUpdate.parser());
        BODIES.put(85, MessageUpdate.parser());
        BODIES.put(86, PublishAnnouncement.parser());
        BODIES.put(88, ConversationFlag.parser());
        BODIES.put(130, GroupMembers.parser());
    }

    /**
     * 0 when the head is shorter than 8 bytes.
     */
    private final long rid;
    private final Protocol protocol;

    public ImResponse(byte[] head, ByteBuffer body) {
        super(head, body);
        // ByteBuffer.wrap is big-endian by default, so the first 8 head bytes form the id. For
        // example, seven zero bytes followed by 1 give 1. Any bytes after the eighth are ignored.
        this.rid = head.length >= 8 ? ByteBuffer.wrap(head).getLong() : 0L;
        // duplicate shares the content but has its own position and limit, so parsing does not
        // move the position of the buffer given to super.
        this.protocol = decode(body.duplicate());
        // Assigned after decoding, so it reflects only whether the frame parsed.
        this.code = protocol == null ? -1 : 0;
    }

    private static Protocol decode(ByteBuffer body) {
        try {
            HeadProtos.Frame frame = HeadProtos.Frame.parseFrom(body);
            // A command with no registered parser gives null, and the body is then kept as the
            // frame's raw bytes.
            Parser<?> parser = BODIES.get(frame.getHead().getCommand());
            // A failing body parse also throws InvalidProtocolBufferException, so the whole
            // response becomes undecoded, not just its body.
            Object message = parser == null ? frame.getBody() : parser.parseFrom(frame.getBody());
            return new Protocol(frame.getHead(), message);
        } catch (InvalidProtocolBufferException e) {
            return null;
        }
    }

    public long getRid() {
        return rid;
    }

    /** The decoded frame, or null when the body could not be decoded. */
    public Protocol getProtocol() {
        return protocol;
    }

    @Override
    public String toString() {
        return "ImResponse[rid=" + rid + ", code=" + code + ", " + protocol + "]";
    }
}
