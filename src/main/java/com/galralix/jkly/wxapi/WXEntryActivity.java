/*
 * Inherits WXCallbackActivity unchanged, giving this package an activity for WeChat callbacks.
 */
package com.galralix.jkly.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
	public WXEntryActivity() {
		super();
	}
}
