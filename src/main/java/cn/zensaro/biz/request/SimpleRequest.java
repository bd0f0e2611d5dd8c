/*
 * Sends a single text field as request type 2, UTF-8 encoded and left out of the proto when null.
 * Its timeout, response and failure hooks are empty, so no callback result is dispatched and the
 * pending entry is not removed by this class.
 */
package cn.zensaro.biz.request;

import cn.zensaro.biz.dispatch.proto.user.TextProto;
import cn.zensaro.support.google.gson.annotations.Expose;
import cn.zensaro.support.google.protobuf.ByteString;

public final class SimpleRequest
    extends BaseRequest
{
    @Expose
    String text;

    /**
     * Argument order differs from the super call: requestId comes before uid here.
     */
    public SimpleRequest(String text, long requestId, long uid) {
        super(2, uid, requestId);
        this.text = text;
    }

    final Packet buildPacket(long uid, String sid) {
        TextProto.Builder builder = TextProto.newBuilder();
        if (this.text != null) {
            builder.setText(ByteString.copyFromUtf8(this.text));
        }
        return new Packet(2, 1, uid, sid, builder.build());
    }

    public final void onTimeout()
    {
    }

    public final void handleResponse(Packet response)
    {
    }

    public final void onFailure(String reason)
    {
    }
}
