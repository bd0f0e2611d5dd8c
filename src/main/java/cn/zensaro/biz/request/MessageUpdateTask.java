/*
 * Sends new content for a conversation id and message id under command 85, with the content
 * encoded as UTF-8 bytes. On reply code 0 it passes the three values to
 * AnnouncementCache.updateGroupName; on any other code it logs a warning that includes the code.
 * In both cases the reply's code and message are then forwarded by an ErrorForwarder on the
 * request executor. Timeouts and send failures report fixed codes.
 */
package cn.zensaro.biz.request;

import cn.zensaro.biz.conversation.AnnouncementCache;
import cn.zensaro.biz.protocol.proto.group.MessageUpdate;
import cn.zensaro.log.Logger;
import cn.zensaro.common.task.Task;

import java.util.concurrent.Callable;

public class MessageUpdateTask
		extends BaseRequest {
	/**
	 * Set once in the static block and used as the tag of the warning in handleResponse.
	 */
	private static String logTag;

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
							decodedChar ^= 51;
							break;
						case 1:
							decodedChar ^= 61;
							break;
						case 2:
							decodedChar ^= 30;
							break;
						case 3:
							decodedChar ^= 121;
							break;
						case 0:
							decodedChar ^= 122;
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
		// Assigned after `strings`; both fields are ready before any instance method can run.
		logTag = MessageUpdateTask.class
				         .getSimpleName();
	}

	@cn.zensaro.support.google.gson.annotations.Expose
	long conversationId;

	@cn.zensaro.support.google.gson.annotations.Expose
	long messageId;

	@cn.zensaro.support.google.gson.annotations.Expose
	String content;

	public MessageUpdateTask(long conversationId,
	                         long messageId,
	                         String content,
	                         long requestId,
	                         long uid) {
		// The same command number 85 is repeated in buildPacket's Packet, so both must change
		// together.
		super(85, uid, requestId);
		this.conversationId = conversationId;
		this.messageId = messageId;
		this.content = content;
	}

	@Override
	final Packet buildPacket(long
			                         uid, String
			                         sessionId) {
		MessageUpdate msg =
				MessageUpdate.newBuilder()
						.setConversationId(this
								   .conversationId)
						.setMessageId(this.messageId)
						.setContent(cn.zensaro
								           .support.google.protobuf.ByteString
								           .copyFromUtf8
										           (content))
						.build();
		Packet packet =
				new Packet(85, 1, uid,
						              sessionId,
						              msg);
		return packet;
	}

	@Override
	public final void onTimeout() {
		dispatchError(871201, strings);
	}

	@Override
	public final void handleResponse(Packet response) {
		// The callable runs the cache update or the warning. The continuation that reports to the
		// caller is chained after it and receives the same code and message whichever branch ran.
		Task.call(new Callable() {
			private static final String logPrefix;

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
							// The anonymous class's own prefix uses a separate five-entry key,
							// chosen by index modulo 5.
							switch (keyPos % 5) {
								default:
									decodedChar ^= 102;
									break;
								case 1:
									decodedChar ^= 123;
									break;
								case 2:
									decodedChar ^= 11;
									break;
								case 3:
									decodedChar ^= 21;
									break;
								case 0:
									decodedChar ^= 57;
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
				logPrefix = new String(cs).intern();
			}

			@Override
			public final
			Object call()
					throws Exception {
				// The code is read once here and drives both the cache branch and the log text.
				int code = response.header
						           .getCode();
				if (code == 0) {
					AnnouncementCache.getInstance()
					                 .updateGroupName
							                 (conversationId,
									                 messageId,
									                 content);
				}
				else {
					// The log line is the prefix followed directly by the numeric code. For
					// example, code 5 appends the characters "5".
					Logger
							.warn(logTag, (new StringBuilder
									                  (logPrefix))
							           .append(code)
									           .toString());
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
