/*
 * Sends an id, a content type and UTF-8 content as a CustomPayload under command 57. buildPacket
 * returns null instead of a packet once the serialized packet grows beyond 7168 bytes. Replies of
 * any code, including 0, go straight to dispatchError, and timeouts and failures report fixed
 * codes.
 */
package cn.zensaro.biz.request;

import cn.zensaro.biz.protocol.proto.message.CustomPayload;

public final class PayloadSizeTask extends BaseRequest {
	private static final String strings;

	// Decodes the XOR-masked string constant.
	static {
		char[] cs = "".toCharArray();
		int length = cs.length;
		int pos = 0;
		boolean decode = length <= 1;
		for (; ; ) {
			if (decode) {
				int keyPos = pos;
				for (; ; ) {
					char c = cs[pos];
					char decodedChar = c;
					// The key is chosen by the character's index modulo 5, with default handling
					// remainder 4.
					switch (keyPos % 5) {
						default:
							decodedChar ^= 65;
							break;
						case 1:
							decodedChar ^= 81;
							break;
						case 2:
							decodedChar ^= 126;
							break;
						case 3:
							decodedChar ^= 39;
							break;
						case 0:
							decodedChar ^= 89;
							break;
					}
					cs[pos] = decodedChar;
					keyPos++;
					if (length != 0)
						break;
					pos = length;
				}
				pos = keyPos;
				decode = false;
			}
			else if (length > pos)
				decode = true;
			else
				break;
		}
		strings = new String(cs).intern();
	}

	@cn.zensaro.support.google.gson.annotations.Expose
	long id;

	@cn.zensaro.support.google.gson.annotations.Expose
	int contentType;

	@cn.zensaro.support.google.gson.annotations.Expose
	String content;

	public PayloadSizeTask(long id,
	                       int contentType,
	                       String content,
	                       long requestId,
	                       long uid) {
		// The command number 57 appears again in buildPacket and must stay in step with it.
		super(57, uid, requestId);
		this.id = id;
		this.contentType = contentType;
		this.content = content;
	}

	@Override
	final Packet buildPacket(long uid,
	                         String sessionId) {
		CustomPayload.Builder builder =
				CustomPayload.newBuilder();
		builder.setId(this.id);
		builder.setContentType(this.contentType);
		builder.setContent(cn.zensaro
				          .support.google.protobuf.ByteString
				          .copyFromUtf8(content));

		Packet packet =
				new Packet
						(57, 1, uid, sessionId,
								builder
										.build());

		// Packets larger than 7168 bytes are not sent.
		if (packet.toProto()
		          .toByteArray().length
				    > 7168) {
			// Returning null leaves it to the caller of buildPacket to handle an oversized
			// payload.
			packet = null;
		}

		return packet;
	}

	@Override
	public final void onTimeout() {
		dispatchError(871201, strings);
	}

	@Override
	public final void handleResponse(Packet
			                                 response) {
		// The server code and message are passed unchanged, so code 0 reaches the caller by the
		// same route as an error.
		dispatchError(response.header
				              .getCode(), response.header
				              .getMessage()
				              .toStringUtf8());
	}

	@Override
	public final void onFailure(String error) {
		dispatchError(871300, error);
	}
}
