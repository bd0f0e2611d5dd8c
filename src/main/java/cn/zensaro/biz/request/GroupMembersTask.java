/*
 * Sends a group id and a list of member ids as one GroupMembers message under command 130. The
 * server's reply code and message go straight to dispatchError, and no local state is touched.
 * Timeouts and send failures report fixed codes.
 */
package cn.zensaro.biz.request;

import cn.zensaro.biz.protocol.proto.member.GroupMembers;

import java.util.List;

public final class GroupMembersTask
		extends BaseRequest {
	@cn.zensaro.support.google.gson.annotations.Expose
	private long groupId;

	@cn.zensaro.support.google.gson.annotations.Expose
	private List<Long> memberIds;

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
					// The key is chosen by the character's index modulo 5. Default covers
					// remainder 4, and remainders 0 and 3 have different keys here.
					switch (keyPos % 5) {
						default:
							decodedChar ^= 67;
							break;
						case 1:
							decodedChar ^= 74;
							break;
						case 2:
							decodedChar ^= 105;
							break;
						case 3:
							decodedChar ^= 59;
							break;
						case 0:
							decodedChar ^= 114;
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

	public GroupMembersTask(long groupId,
	                        List<Long> memberIds,
	                        long uid,
	                        long requestId) {
		// This constructor takes uid before requestId, the reverse of most sibling tasks, so
		// callers must pass the ids in this order.
		super(130, uid, requestId);
		this.groupId = groupId;
		// The list reference is kept as given, so any change the caller makes before buildPacket
		// runs ends up in the packet.
		this.memberIds = memberIds;
	}

	@Override
	final Packet buildPacket(long uid,
	                         String sessionId) {
		GroupMembers.Builder builder =
				GroupMembers.newBuilder();

		builder.setGroupId(groupId)
				.addAllMemberIds(this.memberIds);
		GroupMembers add =
				builder.build();

		Packet packet =
				new Packet
						(130, 1, uid, sessionId,
								add);
		return packet;
	}

	@Override
	public final void onTimeout() {
		dispatchError(871201, strings);
	}

	@Override
	public final void handleResponse(Packet
			                                 response) {
		// Every reply, including code 0, goes through dispatchError. This is the only path by
		// which this task reports its result.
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
