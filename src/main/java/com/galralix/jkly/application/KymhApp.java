/*
 * Sets up process-wide services when the app process starts: a static instance, an image cache, a
 * shared thread pool, share settings and the NIM messaging client. onCreate initialises Ioc before
 * super.onCreate, then builds the image cache, then calls initCore, which calls initNim, which
 * passes the options from buildNimOptions to NIMClient.init. The getResources override pins font
 * scaling to the default, and onConfigurationChanged triggers it again.
 */
package com.galralix.jkly.application;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.image.ImageCache;
import com.android.pc.ioc.image.ImageLoadManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.msg.MsgService;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.LOG;

import unnamed.CustomAttachParser;
import unnamed.SessionContext;
import unnamed.SystemUtil;

public class KymhApp extends Application {
	// 单例对象
	public static KymhApp instance;

	/**
	 * Assigned in initCore, so it stays null until onCreate has run.
	 */
	private ExecutorService executor = null;;
	/** 单核处理线程数 */
	private static final int THREADS_PER_CORE = 5;

	public static KymhApp getInstance() {
		if (instance == null) {
		}
		// Null until onCreate assigns it.
		return instance;
	}

	@Override
	public void onCreate() {
		Ioc.getIoc().init(KymhApp.this);
		super.onCreate();
		instance = this;
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				KymhApp.this, "images");

		// 设置缓存为内存的1%
		cacheParams.setMemCacheSizePercent(0.01f);
		ImageLoadManager.instance().addImageCache(cacheParams);

		initCore();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.fontScale != 1)// 非默认值
			getResources();
		super.onConfigurationChanged(newConfig);
	}

	// 忽略系统字体缩放
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		// For a scale such as 1.15, the whole configuration (not only the scale) is replaced with
		// defaults, so text ignores the system font setting.
		if (res.getConfiguration().fontScale != 1) {// 非默认值
			Configuration newConfig = new Configuration();
			newConfig.setToDefaults();// 设置默认
			res.updateConfiguration(newConfig, res.getDisplayMetrics());
		}
		return res;
	}

	private void initCore() {
		instance = this;
		// Log.ASSERT suppresses all Cordova log output below assert level.
		LOG.setLogLevel(Log.ASSERT);
		setExecutor(Executors.newFixedThreadPool(Runtime.getRuntime()
				.availableProcessors() * THREADS_PER_CORE));

		UMShareConfig config = new UMShareConfig();
		config.isNeedAuthOnGetUserInfo(true);
		UMShareAPI.get(this).setShareConfig(config);

		initNim();
	}

	private void initNim() {
		SessionContext.setAppContext(this);

		NIMClient.init(this, null, buildNimOptions());
		// Init runs in every process, but notifications and the attachment parser are set up only
		// in the main process.
		if (isMainProcess()) {
			// 开启通知栏消息提醒
			NIMClient.toggleNotification(true);
			// 注册自定义消息附件解析器
			NIMClient.getService(MsgService.class)
					.registerCustomAttachmentParser(new CustomAttachParser());
		}
	}

	/**
	 * 判断Main进程
	 */
	public boolean isMainProcess() {
		// The main process's name equals the package name; other app processes carry a suffix.
		return getPackageName().equals(SystemUtil.getProcessName(this));
	}

	private SDKOptions buildNimOptions() {
		SDKOptions options = new SDKOptions();
		MixPushConfig config = new MixPushConfig();
		config.xmAppId = "YOUR_XM_APP_ID";
		config.xmAppKey = "YOUR_XM_APP_KEY";
		config.xmCertificateName = "quyiyuanPaXM";

		config.hwCertificateName = "quyiyuanPaHW";

		options.mixPushConfig = config;
		// 状态栏通知
		StatusBarNotificationConfig notificationConfig = new StatusBarNotificationConfig();
		notificationConfig.ledARGB = Color.GREEN;
		notificationConfig.ledOnMs = 1000;
		notificationConfig.ledOffMs = 1500;
		notificationConfig.notificationSound = "android.resource://com.galralix.jkly/raw/msg";
		options.statusBarNotificationConfig = notificationConfig;
		// SDK目录配置
		options.sdkStorageRootPath = Environment.getExternalStorageDirectory()
				+ "/" + getPackageName() + "/nim";
		// 预加载附件
		options.preloadAttach = true;
		// 缩略图大小,单位为px
		options.thumbnailSize = this.getResources().getDisplayMetrics().widthPixels / 2;

		return options;
	}

	public ExecutorService getExecutor() {
		return executor;
	}

	public void setExecutor(ExecutorService executor) {
		this.executor = executor;
	}

	/**
	 * Weixin credentials come from the arguments; QQ Zone values are fixed.
	 */
	public static void configurePlatforms(String weixinAppId,
			String weixinAppSecret) { // 配置微信等
		PlatformConfig.setWeixin(weixinAppId, weixinAppSecret);
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
	}
}
