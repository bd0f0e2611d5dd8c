/*
 * Sends a text message to a target id under command 3, extending MessageRequest so that results go
 * to its send-specific handlers with the Message object. buildPacket substitutes default
 * MessageSendingOptions when none were given. If text is present, it adds a text body with
 * notification settings and send flags derived from those options. Replies go to
 * handleSendResponse, and timeouts and failures go to dispatchSendError with fixed codes.
 */
package cn.zensaro.biz.request;

import cn.zensaro.biz.protocol.proto.message.NotificationOptions;
import cn.zensaro.biz.protocol.proto.message.SendFlags;
import cn.zensaro.biz.protocol.proto.message.SendMessage;
import cn.zensaro.biz.protocol.proto.message.TextBody;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.options.MessageSendingOptions;

public final class SendMessageTask extends MessageRequest {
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
							decodedChar ^= 83;
							break;
						case 1:
							decodedChar ^= 126;
							break;
						case 2:
							decodedChar ^= 93;
							break;
						case 3:
							decodedChar ^= 81;
							break;
						case 0:
							decodedChar ^= 107;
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
	long targetId;

	@cn.zensaro.support.google.gson.annotations.Expose
	String text;

	MessageSendingOptions sendOptions;

	private Message message;

	public SendMessageTask(long targetId,
	                       String text,
	                       long requestId,
	                       long uid,
	                       MessageSendingOptions
			                       sendingOptions,
	                       Message msg) {
		// Command 3 is repeated in buildPacket's Packet and must stay in step with this value.
		super(3, uid, requestId);
		this.targetId = targetId;
		this.text = text;
		this.sendOptions = sendingOptions;
		this.message = msg;
	}

	@Override
	final Packet buildPacket(long
			                         requestId, String
			                         sessionId) {
		SendMessage.Builder builder =
				SendMessage.newBuilder()
						.setTargetId(this
								   .targetId);

		// The default is stored in the field rather than a local, so handleResponse later passes
		// this same options object to handleSendResponse.
		if (this.sendOptions == null) {
			this.sendOptions =
					new MessageSendingOptions();
		}

		// With null text, only the target id is sent: no body, no notification settings and no
		// flags.
		if (text != null) {
			NotificationOptions notification =
					NotificationOptions.newBuilder()
							.setCustomNotificationEnabled(this.sendOptions
									   .isCustomNotficationEnabled
											   ())
							.setNotificationText(cn.zensaro
									           .support.google.protobuf.ByteString
									           .copyFromUtf8
											           (this
													            .sendOptions
													            .getNotificationText
															            ()))
							.setNotificationTitle(cn.zensaro
									           .support.google.protobuf.ByteString
									           .copyFromUtf8
											           (this
													            .sendOptions
													            .getNotificationTitle
															            ()))
							.build();
			TextBody textMsg =
					TextBody.newBuilder()
							.setText(cn.zensaro
										.support.google.protobuf.ByteString
										.copyFromUtf8
												(text))
							.setNotification(notification)
							.build();
			// Two flags are negations of the options. For example, isRetainOffline true gives
			// noOffline false, and isShowNotification false gives noNotification true. needReceipt
			// is copied as is.
			SendFlags flags =
					SendFlags.newBuilder()
							.setNoOffline(!this.sendOptions
									     .isRetainOffline())
							.setNoNotification(!this.sendOptions
									      .isShowNotification
											      ())
							.setNeedReceipt(this
									   .sendOptions
									   .isNeedReadReceipt
											   ())
							.build();

			builder.setTextBody(textMsg);
			builder.setFlags(flags);
		}

		Packet packet =
				new Packet(3, 1, requestId,
						              sessionId,
						              builder.build());
		return packet;
	}

	@Override
	public final void onTimeout() {
		// Timeout and failure both report against the stored Message, using 871201 with the static
		// string or 871300 with the failure text.
		dispatchSendError(message, 871201, strings);
	}

	@Override
	public final void handleResponse(Packet
			                                 response) {
		handleSendResponse(response, message, sendOptions);
	}

	@Override
	public final void onFailure(String error) {
		dispatchSendError(message, 871300, error);
	}
}
