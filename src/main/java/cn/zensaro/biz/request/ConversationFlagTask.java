/*
 * Sends a conversation's status value and enabled flag, and on a successful reply records the same
 * values in AnnouncementCache together with a sync sequence taken from the reply. The constructor
 * fixes command 88 for the base request. buildPacket wraps the three fields in a ConversationFlag
 * message inside a command-88 packet. handleResponse runs the cache update as a Task, then hands
 * the reply code and message to an ErrorForwarder on the request executor. Timeouts and transport
 * failures report fixed codes through dispatchError.
 */
package cn.zensaro.biz.request;

import cn.zensaro.biz.conversation.AnnouncementCache;
import cn.zensaro.biz.protocol.proto.group.ConversationFlag;
import cn.zensaro.common.task.Task;

import java.util.concurrent.Callable;

public class ConversationFlagTask extends BaseRequest {
	private static final String logTag;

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
					// The mask key is picked by the character's index modulo 5. The default branch
					// covers remainder 4, and remainders 3 and 0 use the same key.
					switch (keyPos % 5) {
						default:
							decodedChar ^= 70;
							break;
						case 1:
							decodedChar ^= 24;
							break;
						case 2:
							decodedChar ^= 13;
							break;
						case 3:
							decodedChar ^= 115;
							break;
						case 0:
							decodedChar ^= 115;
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
		// `strings` is declared at the end of the class but assigned here, which Java allows for a
		// static final field set in a static initializer.
		strings = new String(cs).intern();
		logTag = (ConversationFlagTask.class)
				         .getSimpleName();
	}

	@cn.zensaro.support.google.gson.annotations.Expose
	private int status;

	@cn.zensaro.support.google.gson.annotations.Expose
	private boolean enabled;

	@cn.zensaro.support.google.gson.annotations.Expose
	private long conversationId;

	public ConversationFlagTask(long conversationId,
	                            int status,
	                            boolean enabled,
	                            long requestId,
	                            long uid) {
		// The command number given to BaseRequest must match the one buildPacket puts in the
		// packet, so both 88s change together.
		super(88, uid, requestId);
		this.conversationId = conversationId;
		this.status = status;
		this.enabled = enabled;
	}

	@Override
	final Packet buildPacket(long
			                         uid, String
			                         sessionId) {
		ConversationFlag.Builder builder =
				ConversationFlag.newBuilder();

		builder.setConversationId(conversationId)
				.setStatus(status)
				.setEnabled(enabled);

		Packet packet =
				new Packet
						(88, 1, uid, sessionId,
								builder.build());
		return packet;
	}

	@Override
	public final void onTimeout() {
		// A timeout uses code 871201 with the string built in the static block, while onFailure
		// uses 871300 with the failure text it receives.
		dispatchError(871201, strings);
	}

	@Override
	public final void handleResponse(Packet response) {
		// The callable does only the local cache step. The continuation is built with the reply's
		// code and message and runs on getExecutor() after the callable, so the caller's result is
		// reported after the cache update for every reply code.
		Task.call(new Callable() {
			@Override
			public final
			Object call()
					throws Exception {
				if (response.header.getCode() == 0) {
					// The sync sequence is read from the reply body only when enabling. Disabling
					// stores 0, and in that case the body is never cast.
					long syncSeq =
							enabled
							? ((ConversationFlag)
									   response
											   .getBody())
									  .getSyncSeq() : 0L;
					AnnouncementCache.getInstance()
					                 .updateGroupSettings
							                 (conversationId,
									                 status,
									                 enabled,
									                 syncSeq);
				}
				return null;
			}
		}).continueWith(new BaseRequest.ErrorForwarder
				      (this,
						      response.header
								      .getCode(),
						      response.header
								      .getMessage()
								      .toStringUtf8()),
				      getExecutor());
	}

	@Override
	public final void onFailure(String error) {
		dispatchError(871300, error);
	}

	private static final String strings;
}
