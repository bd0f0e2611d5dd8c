/*
 * Wraps caller-supplied raw bytes in a packet marked with Packet.RAW_COMMAND and an
 * acknowledgement flag; no protobuf message is built here. The reply body, taken as a ByteString,
 * is passed with the reply code and message to the request's callback through CallbackUtils. After
 * that, the task removes its own request id from TaskDispatcher.pendingTasks.
 */
package cn.zensaro.biz.request;

import cn.zensaro.biz.dispatch.TaskDispatcher;
import cn.zensaro.biz.util.CallbackUtils;
import cn.zensaro.support.google.protobuf.ByteString;

public final class PayloadTask extends BaseRequest {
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
							decodedChar ^= 71;
							break;
						case 1:
							decodedChar ^= 52;
							break;
						case 2:
							decodedChar ^= 103;
							break;
						case 3:
							decodedChar ^= 97;
							break;
						case 0:
							decodedChar ^= 75;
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

	/**
	 * The shown constructor always overwrites this initial true with its needsAck argument.
	 */
	private boolean needsAck = true;

	public PayloadTask(long uid,
	                   long requestId,
	                   boolean needsAck,
	                   ByteString data) {
		super(Packet.RAW_COMMAND, uid, requestId);
		this.payload = data;
		this.needsAck = needsAck;
	}

	@Override
	final Packet buildPacket(long
			                         requestId, String
			                         sessionId) {
		// Uses the four-argument Packet constructor, so no command or version number is passed,
		// and the stored bytes go in unchanged.
		return new Packet(requestId,
				                  sessionId,
				                  needsAck,
				                  this.payload);
	}

	@Override
	public final void onTimeout() {
		dispatchError(871201, strings);
	}

	@Override
	public final void handleResponse(Packet response) {
		// The reply body is cast to ByteString, so a raw reply must carry its body in that form or
		// the cast throws.
		ByteString payload =
				(ByteString)response.getBody();

		CallbackUtils.dispatchResult(callback,
				              response.header
						              .getCode(),
				              response.header
						              .getMessage()
						              .toStringUtf8(),
				              payload);
		// The id is boxed to Long so the removal matches Long keys. In this file, only the reply
		// path removes the entry; onTimeout and onFailure do not.
		TaskDispatcher.pendingTasks
				.remove(
						Long.valueOf
								(requestId));
	}

	@Override
	public final void onFailure(String error) {
		dispatchError(871300, error);
	}

	private ByteString payload;
}
