/*
 * Hosts the Cordova web app and keeps its local web bundle up to date. At startup it loads the
 * start page from the files-dir www folder when that folder exists, and otherwise from the
 * packaged assets, which it then copies into the files dir in the background. It also asks the
 * server for version info. The reply (HTTP key 1) becomes a VersionInfo: a shell update goes to
 * ShellUpdateHelper, and a JS update downloads assets.zip, which UnzipJsTask extracts over the
 * files dir before the web view reloads. Flags such as isCheckingNewVersion and
 * isUpdatingJsVersion carry state across these async steps, and UI work is routed through mHandler
 * and EventBus main-thread events.
 */
package com.galralix.jkly;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.pc.ioc.download.FileLoaderManager;
import com.android.pc.ioc.download.FileResultEntity;
import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectHttp;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.util.Handler_Json;
import com.android.pc.util.Handler_SharedPreferences;
import com.galralix.jkly.application.KymhApp;
import com.galralix.jkly.model.Data;
import com.galralix.jkly.model.EnumType;
import com.galralix.jkly.model.EventBusMessage;
import com.galralix.jkly.model.RequestParams;
import com.galralix.jkly.model.VersionInfo;
import com.galralix.jkly.receiver.HomeKeyPressReceiver;
import com.galralix.jkly.receiver.NetworkReceiver;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.splashscreen.ad.AdInfoManager;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtil;
import unnamed.AssetCopier;
import unnamed.CopyAssetsTask;
import unnamed.DownloadJsRunnable;
import unnamed.FileUtil;
import unnamed.HomeKeyListener;
import unnamed.NetUtil;
import unnamed.ObserverService;
import unnamed.ServiceHolder;
import unnamed.ShellUpdateHelper;
import unnamed.UnzipJsTask;
import unnamed.UpdateCallback;
import unnamed.UpdateHandler;
import unnamed.VersionUtil;
import unnamed.ZipExtractor;

/**
 * The activity is handed as a collaborator to the receivers, the copy, unzip and download tasks,
 * UpdateHandler and ShellUpdateHelper, so its public fields and methods are part of what those
 * classes can use.
 */
public class KYMH  extends CordovaActivity implements UpdateCallback, HomeKeyListener {
    private static final String MY_TAG = "KYMH";

    /**
     * Applies only when checkVersionUpdate is called with isFilterRequest true; for example, a
     * resume 20 s after the last check gives a gap of 20000, which is under 30000, so the request
     * is dropped.
     */
    private final long VERSION_CHECKING_GAP = 30 * 1000;// 获取版本信息的时间间隔，单位毫秒
    /**
     * Delay for the handler message posted by reloadWebview; isReloadWebviewSuccess becomes true
     * only when the splash event arrives while isReloadingNewVersion is set, and
     * checkReloadWebviewError reads that flag.
     */
    private final long WEBVIEW_RELOAD_TIME_OUT = 20 * 1000;// 重加载webview超时时间

    private EventBus eventBus;
    private ObserverService nimObserver;

    /**
     * Last parsed server reply, replaced on every successful response and read later by the shell
     * step, the JS download and applyNewJsVersion2Webview.
     */
    private VersionInfo versionInfo;

    // 是否使用测试地址
    private boolean isUseTestAddress = false;

    /**
     * Static so other classes can reach the web view; assigned from appView in onCreate after
     * init().
     */
    public static CordovaWebView mWebView;

    /**
     * Relative paths; configVersionUpdateUrl prefixes the server base once, and prefixing them a
     * second time would produce a broken URL.
     */
    public String versionUpdateUrl = "/version/action/VersionManagerActionC.jspx?op=checkUpdateDetails";
    public String personalityVersionUpdateUrl = "/version/action/VersionPersonalityManagerActionC.jspx?op=checkUpdateDetails";

    /**
     * "0" selects main.html and the plain version endpoint; "1" reads params from the
     * "paramsArray114" extra; any other value reads "thirdPartyParamsArray" and uses the
     * personality endpoint with source and phone system added.
     */
    private String userSource = "69";
    private boolean isFullScreen = false; // true为全面屏
    private String appId = "YOUR_WECHAT_APP_ID";
    private String appSecret = "YOUR_WECHAT_APP_SECRET";
    public static String loginUserId = "";
    private HomeKeyPressReceiver homeReceiver;
    private NetworkReceiver netStateReceiver;

    public static Context contextMain;
    public static String IMEI_ID = "";
    public static JSONObject baiduPushParams; // 百度推送参数

    /**
     * Filled by setParams with userSource appended as the last element, and set to a one-element
     * placeholder array when still null.
     */
    public static String[] thirdPartyParams;    // 三方参数
    private ProgressDialog loadingDialog;
    /**
     * Files-dir path; the extracted www folder and the downloaded assets.zip both live directly
     * under it.
     */
    public String operateFolder = "";
    /**
     * Guards against starting a second download while one is in progress; it is set when a
     * download starts and cleared on download failure, on unzip failure and in reloadWebview.
     */
    public boolean isUpdatingJsVersion = false;
    /**
     * Stays false until the splash event arrives; until then the shell prompt, the loading dialog
     * and the reload message are deferred.
     */
    private boolean isMainUiShow = false;
    /**
     * Set by a short home-key press so that the next onResume runs a filtered version check.
     */
    private boolean isAppBackground = false;
    /**
     * While true, onResume and onNetStateChanged start no new check; every failure or no-update
     * branch resets it.
     */
    private boolean isCheckingNewVersion = false;
    private boolean isUnzipSuccess = false;

    public boolean isCopyingAssetFile = false;
    public boolean isReady4Unzip = false;
    private boolean isDealJsUpdate = false;
    private boolean isDealShellUpdate = false;
    private boolean isReloadWebviewSuccess = false;
    private boolean isReloadingNewVersion = false;
    /**
     * Used only to log how long a download took.
     */
    private long startTimeOfDownNewVersion = 0;
    /**
     * Updated only when a request is actually sent, so filtered calls that return early do not
     * push the gap forward.
     */
    private long lastTimeOfCheckingNewVersion = 0;

    /**
     * The order matters: init() must run before appView is read, and operateFolder must be set
     * before removeWwwOnData. initialize builds the full request URLs and registers the event bus
     * before checkVersionUpdate sends anything.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();
        contextMain = getApplicationContext();
        mWebView = appView;
        operateFolder = getFilesDir().getPath();
        // After an APK update the extracted www is deleted, so loadUrl falls back to the packaged
        // assets and check2CopyAssetFiles copies the new assets again.
        if (VersionUtil.isFirstStartAfterUpdate(this)) {
            LOG.d(MY_TAG, "apk version first start remove www on data");
            removeWwwOnData();
            VersionUtil.saveCurrentVersion(this);
        }
        getImeiId();
        loadUrl();
        initialize();
        registerReceiver();
        checkVersionUpdate();

        // Observation starts here and is turned off with observeAll(false) in onDestroy.
        nimObserver = ServiceHolder.getObserverService();
        nimObserver.observeAll(true);
    }

    /**
     * The channel comes from AppUtil, falling back to the UMENG_CHANNEL metadata when that returns
     * an empty string, and is passed to the analytics config. Reading the device id can throw, for
     * example a SecurityException without phone-state permission; the catch logs it and leaves
     * IMEI_ID unchanged.
     */
    private void getImeiId() {
        String imei = "";
        String channel = "";
        ApplicationInfo info;
        PackageManager pm = this.getPackageManager();
        try {
            info = pm.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && null != info.metaData) {
                channel = AppUtil.getChannel(this);
                if ("".equals(channel))
                    channel = (String) info.metaData.get("UMENG_CHANNEL");
            }
            LOG.v(MY_TAG, "读取到channnel=" + channel);
            AnalyticsConfig.setChannel(channel);

            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();

            IMEI_ID = imei;
        } catch (Exception e) {
            LOG.e(MY_TAG, "Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()", e);
        }
    }

    /**
     * The first-launch flag is written here. onCreate runs before onResume, so
     * writeDefaultJSVersionCode still sees a first launch on the very first run.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (isFirstLaunch()) {
            updateFirstLaunchState();
        }
        // The check runs again only after a home press, with no check running and no dialog
        // showing, and it passes through the 30 s filter. setLoadingProgress also pushes the
        // current percent into the dialog.
        if (isAppBackground && !isCheckingNewVersion && !setLoadingProgress().isShowing()) {
            isAppBackground = false;
            checkVersionUpdate(true, true, true);
        }
        // The home receiver is registered only while resumed and removed again in onPause.
        registeHomeReceiver();
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        unregisteHomeReceiver();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Clears the static user and device ids and undoes the event bus, receiver and observer
     * registrations made in onCreate.
     */
    public void onDestroy() {
        super.onDestroy();
        loginUserId = "";
        IMEI_ID = "";
        eventBus.unregister(this);
        unregisteReceiver();
        nimObserver.observeAll(false);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share SDK so its login and share flows can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Picks main.html for userSource "0" and index.html otherwise, from packaged assets when
     * files-dir www is missing and from the files dir when it exists. Only the asset path clears
     * the web view cache first.
     */
    private void loadUrl() {
        if (!isAppDataFolderExist()) {
            appView.clearCache();
            if ("0".equals(userSource)) {
                loadWebUrl("file:///android_asset/www/main.html");
            } else {
                loadWebUrl("file:///android_asset/www/index.html");
            }
        } else {
            if ("0".equals(userSource)) {
                loadWebUrl("file://" + getFilesDir() + "/www/main.html");
            } else {
                loadWebUrl("file://" + getFilesDir() + "/www/index.html");
            }
        }
    }

    /**
     * configVersionUpdateUrl must run before any request is sent. writeDefaultJSVersionCode
     * depends on running before onResume flips the first-launch flag.
     */
    private void initialize() {
        isAppBackground = false;
        isCheckingNewVersion = false;
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        operateFolder = getFilesDir().getPath();
        if (isFullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        configVersionUpdateUrl();
        check2CopyAssetFiles();
        initLoadingView();
        writeDefaultJSVersionCode();
        setParams();
        KymhApp.configurePlatforms(appId, appSecret);
    }

    /**
     * Example: userSource "69" with extras ["a","b"] gives ["a","b","69"]. For userSource "0"
     * nothing is read, so the static keeps any earlier value and gets the placeholder only if it
     * is null.
     */
    private void setParams() {

        Intent localIntent = getIntent();
        if (!"0".equals(userSource)) {
            boolean hasThirdPartyParams = true;
            if ("1".equals(userSource)) {// 某个第三方sdk，如114
                thirdPartyParams = localIntent.getStringArrayExtra("paramsArray114");
            } else {// 某普通用户
                if (localIntent.getStringArrayExtra("thirdPartyParamsArray") != null) {
                    thirdPartyParams = localIntent.getStringArrayExtra("thirdPartyParamsArray");
                } else {
                    hasThirdPartyParams = false;
                }
            }
            if (hasThirdPartyParams) {
                // 把userSource加到数组末尾
                String[] targetArray = new String[thirdPartyParams.length + 1];
                System.arraycopy(thirdPartyParams, 0, targetArray, 0, thirdPartyParams.length);

                targetArray[targetArray.length - 1] = userSource;
                thirdPartyParams = targetArray;

                LOG.d(MY_TAG, "参数最后" + Arrays.toString(thirdPartyParams));
            }

        }
        if (thirdPartyParams == null) {
            thirdPartyParams = new String[]{"no data"};
        }
    }

    private void registerReceiver() {
        // The null check prevents registering the network receiver twice; it is unregistered only
        // in onDestroy.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        if (netStateReceiver == null) {
            netStateReceiver = new NetworkReceiver(this);
            registerReceiver(netStateReceiver, filter);
        }
    }

    private void registeHomeReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        if (homeReceiver == null) {
            homeReceiver = new HomeKeyPressReceiver(this);
            registerReceiver(homeReceiver, filter);
        }
    }

    private void unregisteReceiver() {
        if (netStateReceiver != null) {
            unregisterReceiver(netStateReceiver);
            netStateReceiver = null;
        }
    }

    private void unregisteHomeReceiver() {
        if (homeReceiver != null) {
            unregisterReceiver(homeReceiver);
            homeReceiver = null;
        }
    }

    /**
     * Example: the ServerUrl string followed by the relative path. With the test flag set, the
     * relative paths are used as they are.
     */
    private void configVersionUpdateUrl() {
        if (!isUseTestAddress) {
            versionUpdateUrl = getString(R.string.ServerUrl) + versionUpdateUrl;
            personalityVersionUpdateUrl = getString(R.string.ServerUrl) + personalityVersionUpdateUrl;
        }
    }

    private void updateFirstLaunchState() {
        // After this write, isFirstLaunch returns false on every later start.
        Handler_SharedPreferences.WriteSharedPreferences(MY_TAG, "keyFirstLaunchApp", true);
    }

    private boolean isFirstLaunch() {
        // Returns true until updateFirstLaunchState has stored true under keyFirstLaunchApp.
        Object firstLaunch = Handler_SharedPreferences.getValueByName(MY_TAG, "keyFirstLaunchApp", 2);
        return !(Boolean) firstLaunch;
    }

    private void loadWebUrl(String webUrl) {
        // Times only the call to super.loadUrl for the log.
        long t1 = System.currentTimeMillis();
        super.loadUrl(webUrl);
        long t2 = System.currentTimeMillis();
        LOG.d(MY_TAG, "load url:" + webUrl + " used time:" + (t2 - t1));
    }

    public final boolean isAppDataFolderExist() {
        // Used by loadUrl, reloadWebview and check2CopyAssetFiles to choose between the files dir
        // and the packaged assets.
        boolean isExist = (new File(operateFolder + File.separator + "www").exists());
        LOG.d(MY_TAG, "is app data folder exist:" + isExist);
        return isExist;
    }

    private void writeDefaultJSVersionCode() {
        // The default is seeded only on the first launch, so a version stored by a finished update
        // is not overwritten later.
        int defVer = getResources().getInteger(R.integer.default_js_version);
        if (isFirstLaunch()) {
            updateLocalJSVersionCode(defVer);
        }
    }

    private void checkVersionUpdate() {
        // Unfiltered, so the startup check ignores the 30 s gap.
        checkVersionUpdate(true, true, false);
    }

    /**
     * isShellUpdate and isJsUpdate are stored in fields because the reply arrives asynchronously
     * and dealVersionUpdate reads them there. Without a network the call returns before any state
     * changes.
     */
    private void checkVersionUpdate(boolean isShellUpdate, boolean isJsUpdate, boolean isFilterRequest) {
        if (!isNetAvaliable()) {
            return;
        }
        long checkingGap = System.currentTimeMillis() - lastTimeOfCheckingNewVersion;
        LOG.d(MY_TAG, "checking new version gap: " + checkingGap);
        if (isFilterRequest && checkingGap < VERSION_CHECKING_GAP) {
            return;
        }
        isDealShellUpdate = isShellUpdate;
        isDealJsUpdate = isJsUpdate;
        lastTimeOfCheckingNewVersion = System.currentTimeMillis();
        isCheckingNewVersion = true;
        requestNewVersionInfo();
    }

    private boolean isNetAvaliable() {
        return NetUtil.isNetworkAvailable(this);
    }

    private void requestNewVersionInfo() {
        // key设为第一个请求url
        InternetConfig config = new InternetConfig();
        // Key 1 routes the reply to rspOfVersionRequest through @InjectHttp(1).
        config.setKey(1);

        RequestParams params = new RequestParams();
        params.setApkVersion(VersionUtil.getApkVersion(this));
        params.setJsVersion(getLocalJSVersionCode());
        params.setUserId(loginUserId);
        LOG.d(MY_TAG, "params send to server:" + params.toString());

        // The test-address path sends a GET with no parameters.
        if (isUseTestAddress) {
            FastHttpHander.ajaxGet(versionUpdateUrl, config, this);
        } else {
            if ("0".equals(userSource)) {
                FastHttpHander.ajaxGet(versionUpdateUrl, params.getParams(), config, this);
            } else {
                params.setUserSource(userSource);
                params.setPhoneSystem("ANDROID");
                LOG.d(MY_TAG, "MY_PARAMS" + params.getParams());

                FastHttpHander.ajaxGet(personalityVersionUpdateUrl, params.getParams(), config, this);
            }
        }
    }

    /**
     * Status 0 is handled as success and 1 as failure; any other status changes no state, so
     * isCheckingNewVersion stays as it was.
     */
    @InjectHttp(1)
    private void rspOfVersionRequest(ResponseEntity entity) {
        switch (entity.getStatus()) {
            case 0:
                versionInfo = parseVersionJson(entity);
                if (versionInfo != null) {
                    dealVersionUpdate();
                } else {
                    isCheckingNewVersion = false;
                    LOG.d(MY_TAG, "request versionInfo is null");
                }
                break;
            case 1:
                isCheckingNewVersion = false;
                LOG.d(MY_TAG, "request version failed");
                break;
            default:
                break;
        }
    }

    private VersionInfo parseVersionJson(ResponseEntity entity) {
        String verInfo = entity.getContentAsString();
        LOG.d(MY_TAG, "verion info: " + verInfo);
        // The caller handles a null result by ending the check.
        return (VersionInfo) Handler_Json.JsonToBean(VersionInfo.class, verInfo);
    }

    /**
     * When both handling flags are false (the newVersionFlag4Js path), only a Boolean saying
     * whether shellState is non-zero is posted. The JS check runs only when there is no shell
     * update or shell handling is off, so a pending shell update takes precedence over a JS
     * download.
     */
    private void dealVersionUpdate() {
        Data data = getNewVersionInfo();
        if (data != null) {
            int shellUpdateState = data.getShellState();
            if (!(isDealJsUpdate || isDealShellUpdate)) {
                boolean isUpdate = shellUpdateState != 0;
                eventBus.post(Boolean.valueOf(isUpdate));
            }
            dealShellVersionUpdate();
            if (shellUpdateState == 0 || !isDealShellUpdate) {
                checkJsVersionUpdate();
            }
        } else {
            isCheckingNewVersion = false;
        }
    }

    /**
     * Status 3 sets percent to 99 and starts extraction, and status 2 resets the flags and posts
     * the download error. Status 0 copies the progress but caps it at 99, so the bar does not show
     * complete before the unzip and reload. Message 12 is sent to the handler for every status.
     */
    public void onEventMainThread(FileResultEntity result) {
        if (result.getStatus() == 3) {
            LOG.d(MY_TAG, "download file success,used time: " + (System.currentTimeMillis() - startTimeOfDownNewVersion));
            percent = 99;
            isReady4Unzip = true;
            updateJsVersion();
        } else if (result.getStatus() == 2) {
            LOG.d(MY_TAG, "download new JS version failed");
            isUpdatingJsVersion = false;
            isCheckingNewVersion = false;
            showUpdateErrorMsgOnScreen(this.getString(R.string.js_down_failed), 10);
        } else if (result.getStatus() == 0) {
            percent = result.getProgress();
            if (percent == 100)
                percent = 99;
        }
        mHandler.sendEmptyMessage(12);
    }

    private void downloadWww(String downUrl){
        // The URL is stored in a public field before the thread starts because DownloadJsRunnable
        // is constructed once, with only this activity.
        jsUpdateDownUrl = downUrl;
        Thread downJsThread = new Thread(mdownJsRunnable);
        downJsThread.start();
    }
    public String jsUpdateDownUrl;
    private Runnable mdownJsRunnable = new DownloadJsRunnable(this);

    private Data getNewVersionInfo() {
        Data result = null;
        // Returns null unless the reply reported success, so callers skip their work on a failed
        // reply.
        if (versionInfo != null && versionInfo.isSuccess()) {
            result = versionInfo.getData();
        }
        return result;
    }

    private void dealShellVersionUpdate() {
        // Before the main UI is shown nothing happens here; the splash event calls this method
        // again later.
        if (isDealShellUpdate && isMainUiShow) {
            ShellUpdateHelper shellHelper = new ShellUpdateHelper(this, this);
            shellHelper.showUpdate(versionInfo);
        }
    }

    /**
     * isDealJsUpdate false or no network ends the check. A jsState of 0 means there is nothing to
     * download.
     */
    public final void checkJsVersionUpdate() {
        if (!isDealJsUpdate) {
            isCheckingNewVersion = false;
            LOG.d(MY_TAG, "only check shell update,local js version:" + getLocalJSVersionCode());
            return;
        }
        if (!isNetAvaliable()) {
            isCheckingNewVersion = false;
            return;
        }
        if (versionInfo == null) {
            return;
        }
        Data data = versionInfo.getData();
        if (data == null) {
            return;
        }
        int jsUpdateState = data.getJsState();
        if (jsUpdateState == 0) {
            isCheckingNewVersion = false;
        } else {
            LOG.d(MY_TAG, "防止并发访问标识 " + isUpdatingJsVersion);
            if (!isUpdatingJsVersion) {
                isUpdatingJsVersion = true;
                // The stored unzip result is cleared so a success from an earlier update is not
                // read again.
                setUnzipJsResult(false);
                percent = 0;
                if (isMainUiShow) {
                    mHandler.sendEmptyMessage(13);
                }
                startTimeOfDownNewVersion = System.currentTimeMillis();
                LOG.d(MY_TAG, "begin download new version, time: " + startTimeOfDownNewVersion);
                // The thread count is used only on the pre-M FileLoaderManager path, which writes
                // to assets.zip; API 23 and above use DownloadJsRunnable instead.
                int maxDownThreadNum = getAvaiableDownThreadNum();
                final String downName = getJsNewVersionDownName();
                String downUrl = data.getJsDownUrl();

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    downloadWww(downUrl);

                }else{
                    FileLoaderManager.download(downUrl, downName, maxDownThreadNum);

                }
            }
        }
    }

    /**
     * Twice the core count, clamped to 4..8. For example, 1 core gives 2 and is raised to 4, 3
     * cores give 6, and 8 cores give 16, lowered to 8.
     */
    private int getAvaiableDownThreadNum() {
        int allowDownThreadNum = Runtime.getRuntime().availableProcessors() * 2;
        int min = 4;
        int max = 8;
        if (allowDownThreadNum < min) {
            allowDownThreadNum = min;
        }
        if (allowDownThreadNum > max) {
            allowDownThreadNum = max;
        }
        return allowDownThreadNum;
    }

    private String getJsNewVersionDownName() {
        // A fixed path, so each download replaces the previous file; unzipJsNewVersion deletes it
        // after extraction.
        return operateFolder + File.separator + "assets.zip";
    }

    /**
     * Shared download progress from 0 to 99, written by the download and reload steps and copied
     * into the dialog by setLoadingProgress.
     */
    public int percent = 0;

    /**
     * Receives the message codes posted throughout this class: 9, 10, 12, 13, 14 and 16.
     */
    public Handler mHandler = new UpdateHandler(this);

    public final void removeWwwOnData() {
        // Deletes operateFolder/www through FileUtil, which makes isAppDataFolderExist return
        // false until the assets are copied or extracted again.
        FileUtil.deleteFile(new File(operateFolder, "www"));
    }

    public final void check2CopyAssetFiles() {
        if (!isAppDataFolderExist()) {
            removeWwwOnData();
            CopyAssetsTask task = new CopyAssetsTask(this);
            // Copying runs on the app executor so onCreate is not blocked by file I/O.
            KymhApp.instance.getExecutor().submit(task);
        }
    }

    /**
     * isCopyingAssetFile stays true only while copying. Any exception is logged and turned into a
     * false return, and the flag is cleared in both cases.
     */
    public final boolean copyAssets2DataFolder() {
        LOG.d(MY_TAG, "copy assets folder to data/data folder");
        AssetCopier assetCopier = new AssetCopier(this);
        isCopyingAssetFile = true;
        boolean isSuccess = true;
        try {
            long t1 = System.currentTimeMillis();
            File intentFile = new File(operateFolder);
            assetCopier.copyAssets(intentFile);
            long t2 = System.currentTimeMillis();
            LOG.d(MY_TAG, "copy assets used time:" + (t2 - t1));
        } catch (Exception e) {
            LOG.e(MY_TAG, "copy catch exception:", e);
            isSuccess = false;
        }
        isCopyingAssetFile = false;
        return isSuccess;
    }

    private int getLocalJSVersionCode() {
        // Read from keyJSVersion; it is sent as the JS version in every version request.
        return (Integer) Handler_SharedPreferences.getValueByName(MY_TAG, "keyJSVersion", 1);
    }

    private void updateLocalJSVersionCode(int newVersion) {
        Handler_SharedPreferences.WriteSharedPreferences(MY_TAG, "keyJSVersion", newVersion);
    }

    public final void updateJsVersion() {
        // Extraction runs on the app executor, off the main thread.
        KymhApp.instance.getExecutor().submit(new UnzipJsTask(this));
    }

    /**
     * Failure clears both update flags and posts the generic error. Success posts the reload
     * message only when the main UI is shown; otherwise the splash event posts it later after
     * reading the stored result.
     */
    public final void updateUIByResult(boolean isUnzipSuccess) {
        setUnzipJsResult(isUnzipSuccess);
        if (!isUnzipSuccess) {
            isUpdatingJsVersion = false;
            isCheckingNewVersion = false;
            LOG.e(MY_TAG, "unzip file failed, error occoured");
            showUpdateErrorMsgOnScreen(11);
        } else {
            LOG.d(MY_TAG, "is main ui show: " + isMainUiShow);
            if (isMainUiShow) {
                LOG.d(MY_TAG, "send reload msg");
                mHandler.sendEmptyMessage(9);
            }
        }
    }

    /**
     * A missing zip returns false. Otherwise the zip is extracted into operateFolder and then
     * deleted whatever the result, so a failed archive is not retried.
     */
    public final boolean unzipJsNewVersion() {
        boolean result = false;
        isReady4Unzip = false;
        if (!(new File(getJsNewVersionDownName()).exists())) {
            LOG.d(MY_TAG, "assets.zip not exists");
        } else {
            long t1 = System.currentTimeMillis();
            result = unzipFile(new File(getJsNewVersionDownName()), new File(operateFolder));
            LOG.d(MY_TAG, "unzip result:" + result);
            long t2 = System.currentTimeMillis();
            LOG.d(MY_TAG, "unzip total used time:" + (t2 - t1));
            long t3 = System.currentTimeMillis();
            new File(getJsNewVersionDownName()).delete();
            LOG.d(MY_TAG, "delete zip used time:" + (System.currentTimeMillis() - t3));
        }
        return result;
    }

    protected boolean unzipFile(File zipFile, File targetDir) {
        // The target path gets a trailing separator appended before it is passed to ZipExtractor.
        ZipExtractor zipExtractor = new ZipExtractor(zipFile.getPath(), targetDir.getPath() + File.separator);
        return zipExtractor.extract();
    }

    private boolean getUnZipJsResult() {
        boolean isUpdated = false;
        isUpdated = (Boolean) Handler_SharedPreferences.getValueByName(MY_TAG, "keyJSUpdateState", 2);
        // The result comes from the in-memory field that setUnzipJsResult keeps.
        return isUnzipSuccess;
    }

    private void setUnzipJsResult(boolean isUnzipSuccess) {
        // The result is written both to preferences and to the field.
        Handler_SharedPreferences.WriteSharedPreferences(MY_TAG, "keyJSUpdateState", isUnzipSuccess);
        this.isUnzipSuccess = isUnzipSuccess;
    }

    public void checkReloadWebviewError() {
        // Shows the failure toast and closes the activity when no successful reload was recorded.
        if (!isReloadWebviewSuccess) {
            Toast.makeText(this, getString(R.string.js_update_failed), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public final void showLoadingView() {
        // Shows the dialog only while an update is in progress.
        if (isUpdatingJsVersion) {
            setLoadingProgress().show();
        }
    }

    public final void refreshLoadingView() {
        setLoadingProgress().setProgress(percent);
    }

    /**
     * The new JS version is stored before the reload so the next request reports it. With no data,
     * nothing is stored or reloaded.
     */
    public final void applyNewJsVersion2Webview() {
        Data data = getNewVersionInfo();
        if (data != null) {
            int newJsVersion = data.getJsVersion();
            updateLocalJSVersionCode(newJsVersion);
            reloadWebview();
        }
    }

    public final void error2UpdateNewJsVersion(String errMsg) {
        dismissLoadingDialog();
        Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
    }

    /**
     * Clears both update flags so later checks can run. The files-dir path clears the cache and
     * then loads main.html or index.html. It then marks a reload pending, schedules message 16
     * after 20 s and shows 99 percent.
     */
    private void reloadWebview() {
        showJsLoadingDialog();
        LOG.d(MY_TAG, "reload webview now, time:" + System.currentTimeMillis());
        isUpdatingJsVersion = false;
        isCheckingNewVersion = false;
        if (!isAppDataFolderExist()) {
            LOG.d(MY_TAG, "reload from assets folder");
            if ("0".equals(userSource)) {
                appView.loadUrl("file:///android_asset/www/main.html");
            } else {
                appView.loadUrl("file:///android_asset/www/index.html");
            }
        } else {
            mWebView.clearCache();
            LOG.d(MY_TAG, "reload from data folder");
            String webUrl = "file://" + getFilesDir() + "/www/index.html";
            if ("0".equals(userSource)) {
                webUrl = "file://" + getFilesDir() + "/www/main.html";
            }
            appView.loadUrlIntoView(webUrl, false);
        }
        isReloadingNewVersion = true;
        isReloadWebviewSuccess = false;
        mHandler.sendEmptyMessageDelayed(16, WEBVIEW_RELOAD_TIME_OUT);
        percent = 99;
        refreshLoadingView();
    }

    private void showJsLoadingDialog() {
        if (isMainUiShow) {
            mHandler.sendEmptyMessage(13);
        }
    }

    public final void dismissLoadingDialog() {
        LOG.d(MY_TAG, "dismiss dialog now");
        // Does nothing when the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public final void showUpdateErrorMsgOnScreen(int errMsgCode) {
        // Always uses the generic update-failed text.
        String errMsg = getString(R.string.js_update_failed);
        showUpdateErrorMsgOnScreen(errMsg, errMsgCode);
    }

    private void showUpdateErrorMsgOnScreen(String errMsg, int errMsgCode) {
        // Sends what=10 with the text as obj, so the message is displayed from the handler.
        Message msg = new Message();
        msg.what = 10;
        msg.obj = errMsg;
        mHandler.sendMessage(msg);
    }

    /**
     * The dialog theme follows the API level: the default below 11, holo light from 11 to 22, and
     * material light alert from 23. It is a non-cancelable spinner with a maximum of 100.
     */
    @SuppressLint("InlinedApi")
    private void initLoadingView() {
        if (loadingDialog == null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                loadingDialog = new ProgressDialog(this);
            else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    loadingDialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
                else {
                    loadingDialog = new ProgressDialog(this, android.R.style.Theme_Material_Light_Dialog_Alert);
                }
            }
            String message = getString(R.string.js_update_loading_msg);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setMessage(message);
            loadingDialog.setProgress(0);
            loadingDialog.setMax(100);
            loadingDialog.setIndeterminate(false);
            loadingDialog.setCancelable(false);
        }
    }

    private ProgressDialog setLoadingProgress() {
        // Creates the dialog lazily, then copies percent into it before returning it.
        if (loadingDialog == null) {
            initLoadingView();
        }
        loadingDialog.setProgress(percent);
        return loadingDialog;
    }

    //    js调用进行版本检测
    private void versionCheck4JsCall() {
        // Called from the JS-side version check; unfiltered, with both shell and JS handling on.
        checkVersionUpdate(true, true, false);
    }

    //    js调用获取新版本标识
    private void newVersionFlag4Js() {
        // With both flags false, dealVersionUpdate only posts whether a shell update exists.
        checkVersionUpdate(false, false, false);
    }

    @Override
    public void onMsgReceive(String jsonMsg) {
    }

    @Override
    public void onNetStateChanged(boolean state) {
        // A regained connection triggers a filtered, JS-only check, and only when no check is
        // running and no dialog is showing.
        if (state && !isCheckingNewVersion && !setLoadingProgress().isShowing()) {
            LOG.d(MY_TAG, "receive network connection");
            checkVersionUpdate(false, true, true);
        }
    }

    @Override
    public void onHomeKeyPressed(EnumType.HOME_KEY_TYPE type) {
        // Only a short press marks the app as backgrounded for the resume check.
        if (type == EnumType.HOME_KEY_TYPE.shortPress) {
            isAppBackground = true;
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Menu key-up events are consumed, and every other key goes to the parent.
        if (keyCode != KeyEvent.KEYCODE_MENU) {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    /**
     * The ad request is made only when the splash is hiding, but isMainUiShow is set for any
     * value. During an update the dialog is shown, and the reload message is posted if extraction
     * already succeeded; otherwise the deferred shell prompt runs and message 14 follows after 1
     * s. A pending reload is marked successful here.
     */
    public void onEventMainThread(EventBusMessage.SPLASH_SCREEN screen) {
        LOG.d(MY_TAG, "receive msg from splash hide");
        if (screen == EventBusMessage.SPLASH_SCREEN.hide) {
            requestStartupAdInfo();
        }
        isMainUiShow = true;
        LOG.d(MY_TAG, "is updating js version:" + isUpdatingJsVersion);
        if (isUpdatingJsVersion) {
            mHandler.sendEmptyMessage(13);
            if (getUnZipJsResult()) {
                mHandler.sendEmptyMessage(9);
            }
        } else {
            dealShellVersionUpdate();
            mHandler.sendEmptyMessageDelayed(14, 1000);
        }
        if (isReloadingNewVersion) {
            isReloadingNewVersion = false;
            isReloadWebviewSuccess = true;
        }
    }

    public void onEventMainThread(EventBusMessage.VERSION_CHECK check) {
        if(check == EventBusMessage.VERSION_CHECK.check){
            versionCheck4JsCall();
        }else if(check == EventBusMessage.VERSION_CHECK.newVersionFlag){
            newVersionFlag4Js();
        }
    }

    @Override
    public void checkJsUpdate() {
        // Callback entry point that runs the same JS check as the version reply.
        checkJsVersionUpdate();
    }

    private void requestStartupAdInfo() {

        InternetConfig config = new InternetConfig();
        // Key 2 routes the reply to rspOfStartAdRequest.
        config.setKey(2);

        String url = getString(R.string.ServerUrl) + getString(R.string.AdInfoUrl);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        int platform = 2;
        params.put("platform", platform + "");
        params.put("packageName", getPackageName());
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Image type from the density buckets: 120 gives 1, 160 gives 2, 240 gives 3, 320 gives 4,
        // and 480 or more gives 5.
        int imgType = 3;
        int densityDpi = metrics.densityDpi;
        if (densityDpi < 160) {
            imgType = 1;
        } else if (densityDpi < 240) {
            imgType = 2;
        } else if (densityDpi < 320) {
            imgType = 3;
        } else if (densityDpi < 480) {
            imgType = 4;
        } else {
            imgType = 5;
        }
        params.put("imgType", imgType + "");
        LOG.d(MY_TAG, "request startupAdInfo: " + url + "; params: " + params);
        FastHttpHander.ajaxGet(url, params, config, this);

    }

    /**
     * The reply body is parsed as JSON and saved through AdInfoManager; a parse error is logged
     * and nothing is saved.
     */
    @InjectHttp(2)
    private void rspOfStartAdRequest(ResponseEntity entity) {
        switch (entity.getStatus()) {
            case 0:
                String respJson = entity.getContentAsString();
                LOG.d(MY_TAG, "get startupAdInfo response success" + respJson);
                try {
                    JSONObject adInfo = new JSONObject(respJson);
                    if (adInfo != null) {
                        AdInfoManager adManager = new AdInfoManager(this);
                        adManager.saveAdInfo(adInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LOG.e(MY_TAG, "parse startupAdInfo failed");
                }
                break;
            case 1:
                LOG.d(MY_TAG, "request startupAdInfo failed");
                break;
            default:
                break;
        }
    }
}
