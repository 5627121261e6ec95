/*
 * Keeps the attachment's JSON as text on parse and parses that text again when it is serialized,
 * with type 0.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;

public class JsonAttachment extends CustomAttachment {

	private String json;
	
	public JsonAttachment() {
		super(0);
	}

	@Override
	protected void readFromJson(JSONObject jsonObject) {		
		json = jsonObject.toJSONString();
	}

	@Override
	protected JSONObject toJsonObject() {
		return JSONObject.parseObject(json);
	}

	public String getJson() {
		return json;
	}
}
