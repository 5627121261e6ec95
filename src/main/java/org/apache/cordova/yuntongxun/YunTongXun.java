/*
 * Implements a Cordova plugin that drives a separate companion app over broadcasts. For connect
 * and connectDoc, execute first checks that the app is installed. It then launches the app until
 * its start service runs, registers a YunTongXunRec for the reply and sends a login broadcast. The
 * video, voice and exit actions only register the receiver and broadcast. When the app is missing,
 * a dialog can start a background download of its APK, shown in a progress dialog fed by mHandler.
 * When the download finishes, the APK is opened through a FileProvider.
 */
package org.apache.cordova.yuntongxun;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class YunTongXun extends CordovaPlugin {

	private static final String CCPPACKAGE = "com.kyee.ccp";
	private static final String CCPURL = "http://apk-host.example/olhospital/CCPMC/CCPMC.apk";
	/**
	 * Holds the activity of the latest execute call, and openFile and the install dialog rely on
	 * it. Any download must therefore follow at least one execute.
	 */
	private static Activity ccpMain;
	private ActivityManager mActivityManager = null;
	public static String savePath = null;
	public static String saveFileName = "CCPMC.apk";
	/**
	 * The download folder is made with mkdir, so it is created only if its parent already exists.
	 */
	static String LOCAL_APK_SAVEPATH = "/sdcard/7yiyuan/";
	/** How many times, a second apart, the companion is launched before connect or the login gives up. */
	static final int LAUNCH_TRIES = 10;

	/**
	 * Kept so that the download thread in downLoadFile can report a failed HTTP status to the
	 * latest caller.
	 */
	CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
		// All three arguments are read before the action is checked, so every action, including
		// exit and checkInstall, needs at least three entries or getString throws JSONException.
		String adress = args.getString(0);// ccp连接的地址
		String userCode = args.getString(1);// 用户标识
		String docCode=args.getString(2);
		ccpMain = this.cordova.getActivity();
		this.callbackContext = callbackContext;
		if ("connect".equals(action)) {
			if (isAppInstalled(CCPPACKAGE)) {
				mActivityManager = (ActivityManager) this.cordova.getActivity()
						.getSystemService(cordova.getActivity().ACTIVITY_SERVICE);
				// The loop counts launches. If the service appears after the third launch, tries
				// ends at 3 and the login goes ahead. If it never appears, the eleventh check
				// fails the call with no further launch.
				int tries = 0;
				// This loop runs on the thread that called execute and blocks it for up to about
				// ten seconds.
				while (!AppProcess.isStartServiceRunning(mActivityManager ,CCPPACKAGE )) {
					if (++tries > LAUNCH_TRIES) {
						callbackContext.error("APK未启动");
						return true;
					}
					Intent i = new Intent();
					i.setComponent(new ComponentName("com.kyee.ccp", "com.kyee.ccp.ui.LauncherUI"));
					this.cordova.getActivity().startActivity(i);
					try {
						Thread.sleep(1*1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// The receiver is registered before the login broadcast is sent, so a fast reply
				// still finds it.
				new YunTongXunRec(this.cordova.getActivity()).registerAction(callbackContext);
				Intent intent = new Intent("com.ccpkyee.action.CCPKYEELOGIN");
				Bundle mbundle = new Bundle();
				mbundle.putString("adress", adress);
				mbundle.putString("userCode", userCode);
				intent.putExtras(mbundle);
				this.cordova.getActivity().sendBroadcast(intent);
			} else {
				// 弹窗询问用户是否下载和安装
				callbackContext.error("APK未安装");
				AlertDialog.Builder builder = new AlertDialog.Builder(ccpMain);
				builder.setMessage("网络医院未安装,是否安装？\n不安装网络医院将无法使用网络医院功能！").setCancelable(true)
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								showDownloadDialog();
							}
						}).setNegativeButton("否", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								callbackContext.error("APK未安装");
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
			
		} else if("connectDoc".equals(action)){
			if (isAppInstalled(CCPPACKAGE)) {
				mActivityManager = (ActivityManager) this.cordova.getActivity()
						.getSystemService(cordova.getActivity().ACTIVITY_SERVICE);
				int tries = 0;
				while (!AppProcess.isStartServiceRunning(mActivityManager ,CCPPACKAGE )) {
					if (++tries > LAUNCH_TRIES) {
						callbackContext.error("APK未启动");
						return true;
					}
					Intent i = new Intent();
					i.setComponent(new ComponentName("com.kyee.ccp", "com.kyee.ccp.ui.LauncherUI"));
					this.cordova.getActivity().startActivity(i);
					try {
						Thread.sleep(1*1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				new YunTongXunRec(this.cordova.getActivity()).registerAction(callbackContext);
				Intent intent = new Intent("com.ccpkyee.action.CCPKYEEDOCLOGIN");
				Bundle mbundle = new Bundle();
				mbundle.putString("adress", adress);
				mbundle.putString("docCode", userCode);
				mbundle.putString("hosCode", docCode);
				intent.putExtras(mbundle);
				this.cordova.getActivity().sendBroadcast(intent);
			} else {
				// 弹窗询问用户是否下载和安装
				callbackContext.error("APK未安装");
				AlertDialog.Builder builder = new AlertDialog.Builder(ccpMain);
				builder.setMessage("网络医院未安装,是否安装？\n不安装网络医院将无法使用网络医院功能！").setCancelable(true)
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								showDownloadDialog();
							}
						}).setNegativeButton("否", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								callbackContext.error("APK未安装");
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		} else if ("video".equals(action)) {
			new YunTongXunRec(this.cordova.getActivity())
					.registerAction(callbackContext);
			Intent intent = new Intent("com.ccpkyee.action.CCPKYEEVIDEO");
			Bundle mbundle = new Bundle();
			// For video, the third argument is sent as the phone number. Unlike connect, this
			// branch does not check that the app is installed.
			mbundle.putString("userPhoneNum", docCode);
			intent.putExtras(mbundle);
			this.cordova.getActivity().sendBroadcast(intent);
		} else if ("voice".equals(action)) {
			new YunTongXunRec(this.cordova.getActivity())
					.registerAction(callbackContext);
			Intent intent = new Intent("com.ccpkyee.action.CCPKYEEVOICE");
			Bundle mbundle = new Bundle();
			mbundle.putString("userPhoneNum", docCode);
			intent.putExtras(mbundle);
			this.cordova.getActivity().sendBroadcast(intent);
		} else if ("exit".equals(action)) {
			new YunTongXunRec(this.cordova.getActivity())
					.registerAction(callbackContext);
			Intent intent = new Intent("com.ccpkyee.action.CCPExit");
			this.cordova.getActivity().sendBroadcast(intent);
		} else if("checkInstall".equals(action)){
			if (isAppInstalled(CCPPACKAGE)) {
				callbackContext.success("Installed");
			}else{
				callbackContext.error("not install");
			}
		}
		// Every action, including an unknown one, returns true, so Cordova never reports an
		// invalid action.
		return true;
	}

	// 用于测试程序前台进程是否运行包名
	private boolean isAppProcessRunning(String pkgName) {
		boolean isAppRunning = false;
		// mActivityManager is set only in the connect and connectDoc branches, so one of them must
		// have run first.
		List<ActivityManager.RunningAppProcessInfo> list = mActivityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appInfo : list) {
			if (appInfo.processName.equals(pkgName)) {
				isAppRunning = true;
				break;
			}
		}
		return isAppRunning;
	}

	private boolean isAppInstalled(String pkgName) {
		boolean got = true;
		PackageManager packageManager = this.cordova.getActivity().getPackageManager();
		try {
			// The lookup throws NameNotFoundException when the package is absent, and that alone
			// makes the result false.
			packageManager.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			got = false;
		}
		return got;
	}

	/**
	 * The data always comes from CCPURL. httpUrl only chooses the local file name through getFile.
	 */
	protected void downLoadFile(final String httpUrl) {
		new Thread(new Runnable() {
			public void run() {
				final URL url;
				try {
					url = new URL(CCPURL);
					final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					// Only the connection is limited to five seconds; the reads have no timeout
					// set here.
					conn.setConnectTimeout(5000);
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream is = conn.getInputStream();// 获取输入流
						File file = null;
						if (is != null) {// 判断输入流是否为空
							file = getFile(httpUrl);
							FileOutputStream fos = new FileOutputStream(file);// 为指定的文件路径创建文件输出流
							byte[] buf = new byte[1024];
							int len = 0;
							while ((len = is.read(buf)) != -1) {
								fos.write(buf, 0, len);
							}
							fos.close();
							fos.flush();
						}
						is.close();
						// 安装
						openFile(file);
					} else {
						// A status other than 200 is reported to the caller held in
						// callbackContext.
						callbackContext.error("APK未安装");
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	final void openFile(File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		// A file: address would crash the start from Android 7 on; the installer reads it through the FileProvider.
		intent.setDataAndType(FileProvider.getUriForFile(ccpMain, ccpMain.getPackageName() + ".fileprovider", file), type);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		ccpMain.startActivity(intent);
	}

	/** 外部存储根目录下与URL同名的文件 */
	final File getFile(String httpUrl) {
		return new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), getFilePath(httpUrl));
	}

	/** 截取URL中最后一个/起的文件名 */
	private String getFilePath(String httpUrl) {
		int position = httpUrl.lastIndexOf("/");// 获取最后一条/的所在位置
		// The name keeps its leading slash because substring starts at the slash itself. With no
		// slash, position is -1 and substring throws.
		String fileName = httpUrl.substring(position, httpUrl.length());// 截取出文件的名称
		return fileName;
	}

	private void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		ccpMain.startActivity(intent);
	}

	ProgressDialog downloadDialog;// 下载进度条
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;

	/**
	 * Progress and the cancel flag are reset so that a new download does not inherit a cancelled
	 * or finished state.
	 */
	final void showDownloadDialog() {
		progress = 0;
		interceptFlag = false;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			downloadDialog = new ProgressDialog(this.cordova.getActivity());
		} else {
			downloadDialog = new ProgressDialog(this.cordova.getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		}
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setTitle("视频插件下载");
		downloadDialog.setMessage("正在更新，请耐心等待...\n更新完成后请重新登录康乐汇");
		// The maximum of 100 matches the percentage computed in mdownApkRunnable.
		downloadDialog.setMax(100);
		downloadDialog.setProgress(progress);
		downloadDialog.setIndeterminate(false);
		downloadDialog.setCancelable(true);

		downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				interceptFlag = true;// 标记为点击取消，作为should stop
			}
		});
		downloadDialog.setCanceledOnTouchOutside(false);
		// 点击外边的地方不会没收这个message
		downloadDialog.show();
		downloadApk();
	}

	private Thread downLoadThread; // 下载线程
	/**
	 * Copies CCPURL into LOCAL_APK_SAVEPATH + saveFileName in 1024-byte reads. It reports a
	 * percentage after each read and stops at end of stream or when interceptFlag is set.
	 */
	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				String apkUrl = CCPURL;
				Log.d("apkUrl", apkUrl);
				HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				File ApkFile;
				File file = new File(LOCAL_APK_SAVEPATH);
				if (!file.exists()) {// 判断文件目录是否存在
					file.mkdir();
				}

				ApkFile = new File(LOCAL_APK_SAVEPATH + saveFileName);
				FileOutputStream fos = new FileOutputStream(ApkFile);

				int count = 0;
				byte buf[] = new byte[1024];

				do {
					int numread = is.read(buf);
					count += numread;
					// For example, with a length of 2048 bytes, the first full read gives count
					// 1024 and progress 50. The final read returns -1, which lowers count by one
					// before the loop breaks.
					progress = (int) (((float) count / length) * 100);
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					if (numread <= 0) {
						// 下载完成
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					fos.write(buf, 0, numread);
				} while (!interceptFlag);// 点击取消停止下载

				fos.close();
				is.close();
				// 安装（取消时不安装未下完的文件）
				if (!interceptFlag) {
					openFile(ApkFile);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * progress and interceptFlag are shared. The download thread writes progress and reads
	 * interceptFlag, while the dialog writes interceptFlag and mHandler reads progress.
	 */
	int progress;
	boolean interceptFlag = false;

	private void downloadApk() {
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/**
	 * Runs on the thread of the Looper it was built with. It applies progress to the dialog, and
	 * on DOWN_OVER it closes the dialog and finishes the host Cordova activity.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				downloadDialog.setProgress(progress);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				cordova.getActivity().finish();
				break;
			default:
				break;
			}
		};
	};
	
}
