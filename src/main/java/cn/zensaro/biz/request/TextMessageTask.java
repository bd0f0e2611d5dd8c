/*
 * Publishes a group announcement text under command 86. On reply code 0 it builds a
 * GroupAnnouncementInfo from the sent group id and text plus the returned announcement id and
 * creation time, and saves it in AnnouncementCache. When useConversation is set, it also posts a
 * text message into the group conversation, carrying the announcement as a JSON extra. When that
 * message is sent, the caller's result is dispatched from its send-complete callback; otherwise it
 * is dispatched at once. The JSON keys, the extra key and the timeout text all come from the
 * static block at the end of the class.
 */
package cn.zensaro.biz.request;

import cn.zensaro.biz.conversation.AnnouncementCache;
import cn.zensaro.biz.conversation.ConversationManager;
import cn.zensaro.biz.conversation2.GroupAnnouncementInfo;
import cn.zensaro.biz.protocol.proto.group.PublishAnnouncement;
import cn.zensaro.broadcast.JsonUtil;
import cn.zensaro.common.task.Task;
import cn.zensaro.support.google.gson.JsonObject;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

import java.util.concurrent.Callable;

public class TextMessageTask extends BaseRequest {
	private static final String logTag = TextMessageTask.class.getSimpleName();
	@cn.zensaro.support.google.gson.annotations.Expose
	long conversationId;

	@cn.zensaro.support.google.gson.annotations.Expose
	String text;

	/**
	 * When true, a successful publish also posts a text message into the group's conversation.
	 */
	boolean useConversation;

	public TextMessageTask(long conversationid, String text,
	                       boolean useConversation, long requestId,
	                       long uid) {
		super(86, uid, requestId);
		this.conversationId = conversationid;
		this.text = text;
		this.useConversation = useConversation;
	}

	@Override
	final Packet buildPacket(long
			                         uid, String
			                         sessionId) {
		PublishAnnouncement.Builder builder = PublishAnnouncement.newBuilder();

		builder.setGroupId(this.conversationId);
		// With null text, the announcement is sent carrying only the group id.
		if (text != null) {
			builder.setText(cn.zensaro.support.google.protobuf.ByteString
					                .copyFromUtf8(text));
		}

		return new Packet(86, 1, uid,
				                  sessionId,
				                  builder.build());
	}

	@Override
	public final void onTimeout() {
		// Index 5 is the last of the six strings built in the static block, used here as the
		// timeout message.
		dispatchError(871201, strings[5]);
	}

	@Override
	public final void handleResponse(Packet response) {
		// Unlike the sibling tasks, no continuation is chained here; every outcome is dispatched
		// from inside the callable.
		Task.call(new Callable() {
			@Override
			public final Object
			call() throws Exception {
				int code = response.header
						           .getCode();
				String desc =
						response.header
								.getMessage()
								.toStringUtf8();

				if (code == 0) {
					// Both the announcement id and the creation time are read from the reply body,
					// which must be a PublishAnnouncement on success.
					int announceId =
							((PublishAnnouncement)
									 response.getBody())
									.getAnnounceId();
					long ctime = ((PublishAnnouncement) response
							.getBody()).getCtime();
					GroupAnnouncementInfo
							info =
							new
									GroupAnnouncementInfo(
									conversationId,
									announceId,
									text,
									uid,
									ctime
							);
					AnnouncementCache.getInstance()
					                 .saveGroup
							                 (info);
					if (useConversation) {
						// An existing conversation is looked up first, with getGroupConversation
						// as a fallback. If both give null, no message is posted and the result is
						// dispatched below.
						Conversation conversation =
								ConversationManager
										.getInstance()
										.getGroupConversationById(conversationId);
						if
								(conversation == null) {
							conversation =
									ConversationManager
											.getInstance()
											.getGroupConversation(conversationId);
						}
						if
								(conversation != null) {
							final TextContent
									content =
									new TextContent
											(text);
							final JsonObject
									obj =
									new
											JsonObject();
							// Indexes 0 to 4 of the string table are the JSON keys, one for each
							// announcement field taken from info.
							obj.addProperty
									(strings[4],
											info.getAnnounceID());
							obj.addProperty
									(strings[3],
											info.getText());
							obj.addProperty
									(strings[1],
											info.getPublisherId());
							obj.addProperty
									(strings[2],
											info.getCtime());
							obj.addProperty
									(strings[0],
											info.getGroupID());
							// The JSON text is attached under extraKey, so receivers read the
							// announcement from that extra.
							content.setStringExtra
									(extraKey,
											JsonUtil
													.toJson
															(obj));
							Message msg =
									conversation
											.createSendMessage
													(content);
							if
									(msg != null) {
								// The callback ignores the message's own send result and reports
								// the announcement's code, description and info. A failed message
								// send therefore does not change what the caller receives.
								msg.setOnSendCompleteCallback
										(new BasicCallback() {
											@Override
											public void gotResult(int responseCode, String responseMessage) {
												dispatchError(code, desc, info);
											}
										});
								JMessageClient
										.sendMessage
												(msg);
								// Returning here skips the dispatch below; without it, the caller
								// would get the result twice, once now and once from the send
								// callback.
								return null;
							}
						}
					}
					// Reached when useConversation is false, no conversation is found, or
					// createSendMessage gives null.
					dispatchError(code, desc, info);
				}
				else {
					// Non-zero codes report only the code and description, with no announcement
					// info.
					dispatchError(code, desc);
				}
				return null;
			}
		});

	}

	@Override
	public final void onFailure(String error) {
		dispatchError(871300, error);
	}

	/**
	 * Package-visible table of six strings: indexes 0 to 4 are the JSON keys, and index 5 is the
	 * timeout message.
	 */
	static final String[] strings;
	private static final String extraKey;

	// Decodes the XOR-masked string constants.
	static {
		// One loop decodes six strings in turn. stage starts at -1, so the default branch stores
		// index 0; each later stage stores the next index. Stage 4 stores index 5, publishes the
		// array and leaves the outer loop.
		String string = "";
		String[] decoded = new String[6];
		int stage = -1;
		int index = 0;
		outer:
		for (; ; ) {
			char[] cs = string.toCharArray();
			int length = cs.length;
			int pos = 0;
			boolean decode = length <= 1;
			for (; ; ) {
				if (decode) {
					int keyPos = pos;
					for (; ; ) {
						char c = cs[pos];
						char decodedChar = c;
						// The key is chosen by the character's index modulo 5, with default
						// handling remainder 4.
						switch (keyPos % 5) {
							default:
								decodedChar ^= 25;
								break;
							case 1:
								decodedChar ^= 74;
								break;
							case 2:
								decodedChar ^= 8;
								break;
							case 3:
								decodedChar ^= 25;
								break;
							case 0:
								decodedChar ^= 106;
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
			string = new String(cs).intern();
			switch (stage) {
				default:
					decoded[index] = string;
					string = "";
					stage = 0;
					index = 1;
					break;
				case 0:
					decoded[index] = string;
					string = "";
					stage = 1;
					index = 2;
					break;
				case 1:
					decoded[index] = string;
					string = "";
					stage = 2;
					index = 3;
					break;
				case 2:
					decoded[index] = string;
					string = "";
					stage = 3;
					index = 4;
					break;
				case 3:
					decoded[index] = string;
					index = 5;
					string = "";
					stage = 4;
					break;
				case 4:
					decoded[index] = string;
					// The array is published only after all six entries are filled, so no reader
					// sees it partly filled.
					strings = decoded;
					break outer;
			}
		}

		// A second loop with its own five-entry key builds extraKey, the name under which
		// handleResponse attaches the JSON extra.
		char[] keyChars = "".toCharArray();
		int keyLength = keyChars.length;
		int keyIndex = 0;
		boolean decodeKey = keyLength <= 1;
		for (; ; ) {
			if (decodeKey) {
				int keyPos = keyIndex;
				for (; ; ) {
					char c = keyChars[keyIndex];
					char decodedChar = c;
					switch (keyPos % 5) {
						default:
							decodedChar ^= 23;
							break;
						case 1:
							decodedChar ^= 112;
							break;
						case 2:
							decodedChar ^= 64;
							break;
						case 3:
							decodedChar ^= 127;
							break;
						case 0:
							decodedChar ^= 109;
							break;
					}
					keyChars[keyIndex] = decodedChar;
					keyPos++;
					if (keyLength != 0)
						break;
					keyIndex = keyLength;
				}
				keyIndex = keyPos;
				decodeKey = false;
			}
			else if (keyLength > keyIndex)
				decodeKey = true;
			else
				break;
		}
		extraKey = new String(keyChars).intern();
	}
}
