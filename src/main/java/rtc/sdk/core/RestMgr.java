/*
 * RestMgr keeps a map from group IDs to Group objects and tracks one "current" group ID in mGrpid.
 * groupCall checks that current ID, then hands each numbered group operation to a private method.
 * Each of those methods queues a Runnable that makes a blocking HTTP request through HttpManager
 * on a lazily created HandlerThread and passes the raw reply to the one GroupCallListener. Because
 * all requests go through the same Handler, they run one at a time in the order they were posted.
 * Server notifications arrive through onNotifyMsg, which rewrites member account IDs to their
 * app-side form and updates the static creator fields in RtcConst.
 */
package rtc.sdk.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

import jni.http.HttpManager;
import jni.http.HttpResult;
import jni.http.RtcHttpClient;
import jni.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtc.sdk.common.RtcConst;
import rtc.sdk.iface.DeviceListener;
import rtc.sdk.iface.GroupCallListener;
import rtc.sdk.iface.GroupMgr;

public class RestMgr implements CallObserver, GroupMgr {
	/**
	 * Values are stored as Object and cast back to Group in findGrpByID, so only Group instances
	 * should be put here.
	 */
	private HashMap<String,Object> GrpMap = new HashMap<String,Object>();
	String LOGTAG="RestMgr";
	public String mAppID;
	public String mUser;
	public String mToken;
	/**
	 * Set by addGrpByID only while no group is current, so the first group added becomes current
	 * and later additions leave it unchanged.
	 */
	public String mGrpid;
	GroupCallListener mGVListener = null;
	
	protected void removeGrpByID(String cid) {
		GrpMap.remove(cid);
		// Compares references with ==, so the current ID is cleared only when the very same String
		// object is passed in.
		if(mGrpid == cid)mGrpid = null;
	}


	protected void addGrpByID(String cid, Group grpv) {
		GrpMap.put(cid, grpv);
		if(mGrpid == null)
			mGrpid = cid;
	}


	protected Group findGrpByID(String cid) {
		return (Group) GrpMap.get(cid);
	}
	
    /**
     * Only a Group observer causes map removal and clears RtcConst.gCreater; every other call just
     * loses its observer, so it stops reporting here.
     */
    public void onClose(RtcCall call,int nType)
    {
		Utils.PrintLog(Log.WARN,"RestMgr onClose","nType:" +nType+" call.info"+call.info());
    	CallObserver ob = call.getObserver();
    	if(ob!=null)
    	{
    		if(ob instanceof Group)
    		{
    			Group grpInfo = (Group)ob;
    			removeGrpByID(grpInfo.mID);
    			if(GrpMap != null){
    				RtcConst.gCreater = "";
	    			GrpMap.remove(grpInfo.mID);
					Utils.PrintLog(Log.WARN,"RestMgr onClose","grpMap.remove"+grpInfo.mID);
    			}
    		}
    		
    	}
    	
		call.setObserver(null);
    }
    
    /**
     * Maps "uri" through userRtc2App_new, then splits the result at the first "-": for "abc-123",
     * "id" becomes "abc" and "uri" becomes "123". With no "-", substring(0,-1) throws
     * StringIndexOutOfBoundsException, which this catch does not handle.
     */
    public void filterInfo(RtcCall call,JSONObject rst)
    {
        try{
        	String RName = RtcRules.userRtc2App_new(rst.getString("uri"),mAppID);
        	rst.put("uri", RName.substring(RName.indexOf("-")+1));
			rst.put("id", RName.substring(0,RName.indexOf("-")));
        }catch(JSONException e)
        {
        	e.printStackTrace();
        }
    }

	/**
	 * The "msg" field of infos is itself a JSON string, so it is parsed a second time. Returns 0
	 * normally, -1 for an unknown group in ChangedInfo and -2 for one in CheckConnection; a
	 * JSONException is logged and the method returns 0. Only the first matching key in the else-if
	 * chain is handled.
	 */
	public int onNotifyMsg(int nResult, String infos, DeviceListener MainCallMgr) {//群组通知消息
		int ret = 0;
		Utils.PrintLog(Log.WARN, "RestMgr", "onNotifyMsg:" + nResult + "   infos:" + infos);
		String msg;
		try {
			JSONObject jsob = new JSONObject(infos);
			msg = jsob.getString("msg");
			jsob = new JSONObject(msg);
			if (jsob.has("ChangedInfo")) {//群组成员发生变化的消息
				JSONObject ChangedInfo = jsob.getJSONObject("ChangedInfo");
				String GID = ChangedInfo.getString("callID");
				Group grpInfo = findGrpByID(GID);
				if (grpInfo != null) {
					JSONArray memberlist = ChangedInfo.getJSONArray("memberlist");
					String AParty;
					for (int i = 0; i < memberlist.length(); i++) {
						JSONObject m = memberlist.getJSONObject(i);
						AParty = m.getString("appAccountID");
						if (m.has("memberStatus")){
							// Entries ending in UEType_Any are device-level accounts. For these,
							// only the local user's status 2 matters and it triggers a member-list
							// refresh. For other entries, status 2 records the account as the
							// group creator and status 3 clears it.
							if (AParty.endsWith(RtcConst.UEType_Any)) {
								// 自己的状态为2时重新获取成员列表
								if (AParty.startsWith(mUser) && m.getInt("memberStatus") == 2){
									// Called directly rather than through groupCall, so the
									// group-state check is skipped and the request uses whatever
									// mGrpid holds.
									groupCall_optGetMemberList(258, null);
								}
							} else {
								if (m.getInt("memberStatus") == 2) {
									RtcConst.gCreater = AParty;
								} else if (m.getInt("memberStatus") == 3) {
									RtcConst.gCreater = "";
								}
							}
						}
						m.remove("appAccountID");
						// Drops everything up to the first "-" and maps the rest using the global
						// RtcHttpClient.APPLICATIONID rather than mAppID, so the listener receives
						// app-side IDs in the same array that was parsed.
						AParty = RtcRules.userRtc2App_new(AParty.substring(AParty.indexOf("-") + 1), RtcHttpClient.APPLICATIONID);
						m.put("appAccountID", AParty);
					}
					if (mGVListener != null) {
						mGVListener.onNotify(memberlist.toString());
					}
				} else {
					Utils.PrintLog(Log.WARN, "RestMgr", "notfound grp:" + GID);
					ret = -1;//无法识别的群组ID，返回自定义错误码
				}
			} else if (jsob.has("CheckConnection")) {//连接检测消息
				JSONObject CheckConn = jsob.getJSONObject("CheckConnection");
				String GID = CheckConn.getString("ConfID");
				Group grpInfo = findGrpByID(GID);
				if (grpInfo == null) {
					Utils.PrintLog(Log.WARN, "RestMgr", "notfound grp:" + GID);
					ret = -2;//无法识别的群组ID，返回自定义错误码
				}
			} else if (jsob.has("kickedBy")) {
				// kickedBy and multiLogin are forwarded as device-state codes -1500 and -1501.
				MainCallMgr.onDeviceStateChanged(-1500);
			} else if (jsob.has("multiLogin")) {
				MainCallMgr.onDeviceStateChanged(-1501);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Utils.PrintLog(Log.WARN, "parseNotifyInfo JSONException", "" + e.getMessage());
		}
		return ret;
	}

	/**
	 * A return of 0 only means the operation was queued or ignored; the server result arrives
	 * later through mGVListener.onResponse.
	 */
	public int groupCall(int nFunID,String parameters) {
		int ret=0;
		Utils.PrintLog(Log.WARN,"RestMgr","groupCall:"+ RtcConst.getStringID(nFunID) +"   parameters:"+parameters);

		// Query, record and upload operations (264, 273, 274, 275..277) skip the group-state check
		// below.
		if(nFunID == 264) {
			groupCall_optQList(nFunID,parameters);
		}else if(nFunID == 273) {
			groupCall_optQRecord(nFunID,parameters);

		}else if(nFunID == 274) {
			groupCall_optMRecord(nFunID,parameters);

		}else if((nFunID >= 275) && (nFunID <= 277)) {
			groupCall_optUpLoad(nFunID,parameters);

		}else {
			// Join (263) is refused with -1 while a group is already current.
			if (nFunID == 263) {
				if (mGrpid != null) {
					return -1;
				}
			}else{
				// XOR refuses a create while a group exists and refuses anything else while none
				// exists. For example, 258 with mGrpid null gives false^true=true and returns -1,
				// while 257 with mGrpid null gives true^true=false and proceeds. IDs that pass but
				// have no case fall through and return 0.
				if ((nFunID == 257) ^ (mGrpid == null)) {
					return -1;
				}
			}
			switch (nFunID) {
				case 257:// 创建Group
					groupCall_optCreate(nFunID, parameters);
					break;
				case 258:
					groupCall_optGetMemberList(nFunID, parameters);
					break;
				case 259:
					groupCall_optInvitedMemberList(nFunID, parameters);
					break;
				case 260:
					groupCall_optKickedMemberList(nFunID, parameters);
					break;
				case 261:
					groupCall_optStreamManagement(nFunID, parameters);
					break;
				case 262:
					groupCall_optClose(nFunID, parameters);
					break;
				case 263:
					groupCall_optJoin(nFunID, parameters);
					break;
				case 265:
					groupCall_optMdisp(nFunID, parameters);
					break;
				case 272:
					groupCall_optRecord(nFunID, parameters);
					break;
			}
		}
		return ret;
	}

	/**
	 * The request is always sent with the user ID plus char_key and UEType_Current. bCreater
	 * becomes true on code 0 and false on any other code. A null or empty reply leaves bCreater
	 * unchanged but is still passed to the listener.
	 */
	private int groupCall_optCreate(int nFunID, String parameters) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					Utils.PrintLog(1,LOGTAG,"Runnable groupCall_optCreate");
					JSONObject jsonPar = new JSONObject(parameters);
					HttpManager.getInstance().createGroupCallJson(jsonPar, mUser);
					String User = mUser + RtcConst.char_key + RtcConst.UEType_Current;
					HttpResult httpRst = HttpManager.getInstance().GroupCall(User, jsonPar);
					String tmp = (String)httpRst.getObject();
					if(tmp!=null&&!tmp.equals(""))
					{
						JSONObject rst = new JSONObject(tmp);
						if(rst!=null&&rst.getInt("code")==0)
						{
							RtcConst.bCreater = true;
							if(!rst.isNull("callId")){
								Log.e("RestMgr", "GroupCall optCreate:"+rst.getString("callId"));
							}
						}else {
							RtcConst.bCreater = false;
						}
					}

					if(mGVListener!=null)
						mGVListener.onResponse(nFunID, tmp);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		post2WorkRunnable(r);
		return 0;
	}

	/**
	 * Like most operations below, it adds the char_key/UEType_Current suffix to the user only when
	 * bCreater is set and mUser ends with mAppID.
	 */
	private void groupCall_optGetMemberList(final int nFunID, final String parameters) {
		Utils.PrintLog(Log.WARN, "RestMgr", "groupCall_optGetMemberList");
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Utils.PrintLog(1,LOGTAG,"Runnable groupCall_optGetMemberList");
				String User = mUser;
				if (RtcConst.bCreater && mUser.endsWith(mAppID))
					User = mUser + RtcConst.char_key + RtcConst.UEType_Current;
				HttpResult httpRst = HttpManager.getInstance().getGroupMemeberList(User, mGrpid);
				if(httpRst.getObject()==null){
					if(mGVListener!=null)
						mGVListener.onResponse(nFunID,null);
				}
				else {
					try {
						JSONObject jsonobj = new JSONObject(httpRst.getObject().toString());
						// A non-"0" code sends the reply on unchanged; on "0", creator state is
						// updated and every appAccountID is rewritten first.
						if (jsonobj.getString("code").equals("0")) {
							JSONArray memberlist = jsonobj.getJSONArray("memberInfoList");
							for (int i = 0; i < memberlist.length(); i++) {
								JSONObject m = memberlist.getJSONObject(i);
								String AParty = m.getString("appAccountID");
								// Unlike onNotifyMsg, memberStatus is read without a has() check.
								// A missing field throws JSONException, and the catch then ends
								// the run without calling the listener.
								if (!AParty.endsWith(RtcConst.UEType_Any)) {
									if (m.getInt("memberStatus") == 2){
										RtcConst.gCreater = AParty;
									}else if (m.getInt("memberStatus") == 3){
										RtcConst.gCreater = "";
									}
								}
								AParty = AParty.substring(AParty.indexOf("-") + 1);
								AParty = RtcRules.userRtc2App_new(AParty, RtcHttpClient.APPLICATIONID);
								m.remove("appAccountID");
								m.put("appAccountID", AParty);
							}
						}
						if(mGVListener!=null)
							mGVListener.onResponse(nFunID, jsonobj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		post2WorkRunnable(r);

	}

	/**
	 * The request body comes from createMembermanagementJson, with "mode" set to an empty string.
	 */
	private void groupCall_optInvitedMemberList(final int nFunID, final String parameters) {
		Runnable r = new Runnable() {
			JSONObject jsonobj;
			@Override
			public void run() {
				try {
					jsonobj = HttpManager.getInstance().createMembermanagementJson(nFunID, parameters);
					jsonobj.put("mode", "");
					String User = mUser;
					if (RtcConst.bCreater && mUser.endsWith(mAppID))
						User = mUser + RtcConst.char_key + RtcConst.UEType_Current;
					Utils.PrintLog(Log.WARN, LOGTAG, "groupCall_optInvitedMemberList: " + jsonobj.toString());
					HttpResult httpRst = HttpManager.getInstance().InvitedMembermanagement(User, mGrpid, jsonobj);
					// Same reply rule as the other operations: a null object is reported as null,
					// anything else as toString(), and nothing is sent when no listener is set.
					if(httpRst.getObject()==null && mGVListener!=null){
						mGVListener.onResponse(nFunID,null);
					}
					else if(mGVListener!=null)
						mGVListener.onResponse(nFunID, httpRst.getObject().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		post2WorkRunnable(r);
	}

	private void groupCall_optKickedMemberList(final int nFunID, final String parameters) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					Utils.PrintLog(1,LOGTAG,"Runnable groupCall_optKickedMemberList");
					JSONObject jsonobj = HttpManager.getInstance().createMembermanagementJson(nFunID, parameters);
					// The body gets an empty "replacerMember" before it is sent.
					jsonobj.put("replacerMember", "");
					String User = mUser;
					if (RtcConst.bCreater && mUser.endsWith(mAppID))
						User = mUser + RtcConst.char_key + RtcConst.UEType_Current;
					HttpResult httpRst = HttpManager.getInstance().KickedMemberList(User,mGrpid, jsonobj);
					if(httpRst.getObject()==null && mGVListener!=null){
						mGVListener.onResponse(nFunID,null);
					}
					else if(mGVListener!=null)
						mGVListener.onResponse(nFunID, httpRst.getObject().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		post2WorkRunnable(r);
	}

	/**
	 * This does not clear mGrpid or GrpMap; in this class that happens only through removeGrpByID,
	 * called from onClose and NotifyCreateByType.
	 */
	private void groupCall_optClose(final int nFunID, final String parameters) {
		Utils.PrintLog(Log.WARN, "RestMgr", "groupCall_optClose:");
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Utils.PrintLog(1,LOGTAG,"Runnable groupCall_optClose");
				String User = mUser;
				if (RtcConst.bCreater && mUser.endsWith(mAppID))
					User = mUser + RtcConst.char_key + RtcConst.UEType_Current;
				HttpResult httpRst = HttpManager.getInstance().CloseGroupCall(User,mGrpid);//关闭群组
				if(httpRst.getObject()==null && mGVListener!=null) {
					mGVListener.onResponse(nFunID, null);
				}
				else if(mGVListener!=null)
					mGVListener.onResponse(nFunID, httpRst.getObject().toString());
			}
		};
		post2WorkRunnable(r);
	}

	private void groupCall_optStreamManagement(final int nFunID, final String parameters) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Utils.PrintLog(1,LOGTAG,"Runnable groupCall_optStreamManagement");
				String User = mUser;
				if (RtcConst.bCreater && mUser.endsWith(mAppID))
					User = mUser + RtcConst.char_key + RtcConst.UEType_Current;
				HttpResult httpRst = HttpManager.getInstance().GrpStreamManagement(User,mGrpid,parameters);
				if(httpRst.getObject()==null && mGVListener!=null){
					mGVListener.onResponse(nFunID,null);
				}
				else if(mGVListener!=null)
					mGVListener.onResponse(nFunID, httpRst.getObject().toString());
			}
		};
		post2WorkRunnable(r);
	}

	/**
	 * parameters must be JSON holding "grpid" and "gvccreator", or getString and getBoolean throw
	 * and no response is sent. "gvcpassword" is optional. The request invites only mUser, into the
	 * group named by grpid, because groupCall allows a join only while mGrpid is null.
	 */
	private void groupCall_optJoin(final int nFunID, final String parameters) {
		Runnable r = new Runnable() {
			JSONObject jsonobj = new JSONObject();
			@Override
			public void run() {
				try {
					JSONArray invitedmemberlist = new JSONArray();
					JSONObject obb = new JSONObject();
					obb.put("appAccountID", mUser);
					invitedmemberlist.put(0, obb);
					jsonobj.put("invitedmemberlist", invitedmemberlist);
					jsonobj.put("mode", "");
					JSONObject joinInfo = new JSONObject(parameters);

					if (joinInfo.has("gvcpassword")) {
						jsonobj.put("gvcpassword", joinInfo.getString("gvcpassword"));
					}

					String User = mUser;
					// Here the creator suffix depends on the caller's gvccreator flag instead of
					// RtcConst.bCreater.
					if (joinInfo.getBoolean("gvccreator") && mUser.endsWith(mAppID))
						User = mUser + RtcConst.char_key + RtcConst.UEType_Current;
					Utils.PrintLog(Log.WARN, LOGTAG, "groupCall_optJoin: " + jsonobj.toString());
					HttpResult httpRst = HttpManager.getInstance().InvitedMembermanagement(User, joinInfo.getString("grpid"), jsonobj);
					if (httpRst.getObject()==null && mGVListener!=null) {
						mGVListener.onResponse(nFunID, null);
					} else if (mGVListener != null)
						mGVListener.onResponse(nFunID, httpRst.getObject().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		post2WorkRunnable(r);
	}

	/**
	 * Reached without the group-state check, so mGrpid may be null when it is passed to
	 * QueryGrouplist.
	 */
	private void groupCall_optQList(final int nFunID, final String parameters) {
		Utils.PrintLog(Log.WARN, "RestMgr", "groupCall_optQList:");
		Runnable r = new Runnable() {
			@Override
			public void run() {
				String User = mUser;
				if (RtcConst.bCreater && mUser.endsWith(mAppID))
					User = mUser + RtcConst.char_key + RtcConst.UEType_Current;
				HttpResult httpRst = HttpManager.getInstance().QueryGrouplist(User,mGrpid);
				if(httpRst.getObject()==null && mGVListener!=null){
					mGVListener.onResponse(nFunID,null);
				}
				else if(mGVListener!=null)
					mGVListener.onResponse(nFunID, httpRst.getObject().toString());
			}
		};
		post2WorkRunnable(r);
	}
	
	private void groupCall_optMdisp(final int nFunID, final String parameters) {
		Utils.PrintLog(Log.WARN, "RestMgr", "groupCall_optMdisp:");
		Runnable r = new Runnable() {
			@Override
			public void run() {
				String User = mUser;
				if (RtcConst.bCreater && mUser.endsWith(mAppID))
					User = mUser + RtcConst.char_key + RtcConst.UEType_Current;
				HttpResult httpRst = HttpManager.getInstance().ManageDisplay(User,mGrpid,parameters);
				if(httpRst.getObject()==null && mGVListener!=null){
					mGVListener.onResponse(nFunID,null);
				}
				else if(mGVListener!=null)
					mGVListener.onResponse(nFunID, httpRst.getObject().toString());
			}
		};
		post2WorkRunnable(r);
	}
	
	private void groupCall_optRecord(final int nFunID, final String parameters) {
		Utils.PrintLog(Log.WARN, "RestMgr", "groupCall_optRecord:");
		Runnable r = new Runnable() {
			@Override
			public void run() {
				String User = mUser;
				if (RtcConst.bCreater && mUser.endsWith(mAppID))
					User = mUser + RtcConst.char_key + RtcConst.UEType_Current;
				HttpResult httpRst = HttpManager.getInstance().GrpRecord(User,mGrpid,parameters);
				if(httpRst.getObject()==null && mGVListener!=null){
					mGVListener.onResponse(nFunID,null);
				}
				else if(mGVListener!=null)
					mGVListener.onResponse(nFunID, httpRst.getObject().toString());
			}
		};
		post2WorkRunnable(r);
	}
	
	/**
	 * Sends the fixed string "xxx" in the group-ID position and passes the caller's parameters
	 * through.
	 */
	private void groupCall_optQRecord(final int nFunID, final String parameters) {
		Utils.PrintLog(Log.WARN, "RestMgr", "groupCall_optQRecord:");
		Runnable r = new Runnable() {
			@Override
			public void run() {
				String User = mUser;
				if (RtcConst.bCreater && mUser.endsWith(mAppID))
					User = mUser + RtcConst.char_key + RtcConst.UEType_Current;
				HttpResult httpRst = HttpManager.getInstance().GrpQRecord(User,"xxx",parameters);
				if(httpRst.getObject()==null && mGVListener!=null){
					mGVListener.onResponse(nFunID,null);
				}
				else if(mGVListener!=null)
					mGVListener.onResponse(nFunID, httpRst.getObject().toString());
			}
		};
		post2WorkRunnable(r);
	}
	
	/**
	 * Like the query-record call, it sends "xxx" as the group ID.
	 */
	private void groupCall_optMRecord(final int nFunID, final String parameters) {
		Utils.PrintLog(Log.WARN, "RestMgr", "groupCall_optMRecord:");
		Runnable r = new Runnable() {
			@Override
			public void run() {
				String User = mUser;
				if (RtcConst.bCreater && mUser.endsWith(mAppID))
					User = mUser + RtcConst.char_key + RtcConst.UEType_Current;
				HttpResult httpRst = HttpManager.getInstance().GrpMRecord(User,"xxx",parameters);
				if(httpRst.getObject()==null && mGVListener!=null){
					mGVListener.onResponse(nFunID,null);
				}
				else if(mGVListener!=null)
					mGVListener.onResponse(nFunID, httpRst.getObject().toString());
			}
		};
		post2WorkRunnable(r);
	}
	
	/**
	 * nFunID (275..277) is passed through so that HttpManager can tell which upload variant to
	 * perform.
	 */
	private void groupCall_optUpLoad(final int nFunID, final String parameters) {
		Utils.PrintLog(Log.WARN, "RestMgr", "groupCall_optUpLoad:");
		Runnable r = new Runnable() {
			@Override
			public void run() {
				String User = mUser;
				if (RtcConst.bCreater && mUser.endsWith(mAppID))
					User = mUser + RtcConst.char_key + RtcConst.UEType_Current;
				HttpResult httpRst = HttpManager.getInstance().LocalUpLoad(nFunID, User,parameters);
				if(httpRst.getObject()==null && mGVListener!=null){
					mGVListener.onResponse(nFunID,null);
				}
				else if(mGVListener!=null)
					mGVListener.onResponse(nFunID, httpRst.getObject().toString());
			}
		};
		post2WorkRunnable(r);
	}
	
	public void setGroupCallListener(GroupCallListener listener) {
		mGVListener = listener;
	}
	
	/**
	 * With no listener there is no one to take the new call, so it is detached, disconnected and
	 * removed from the map. That removal frees mGrpid, so a later create (257) can pass
	 * groupCall's check.
	 */
	public void NotifyCreateByType(Group grpInfo)
	{
		if(mGVListener !=null)
    	{
			mGVListener.onCreate(grpInfo.mCall);
    	}
    	else
    	{
			Log.e("RestMgr","NotifyCreateByType grpInfo:"+grpInfo);
    		grpInfo.setObserver(null);
    		grpInfo.mCall.disconnect();
    		grpInfo.mCall = null;
			removeGrpByID(grpInfo.mID);
    	}
    }
	
	/**
	 * Only the map is emptied; mGrpid and the work thread stay as they are, and clearWorkThread
	 * must be called separately.
	 */
	public void release()
	{
		GrpMap.clear();
	}

	Handler mWorkHandler = null;
	HandlerThread mWorkThread = null;

	/**
	 * Created lazily without synchronization, so the first calls should come from one thread to
	 * avoid creating two handlers.
	 */
	public Handler getWorkHandler() {
		if (mWorkHandler != null) {
			return mWorkHandler;
		}
		mWorkHandler = new Handler(getWorkLooper());
		return mWorkHandler;
	}

	public Looper getWorkLooper() {
		if (mWorkThread == null) {
			mWorkThread = new HandlerThread("Rtcclient_WorkThread");
			mWorkThread.start();

		}
		// HandlerThread.getLooper blocks until the started thread has prepared its Looper.
		return mWorkThread.getLooper();
	}

	/**
	 * quit() drops messages still waiting in the queue, and join waits at most 200 ms. The next
	 * post creates a fresh thread and handler.
	 */
	public void clearWorkThread() {
		if (mWorkHandler != null)
			mWorkHandler = null;
		if (mWorkThread != null) {
			if (mWorkThread.isAlive()) {
				mWorkThread.quit();
				try {
					mWorkThread.join(200);
				}catch(InterruptedException e)	{
					android.util.Log.e("clearWorkThread","工作线程释放出错");
				}
			}
			mWorkThread = null;
		}
	}

	/**
	 * Handler.post returns false when the looper is quitting, so the Runnable is not run.
	 */
	public boolean post2WorkRunnable(Runnable r) {
		return getWorkHandler().post(r);
	}

	/**
	 * uptimeMillis uses the SystemClock.uptimeMillis time base, not wall-clock time.
	 */
	public boolean post2WorkAtTime(Runnable r, long uptimeMillis) {
		return getWorkHandler().postAtTime(r, uptimeMillis);
	}

	public boolean post2WorkDelayed(Runnable r, long delayMillis) {
		return getWorkHandler().postDelayed(r, delayMillis);
	}
}
