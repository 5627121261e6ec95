/*
 * Implements the Device interface on top of a native SIP account. initAccount reads the JSON
 * account parameters, copies app id, token and user into RestMgr and RtcHttpClient statics, and
 * registers. From then on the anonymous Account subclass receives native callbacks for
 * registration, messages, plain and group calls and notifications, and forwards them to the
 * DeviceListener. A network Observer turns network changes into device-state codes and
 * re-registers. setVideoAttr pushes capture settings to native code just before each call path
 * creates its RtcCall.
 */
package rtc.sdk.core;

import android.os.Handler;
import android.util.Log;

import java.util.Observable;
import java.util.Observer;

import jni.http.HttpManager;
import jni.http.HttpResult;
import jni.http.RtcHttpClient;
import jni.sip.Account;
import jni.sip.Call;
import jni.sip.JniLib;
import jni.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.videoengine.VideoCaptureDeviceInfoAndroid;

import rtc.sdk.common.RtcConst;
import rtc.sdk.iface.ConnectionListener;
import rtc.sdk.iface.Device;
import rtc.sdk.iface.DeviceListener;
import rtc.sdk.iface.GroupMgr;

public class RtcAccount implements Device {
	DeviceListener mListener = null;
	int curNettype = -1002;
	private int videoResolution = RtcConst.Video_Resolution;
	private int packetizationMode = RtcConst.Packetization_Moode;

	/**
	 * 设置（本机）画面分辨率
	 */
	public void setVideoAttr(int type, int packetizationMode) {

		Utils.PrintLog(Log.WARN, "RtcAccount ", "setVideoAttr w_h="
				+ type + " RtcConst.Video_Resolution="+RtcConst.Video_Resolution);
		int width = 0;
		int height = 0;
		int frameRate = 15;
		switch (type) {
		// Any unlisted type, including the 2 used for group calls, yields 480x640 whatever the UE
		// type.
		default:
			if (RtcConst.UEType_Current.equals(RtcConst.UEType_Phone)) {
				width = 480;
				height = 640;
			} else {
				width = 480;
				height = 640;
			}
			break;
		case 1:// QCIF 176*144
			// Phone UE types get the pair swapped to portrait, here and for types 0, 3 and 4;
			// types 5, 6 and 7 stay landscape on every UE type.
			if (RtcConst.UEType_Current.equals(RtcConst.UEType_Phone)) {
				width = 144;
				height = 176;
			} else {
				width = 176;
				height = 144;
			}
			break;
		case 0:// CIF 352*288
			if (RtcConst.UEType_Current.equals(RtcConst.UEType_Phone)) {
				width = 288;
				height = 352;
			} else {
				width = 352;
				height = 288;
			}
			break;
		case 5:// VGA 640*480
			width = 640;
			height = 480;
			break;
		case 6:// 720P 1280*720
			width = 1280;
			height = 720;
			break;
		case 3:// 720P 1280*720 -- 手机兼容
			if (RtcConst.UEType_Current.equals(RtcConst.UEType_Phone)) {
				width = 720;
				height = 1280;
			} else {
				width = 1280;
				height = 720;
			}
			break;
		case 4:// 1080P 1920*1080 -- 手机兼容
			if (RtcConst.UEType_Current.equals(RtcConst.UEType_Phone)) {
				width = 1080;
				height = 1920;
			} else {
				width = 1920;
				height = 1080;
			}
			break;
		case 7: // 1080P 1920*1080
			width = 1920;
			height = 1080;
			break;
		}
		Utils.PrintLog(Log.WARN, "RtcAccount ", "gslv debug: RtcConst.UEType_Current="+RtcConst.UEType_Current+
				" width="+width+" height="+height+" frameRate="+frameRate);
		String tmp = null;
		try {
			// Example: type 0 on a phone with mode 1 builds
			// {"w":288,"h":352,"f":15,"nack":1,"pktmd":1}; the frame rate is 15 for every type.
			JSONObject sObj = new JSONObject();
			sObj.put("w", width);
			sObj.put("h", height);
			sObj.put("f", frameRate);
			sObj.put("nack", 1);
			sObj.put("pktmd", packetizationMode);
			tmp = sObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSON failure neither the stored fields nor the native option change.
			return;
		}
		this.videoResolution = type;
		this.packetizationMode = packetizationMode;
		JniLib.OptVal(1002, tmp);
	}

	public Account getSip() {
		return mSip;
	}

	public RestMgr mRest = new RestMgr();
	/**
	 * Created with no Looper argument, it binds to the Looper of the thread that constructs the
	 * account, which is where switchKa's re-registration runs.
	 */
	Handler aHandler = new Handler() {};

	Observer mNetworkListener = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			RtcNetwork nChange = ((RtcNetwork) observable);
			if (mListener != null) {

				curNettype = nChange.getType();
				// -2 reports -1003; -1 reports -1001 and resets the retry counter; anything else
				// reports -1002, sets the counter to 1 and refreshes registration. Nothing is
				// stored or reported while no listener is set.
				switch (curNettype) {
				case -2:
					curNettype = -1003;
					break;
				case -1:
					curNettype = -1001;
					netLoginCount = 0;
					break;
				default:
					curNettype = -1002;
					netLoginCount = 1;
					mSip.refresh();
					break;
				}
				mListener.onDeviceStateChanged(curNettype);
			}
		}
	};

	int netLoginCount = 0;
	Account mSip = new Account() {

		@Override
		public int onRegister(int status, String reason, int handshake) {
			if (mListener != null) {
				Utils.PrintLog(Log.WARN, "RtcAccount", "onRegister:" + status);
				// 401, 403, 404 and 407 are retried by refreshing while the counter is at most
				// NetMaxLoginCount, without telling the listener; after that, -1004 is reported.
				// Starting from 0 this allows NetMaxLoginCount+1 retries, and one fewer after a
				// reconnect has set the counter to 1.
				if (status != 200 && (status == 404 || status == 403 || status == 407 || status == 401)) {
					 if (netLoginCount <= RtcConst.NetMaxLoginCount) {
						netLoginCount++;
						mSip.refresh();
						Utils.PrintLog(Log.WARN, "RtcAccount", "NetLoginCount:"+netLoginCount);
						return 0;
					} else
						mListener.onDeviceStateChanged(-1004);
				} else {
					// Every other status, including 200, goes straight to the listener; 500 also
					// moves registration to the alternate server.
					mListener.onDeviceStateChanged(status);
					if (status == 500)
						switchKa();
				}
			}

			return 0;
		}

		@Override
		public int OnSendIm(int status) {
			if (mListener != null) {
				mListener.onSendIm(status);
				return 0;
			}
			return -1;
		}

		@Override
		public int OnReceiveIm(String from, String subject, String content) {
			if (mListener != null) {
				from = RtcRules.userRtc2App_new(from, mRest.mAppID);

				// Keeps only the text after the first '-'; with no '-', indexOf gives -1 and the
				// whole string is kept.
				from = from.substring(from.indexOf("-") + 1);
				mListener.onReceiveIm(from, subject, content);
				return 0;
			}

			return -1;
		}

		@Override
		public int onNewCall(int id, String uri, String callInfo, int callType) {
			if (mListener != null) {
				Utils.PrintLog(Log.WARN, "RtcAccount", "onNewCall:callType=" + callType);
				setVideoAttr(RtcConst.Video_Resolution, 1);
				RtcCall mCall = createCallObj();
				mCall.setObserver(mRest);
				mCall.bindIncoming(id, uri, callInfo, callType);

				mListener.onNewCall(mCall);
			} else {
				// With no listener, the incoming call is refused at once by hanging up the native
				// call id.
				Call mCall = new Call(id);
				mCall.hangup();
			}
			return 0;
		}

		@Override
		public int onDelCall(int id) {

			return 0;
		}

		@Override
		public int onNewCallEx(int id, String infos,int kpeertype) {

			Utils.PrintLog(Log.WARN, "RtcAccount::onNewCallEx", "callID=" + id+",callType="+kpeertype+",infos="+infos);
			JSONObject grpInfo = null;
			grpInfo = Group.ParseCallInfos(infos);
			Utils.PrintLog(Log.WARN, "RtcAccount", "onNewCallEx:" + grpInfo.toString());
			
			try {
				// Group calls use resolution type 2 (480x640); grptype 29 uses packetization mode
				// 0 and all others mode 1. A missing grptype only skips this step.
				if (29 == grpInfo.getInt("grptype")) {
					setVideoAttr(2, 0);
				} else {
					setVideoAttr(2, 1);
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			try {

				Group grp = mRest.findGrpByID(grpInfo.getString("grpid"));
				
				// An existing record is reused only when this side is the inviter; otherwise a new
				// Group is created, added under the parsed id, and takes its type from the parsed
				// info.
				if (grp != null && grpInfo.getBoolean("grpinviter")) { //邀请者 主动拉入的会议，如果GroupMap已经有记录了。
					Utils.PrintLog(Log.WARN, "RtcAccount", "onNewCallEx grpInfo!=null is grpcreater");
				} else { // 非邀请者,后台推送来的会议，GroupMap还没有创建，所以需创建
					if (grpInfo.getBoolean("grpinviter")){
						Utils.PrintLog(Log.WARN, "RtcAccount ", "onNewCallEx 收到了来电，却还未收到响应？");
					}
					grp = new Group(grpInfo.getString("grpid"));
					mRest.addGrpByID(grp.mID, grp);
					grp.setObserver(mRest);
					grp.mType = grpInfo.getInt("grptype");
					Utils.PrintLog(Log.WARN, "onNewCallEx:", "会议类型:"+grp.mType);
					RtcConst.isGroup = grp.mType;
				}
				
				if (grpInfo.has("kgrpname")){
					grp.mgvcname = grpInfo.getString("kgrpname"); 
				}
				
				Utils.PrintLog(Log.WARN, "RtcAccount:", "onNewCallEx:"+grp.mType+"grpname:"+grp.mgvcname);
				
				int nCallType = RtcConst.CallType_Audio;
				// Types above 9 are treated as audio plus video, the rest as audio only.
				if (grp.mType > 9)
					nCallType = RtcConst.CallType_A_V;
				
				grp.mCall = createCallObj();
				grp.mCall.setObserver(grp);
				grp.mCall.bindIncoming(id,
						grpInfo.getString("uri"), null, nCallType);
				if (grpInfo.getBoolean("grpinviter")) {
					// 自动接听
					
					grp.mbGrpInviter = true;
					RtcConst.bCreater = true;
					
				} else {
					RtcConst.bCreater = false;
				}

				// The creation notice goes out before the auto-accept, so the app sees the group
				// before the call is answered.
				mRest.NotifyCreateByType(grp);

				if (grp.mbGrpInviter){

					Utils.PrintLog(Log.WARN, "RtcAccount:", "kGrpInviter is true  mCall.accept");
					grp.mCall.accept(nCallType);
				}
			} catch (JSONException e1) {
				// A missing field, such as grpid after a failed parse, ends handling here without
				// notifying or accepting.
				e1.printStackTrace();
			}
			return 0;
		}

		@Override
		public int onNotifyMsg(int nStatus, String infos) {
			Utils.PrintLog(Log.WARN, "DeviceImpl::onNotifyMsg", "nStatus=" + nStatus
					+ ",infos=" + infos);
			return mRest.onNotifyMsg(nStatus, infos, mListener);
		}
	};

	@Override
	public void setDeviceListener(DeviceListener evt) {
		mListener = evt;
	}

	String accParam;

	public int initAccount(String acc) {
		// Saved before parsing so that switchKa can rebuild the registration from it.
		accParam = acc;
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(acc);
			// acc.appid, acc.pwd and acc.user are required, and a missing one leads to
			// ErrParameters. acc.appid is removed before the JSON is handed to registration.
			RtcHttpClient.APPLICATIONID = mRest.mAppID = jsonObject
					.getString("acc.appid");

			jsonObject.remove("acc.appid");

			RtcHttpClient.capabailityToken = mRest.mToken = jsonObject
					.getString("acc.pwd");

			mRest.mUser = jsonObject.getString("acc.user");
			
			// Without acc.uri, one is built from user, app id and UE type (acc.type overrides the
			// global if present), and acc.user is dropped.
			if (!jsonObject.has("acc.uri")) {
				
				jsonObject.remove("acc.user");
				if (jsonObject.has("acc.type"))
					RtcConst.UEType_Current = jsonObject.getString("acc.type");
				
				jsonObject.put("acc.uri", RtcRules.userApp2Rtc_new(mRest.mUser, mRest.mAppID, RtcConst.UEType_Current));
			}

			RtcHttpClient.accoutId = mRest.mUser = jsonObject.getString("acc.uri");

			// Cuts the last UEType_Current.length()+char_key.length() characters off the uri, so
			// the uri must be longer than that suffix.
			mRest.mUser = mRest.mUser.substring(
					0,
					mRest.mUser.length() - RtcConst.UEType_Current.length()
							- RtcConst.char_key.length());
			if (!jsonObject.has("acc.svr"))
				jsonObject.put("acc.svr", RtcConst.SvrAddr);

			// Only a successful registration attaches the network observer and returns 1;
			// otherwise the listener gets ErrParameters and -1 is returned.
			if (mSip.registerFull(jsonObject.toString())) {
				RtcNetwork.AddListener(mNetworkListener);
				return 1;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (mListener != null)
			mListener.onDeviceStateChanged(RtcConst.ErrParameters);
		return -1;
	}

	@Override
	public void release() {
		// The observer is detached first so that a network change cannot refresh an account being
		// released; after this, mSip is null and connect returns null.
		RtcNetwork.DelListener(mNetworkListener);

		if (mSip != null) {
			disConnectAll();
			mSip.release();
			mSip = null;
		}
		
		if (mRest != null) {
			 mRest.release();
			 mRest = null;
		}
	}

	@Override
	public RtcCall connect(String infoRequest, ConnectionListener recallback) {
		JSONObject jsonObject = null;
		if (mSip != null) {
			try {
				jsonObject = new JSONObject(infoRequest);
				Utils.PrintLog(Log.WARN, "RtcAccount", "connect callType="
						+ jsonObject.getInt("t"));
				setVideoAttr(RtcConst.Video_Resolution, 1);
				RtcCall mCall = createCallObj();

				mCall.setObserver(mRest);
				if (recallback != null)
					mCall.setIncomingListener(recallback);

				String remote = jsonObject.getString("uri");
				String infos = "";
				if (jsonObject.has("ci"))
					infos = jsonObject.getString("ci");
				// infoRequest needs uri and t (the call type), while ci is optional; without a
				// camera the call is forced to audio whatever t asks for.
				if(!VideoCaptureDeviceInfoAndroid.bHaveCamera)return mCall.bindOutgoing( mSip.getObjID(),
                        remote, infos, RtcConst.CallType_Audio);
                return mCall.bindOutgoing(mSip.getObjID(), remote, infos,
						jsonObject.getInt("t"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public RtcCall createCallObj() {
		return new RtcCall();
	}

	@Override
	public void disConnectAll() {
	}

	@Override
	public GroupMgr getGroup() {
		return mRest;
	}

	@Override
	public int sendIm(String to, String subject, String content) {
		return mSip.sendIm(to, subject, content);
	}

	@Override
	public int queryStatus(final String param) {
		// Returns 0 at once; the HTTP query runs on RestMgr's worker, and the result arrives
		// through onQueryStatus: the response body when status is 0, otherwise the error message.
		mRest.post2WorkRunnable(new Runnable() {
			
			@Override
			public void run() {
				try {
					Utils.PrintLog(1, "RtcAccount", "Runnable queryStatus");
					
					JSONObject jJson = new JSONObject(param);
					
					Log.e("queryStatus","param:"+param);
					
					HttpResult res = HttpManager.getInstance().QueryUserStatus(jJson);

					String strResp = (String) res.getObject();
					int status = res.getStatus();
					String strErrMsg = res.getErrorMsg();
					Utils.PrintLog(Log.WARN, "RtcAccount queryStatus", "jsonresp:"+strResp);
					
					if (mListener == null)
						return;
					if (status == 0)
						mListener.onQueryStatus(status, strResp);
					else
						mListener.onQueryStatus(status, strErrMsg);
				} catch (JSONException e1) {
					if (mListener != null)
						mListener.onQueryStatus(HttpManager.ERROR_JSON_EXCEPTION, "网未获取到数据异常");
					e1.printStackTrace();
				}
			}
		});
		
		
		return 0;
	}

	public void switchKa() {
		aHandler.post(new Runnable() {

			@Override
			public void run() {
				// initAccount stores the new parameters and this step then clears them, so the
				// switch happens once; later 500s find accParam null and do nothing.
				if (accParam != null) {

					mSip.release();
					RtcConst.SvrAddr = RtcConst.SvrAddr_TCP[1];
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(accParam);
						jsonObject.remove("acc.svr");
						jsonObject.put("acc.svr", RtcConst.SvrAddr);
						initAccount(jsonObject.toString());
						accParam = null;
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		});
	}
}
