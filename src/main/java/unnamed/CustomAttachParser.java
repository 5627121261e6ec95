/*
 * Parses message attachment JSON into a JsonAttachment and serializes attachment objects back to
 * JSON text.
 */
package unnamed;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

import org.apache.cordova.LOG;

public class CustomAttachParser implements MsgAttachmentParser {

	private static String TAG = "CustomAttachParser";

	@Override
	public MsgAttachment parse(String json) {

		CustomAttachment attachment = null;

		try {
			JSONObject object = JSON.parseObject(json);
			attachment = new JsonAttachment();

			if (attachment != null) {
				attachment.parseJson(object);
			}
		} catch (Exception e) {
			// After logging and reporting the error, the method returns null if the text did not
			// parse, or else the attachment built before the failure.
			LOG.e(TAG, "parse cumtome attach: " + json, e);
			BridgeUtils.sendError("CustomAttachParser.parse", e.getMessage(), json);
		}
		return attachment;
	}

	public static String serializeJson(JSONObject object) {
		// A null object is written as an empty JSON object, "{}".
		if (object == null) {
			object = new JSONObject();
		}
		return object.toJSONString();
	}
}
