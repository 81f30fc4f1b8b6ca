// Stand-in for the WeChat share SDK. The WeChat app is not here, so the handle only logs what would
// be shared and reports the request as sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {
	private static final String TAG = "WXAPI";

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				Log.i(TAG, "registerApp " + id);
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (req instanceof SendMessageToWX.Req) {
					SendMessageToWX.Req r = (SendMessageToWX.Req) req;
					WXMediaMessage msg = r.message;
					String url = null;
					if (msg != null && msg.mediaObject instanceof WXWebpageObject) {
						url = ((WXWebpageObject) msg.mediaObject).webpageUrl;
					}
					Log.i(TAG, "share (" + appId + ", transaction " + r.transaction + "): scene="
							+ (r.scene == SendMessageToWX.Req.WXSceneSession ? "session" : "timeline")
							+ " title=" + (msg == null ? null : msg.title)
							+ " description=" + (msg == null ? null : msg.description)
							+ " url=" + url
							+ " thumb=" + (msg == null || msg.thumbImage == null ? "none"
									: msg.thumbImage.getWidth() + "x" + msg.thumbImage.getHeight()));
				} else {
					Log.i(TAG, "sendReq " + req);
				}
				// Unlike the WeChat SDK, which returns false when WeChat is missing or the request
				// fails its checks, this stub only logs and always returns true.
				return true;
			}
		};
	}
}
