/*
 * Reports an SDK version string under command 23. On reply code 0 it stores
 * JMessageClient.getSdkVersionString() in BizSettings. Timeouts, failures and non-zero codes are
 * ignored and reach no callback.
 */
package cn.zensaro.biz.request;

import cn.zensaro.biz.BizSettings;
import cn.zensaro.biz.protocol.proto.report.SdkVersionReport;
import cn.jpush.im.android.api.JMessageClient;

public final class SdkVersionTask extends BaseRequest {

	public SdkVersionTask(String sdkVersion, long requestId, long uid) {
		super(23, uid, requestId);
		this.sdkVersion = sdkVersion;
	}

	@Override
	final Packet buildPacket(long
			                         requestId, String
			                         sessionId) {
		SdkVersionReport.Builder builder =
				SdkVersionReport.newBuilder();

		// With a null version, the report is sent without the field instead of failing in
		// copyFromUtf8.
		if (sdkVersion != null) {
			builder.setSdkVersion(cn.zensaro.support.google.protobuf.ByteString
					                      .copyFromUtf8(sdkVersion));
		}

		return new Packet(23, 1, requestId,
				                  sessionId,
				                  builder.build());
	}

	@Override
	public final void onTimeout() {

	}

	@Override
	public final void handleResponse(Packet response) {
		int code = response.header.getCode();

		if (code == 0) {
			// The value saved is read from JMessageClient at reply time, not taken from the
			// sdkVersion field that was sent.
			BizSettings.setSdkVersion(JMessageClient.getSdkVersionString());
		}

	}

	@Override
	public final void onFailure(String error) {
	}

	@cn.zensaro.support.google.gson.annotations.Expose
	String sdkVersion;
}
