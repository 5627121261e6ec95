/*
 * Base for custom attachments. parseJson skips null input and otherwise delegates to readFromJson,
 * while toJson ignores its flag and serializes toJsonObject through CustomAttachParser.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public abstract class CustomAttachment implements MsgAttachment {

	/**
	 * Set once by the subclass constructor.
	 */
	protected int type;

	CustomAttachment(int type) {
		this.type = type;
	}

	public void parseJson(JSONObject jsonObject) {
		if (jsonObject != null) {
			readFromJson(jsonObject);
		}
	}

	@Override
	public String toJson(boolean send) {
		JSONObject jsonObject = toJsonObject();
		return CustomAttachParser.serializeJson(jsonObject);
	}

	protected abstract JSONObject toJsonObject();

	protected abstract void readFromJson(JSONObject jsonObject);
}
