/*
 * Builds JSON request bodies for the RTC REST service, sends them through RtcHttpClient and wraps
 * each reply in an HttpResult. Most calls work the same way: they build a path from
 * RtcHttpClient.APPLICATIONID, the account and the call ID, then POST, GET or DELETE it and store
 * the reply. A null or empty reply becomes ERROR_RECEIVE_NULL, and an RTCException becomes
 * ERROR_HTTP_EXCEPTION or -1. The create methods prepare bodies for the matching send methods,
 * turning member names into RTC account IDs through RtcRules.userApp2Rtc. getServerAddress
 * downloads the server list and, through parser_serverAddrItemNew and the instance counters, fills
 * the static address fields of RtcConst.
 */
package jni.http;

import android.util.Log;

import jni.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtc.sdk.common.RtcConst;
import rtc.sdk.core.RtcRules;

/**
 * getInstance hands out one shared instance. Its own state is only the parser counters, because
 * every server address is written into static RtcConst fields.
 */
public class HttpManager {
	/**
	 * Codes from 9000 upward mark failures found on the client side and go into HttpResult's
	 * status. On the success paths that parse a reply, the status is instead the server's code
	 * field.
	 */
	public  static final int HTTP_SUCCESS = 0;
	public  static final int HTTP_RESULT = 10000;
	public  static final int ERROR_NET_NOT_CONNECTEED = 9000;
	public static final int ERROR_OTHER = 9001;
	public static final int ERROR_SEND_PARAM = 9002;
	public static final int ERROR_HTTP_EXCEPTION = 9003;
	public static final int ERROR_JSON_EXCEPTION = 9004;
	public static final int ERROR_SQL_EXCEPTION = 9005;
	public static final int ERROR_NO_LOGIN = 9006;
	public static final int ERROR_RECEIVE_NULL = 9007;
	/**
	 * These messages go with the status codes above. http_error is also set for empty replies in
	 * several group-call methods.
	 */
	public static final String http_error = "网络异常";
	public static final String send_error = "网输入内容有误异常";
	public static final String receive_error = "接收内容错误";
	public static final String receive_null = "接收内容空";
	public static final String json_error = "网未获取到数据异常";

	public static final String sql_error = "网数据库操作异常异常";
	public static final String no_login_error = "网应用还没有用户登陆过异常";

	public static final int HTTP_SESSIONOUT = 100004;

	/**
	 * Path segment added to the caller's base URL in getCapabilityToken. It is public and not
	 * final, so changing it moves the endpoint for every later call.
	 */
	public static String CapabilityToken = "CapabilityToken";
	/**
	 * Counts the TURN, TURNDNS and TCP proxy items met in one getServerAddress pass. At zero, the
	 * next matching item allocates a fresh array; at higher values it merges into that array or
	 * fills its next slot.
	 */
	private int turn_cnt =0 ;
	private int turndns_cnt =0;
	private int proxcytcp_cnt =0 ;
	private String LOGTAG = "HttpManager";
    /**
     * Transport names matched against each item's transPortType. TURN and TURNDNS items are
     * accepted only with the DEFAULT transport.
     */
    private String TransPT_PROXYUDP="UDP"; 
    private String TransPT_PROXYTCP="TCP";
    private String TransPT_PROXYTLS="TLS";
    private String TransPT_RESTHTTP="HTTP";
    private String TransPT_RESTHTTPS="HTTPS";
    private String TransPT_TURN="DEFAULT";

    /**
     * Server type names, matched case-sensitively against the serverType (or type) of each
     * serverInfolist item.
     */
    private String SerType_TURN="TURN";
    private String SerType_TURNDNS="TURNDNS";
    private String SerType_PROXY="Proxy";
    private String SerType_REST="REST";
    
    private String SerType_UPLOADPAR="uploadPar";
    /**
     * Sent as the GVCType path segment of GroupCall.
     */
    private int grptype ;
	private static HttpManager instance = null;
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static HttpManager getInstance(){
		if (instance == null) {
			instance = new HttpManager();
		}
		return instance;
	}
	/*
	authType: 鉴权类型
	appAccountID: RTC用户账号
	grantedCapabiltyID: 能力ID
	callbackURL: 用户终端通知的URL地址
	userTerminalSN: 用户终端识别编码
	userTerminalType: 终端类型
	 */
	public JSONObject CreateTokenJson(int authType,String appAccountID,String grantedCapabiltyID,String callbackURL){
		// The account gets RtcConst.UEAPPID_Current and a hyphen in front, so app ID X with
		// account alice is sent as X-alice. Serial number and terminal type come from RtcConst,
		// not from parameters. A JSONException is only printed, so the returned object may hold
		// only the fields put before the failure.
		JSONObject json_param = new JSONObject();
		try {
			Utils.PrintLog(Log.WARN, LOGTAG, "getCapabilityToken:" +appAccountID);
			json_param.put("authType", authType);
			json_param.put("appAccountID", RtcConst.UEAPPID_Current + "-" + appAccountID);
			json_param.put("grantedCapabiltyID", grantedCapabiltyID);
			json_param.put("callbackURL", callbackURL);
			json_param.put("userTerminalSN", RtcConst.userTerminalSN);
			json_param.put("userTerminalType", RtcConst.UEType_Current);
			Utils.PrintLog(Log.WARN, LOGTAG, "CreateTokenJson:" +json_param.toString());
			} catch (JSONException e) {
			e.printStackTrace();
		}
		return json_param;
	}
	
	public HttpResult getCapabilityToken(JSONObject json_param,String strUrl,String appAccountID) {
		HttpResult result = new HttpResult();
		// The endpoint is the caller's base URL plus the CapabilityToken segment, so base B gives
		// B/CapabilityToken. The base and the account are also passed to the four-argument
		// RestHttpPost.
		String path = strUrl + "/" + CapabilityToken;
		RtcHttpClient httpAccess = new RtcHttpClient();
		String json_result = null;
		try {
			json_result = httpAccess.RestHttpPost(path, json_param.toString(),strUrl,appAccountID);
			Utils.PrintLog(Log.WARN, LOGTAG, "RestHttpPost:json_result:"+json_result);
			if (json_result != null && !json_result.equals("")) {
				// Unlike most methods here, the result object is the parsed JSONObject, not the
				// raw string. Both code and reason must be present. If either is missing,
				// JSONException sets status -1 with json_error, even though setObject has already
				// run.
				JSONObject json = new JSONObject(json_result);
				result.setObject(json);
				int code = 	json.getInt("code");
				String error = json.getString("reason");
				result.setErrorMsg(error);
				result.setStatus(code);
			}
			else {
				result.setErrorMsg(receive_null);
				result.setStatus(ERROR_RECEIVE_NULL);	
			}
			} catch (RTCException e) {
			Utils.PrintLog(Log.WARN, LOGTAG, "RTCException:");
			e.printStackTrace();
			// A transport failure gives -1 here, while the group-call methods give
			// ERROR_HTTP_EXCEPTION.
			result.setStatus(-1);
			result.setErrorMsg(http_error);
		} catch (JSONException e) {
			Utils.PrintLog(Log.WARN, LOGTAG, "JSONException:");
			e.printStackTrace();
			result.setStatus(-1);
			result.setErrorMsg(json_error);	
		}
		return result;
	}
	
	/*
	gvccreator：会议创建者
	gvccreatorTerminalType：会议创建者的终端类型
	gvcmaxmember：会议最大成员数
	gvcattendingPolicy
	gvcpassword：会议加入的密码
	gvcinviteeList：邀请成员列表
	gvccreatorCalbackURL
	gvccreatorCalbackMethod
	 */
	public JSONObject createGroupCallJson(JSONObject json_param,String appAccountID){
		// Changes the caller's object in place and returns that same object. A gvcpassword the
		// caller supplied is kept; otherwise a fixed default is set. gvcinviteeList must be
		// present as a comma-separated string. If it is missing, getString throws and the object
		// comes back with only the fields set before that point.
		Utils.PrintLog(Log.WARN, LOGTAG, "createGroupVoiceCallJson() list:" +appAccountID);
	
		try {
			json_param.put("gvccreator", appAccountID);
			json_param.put("gvccreatorTerminalType", RtcConst.UEType_Current);
			json_param.put("gvcmaxmember", "16");
			json_param.put("gvcattendingPolicy", 1);
			if(!json_param.has("gvcpassword"))
				json_param.put("gvcpassword","kong");
			json_param.put("gvccreatorCalbackURL", "http://www.baidu.com");
			json_param.put("gvccreatorCalbackMethod", "Post");
		// The creator is always entry 0 and is joined with RtcConst.char_key and the terminal
		// type. Invitees use the app-ID-and-hyphen form, so inviting b,c gives three entries, at
		// indices 0, 1 and 2.
		JSONArray invitelistarray = new JSONArray();
		JSONObject invitee = new JSONObject();
		invitee.put("appAccountID",appAccountID+ RtcConst.char_key + RtcConst.UEType_Current);
		invitelistarray.put(0, invitee);
		String inviterlist = json_param.getString("gvcinviteeList");
		// Removing the text here and putting the array back at the end swaps the comma-separated
		// string for a JSON array under the same key.
		json_param.remove("gvcinviteeList");
			// An empty string splits into one empty name, and that name still produces an invitee
			// entry.
			String [] list = inviterlist.split(",");
			if (list != null) {
				for (int i = 0; i < list.length; i++) {
					JSONObject jsonobj= new JSONObject();
					jsonobj.put("appAccountID", RtcConst.UEAPPID_Current + "-" + RtcRules.userApp2Rtc(list[i],RtcHttpClient.APPLICATIONID));
					invitelistarray.put(i+1, jsonobj);
				}
			}
			json_param.put("gvcinviteeList", invitelistarray);
			Utils.PrintLog(Log.WARN, LOGTAG, "createGroupVoiceCallJson:" +json_param.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json_param;
	}
	
	public HttpResult GroupCall(String appAccountID,JSONObject json_param) {
		HttpResult result = new HttpResult();
		// For account a the path is APPLICATIONID/AppAccountID/a/GVCType/<grptype>/GroupCall.
		String path = RtcHttpClient.APPLICATIONID + "/AppAccountID/" + appAccountID + "/GVCType/"+grptype+ "/GroupCall";
		Utils.PrintLog(1, LOGTAG, "GroupCall url:" + path);
		RtcHttpClient httpAccess = new RtcHttpClient();
		String json_result = null;
		try {
			json_result = httpAccess.RestHttpPost(path, json_param.toString());
			Utils.PrintLog(Log.WARN, LOGTAG, "RestHttpPost:json_result:"+json_result);

			// The raw reply is stored without parsing. The status is set only for an empty or null
			// reply, so the server's code is never copied into the status here.
			result.setObject(json_result);
			if(json_result == null || json_result.equals("")){		
				result.setErrorMsg("返回包体为空");
				result.setStatus(ERROR_RECEIVE_NULL);
			}

			} catch (RTCException e) {
			Utils.PrintLog(Log.WARN, LOGTAG, "RTCException:");
			e.printStackTrace();
			result.setStatus(ERROR_HTTP_EXCEPTION);
			result.setErrorMsg(http_error);
		} 
		return result;
	}
	public HttpResult getGroupMemeberList(String account,String calID) { 
		Utils.PrintLog(Log.WARN, LOGTAG, "getGroupMemeberList:" +calID);
		HttpResult result = new HttpResult();
		try {
			String path = RtcHttpClient.APPLICATIONID + "/AppAccountID/" + account
				+ "/CallID/" + calID + "/MemberManagement/GetMemberlist";
			RtcHttpClient httpAccess = new RtcHttpClient();
			String json_result = null;
			// The path building and the GET both sit inside the try. An RTCException therefore
			// gives -1 with a literal English message instead of the shared constants.
			json_result = httpAccess.RestHttpGet(path, false);
			Utils.PrintLog(Log.WARN, LOGTAG, "getGroupMemeberList:json_result:"+json_result);
			if (json_result != null && !json_result.equals("")) {
				result.setObject(json_result);
				// Status and message come from the reply's code and reason fields, while the raw
				// string stays as the object. Either key missing sends control to the
				// JSONException branch.
				JSONObject json = new JSONObject(json_result);
				int code = 	json.getInt("code");
				String error = json.getString("reason");
				result.setErrorMsg(error);
				result.setStatus(code);				
			}
			else {
				result.setErrorMsg("接收为空");
				result.setStatus(ERROR_RECEIVE_NULL);
			}

			} catch (RTCException e) {
			Utils.PrintLog(Log.WARN, LOGTAG, "RTCException:");
			e.printStackTrace();
			result.setStatus(-1);
			result.setErrorMsg("http error");
		} catch (JSONException e) {
			Utils.PrintLog(Log.WARN, LOGTAG, "JSONException:");
			e.printStackTrace();
			result.setStatus(-1);
			result.setErrorMsg(" json error");
		}
		return result;
	}
	/*
	 * 成员操作对象列表
	 */
	public JSONObject createMembermanagementJson(int type,String list){
		Utils.PrintLog(Log.WARN, LOGTAG, "createMembermanagementJson()");
		JSONObject json_param = new JSONObject();
		try {
			// Each comma-separated name becomes one appAccountID entry, in the same order. An
			// empty list string still gives one entry, built from an empty name.
			String [] array = list.split(",");
			JSONArray jsonarray = new JSONArray();
			for(int i=0;i<array.length;i++){
				JSONObject jsonobj = new JSONObject();
					jsonobj.put("appAccountID", RtcConst.UEAPPID_Current + "-" +RtcRules.userApp2Rtc(array[i],RtcHttpClient.APPLICATIONID));
				// When gCreater contains the derived ID, the entry is replaced by gCreater itself,
				// so the creator is always named in that exact form.
				if(RtcConst.gCreater.contains(jsonobj.getString("appAccountID"))){
					jsonobj.remove("appAccountID");
					jsonobj.put("appAccountID", RtcConst.gCreater);
				}
				jsonarray.put(i, jsonobj);	
			}
			// 259: invite members, 260: kick members
			if (type == 259) 
				json_param.put("invitedmemberlist", jsonarray);
			else if(type == 260)
				json_param.put("kickedMemberList", jsonarray);
			Utils.PrintLog(Log.WARN, LOGTAG, "createMembermanagementJson:" +json_param.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		// For a type other than 259 or 260 the built array is dropped and an empty object is
		// returned.
		return json_param;
	}
	public HttpResult InvitedMembermanagement(String account,String calID,JSONObject json_param) {
		Utils.PrintLog(Log.WARN, LOGTAG, "InvitedMembermanagement");
		HttpResult result = new HttpResult();
		String path = RtcHttpClient.APPLICATIONID + "/AppAccountID/" + account
		+ "/CallID/" + calID + "/MemberManagement/";
		// A body carrying gvcpassword is sent to ApplyToJoin and any other body to InviteMember.
		// For account a and call c this gives
		// .../AppAccountID/a/CallID/c/MemberManagement/InviteMember.
		if (json_param.has("gvcpassword")) 
			path = path +"ApplyToJoin";
		else 
			path = path +"InviteMember";
		RtcHttpClient httpAccess = new RtcHttpClient();
		String json_result = null;
		try {
			json_result = httpAccess.RestHttpPost(path, json_param.toString());
			Utils.PrintLog(Log.WARN, LOGTAG, "RestHttpPost:json_result:"+json_result);
			// A non-empty reply is stored without parsing, so this method never sets the status on
			// success.
			if (json_result != null && !json_result.equals("")) {
				result.setObject(json_result);

			}
			else {
				result.setErrorMsg(receive_null);
				result.setStatus(ERROR_RECEIVE_NULL);	
			}

			} catch (RTCException e) {
			Utils.PrintLog(Log.WARN, LOGTAG, "RTCException:");
			e.printStackTrace();
			result.setStatus(ERROR_HTTP_EXCEPTION);
			result.setErrorMsg(http_error);
		} 
		return result;
	}
	public HttpResult KickedMemberList(String account,String calID,JSONObject json_param) {
		Utils.PrintLog(Log.WARN, LOGTAG, "KickedMemberList");
		HttpResult result = new HttpResult();
		String path = RtcHttpClient.APPLICATIONID + "/AppAccountID/" + account
		+ "/CallID/" + calID + "/MemberManagement/Quit";
		RtcHttpClient httpAccess = new RtcHttpClient();
		String json_result = null;
		try {
			json_result = httpAccess.RestHttpPost(path, json_param.toString());
			Utils.PrintLog(Log.WARN, LOGTAG, "KickedMemberList:"+json_result);
			if (json_result != null && !json_result.equals("")) {
				result.setObject(json_result);

			}
			else {
				result.setStatus(ERROR_RECEIVE_NULL);
				result.setErrorMsg(http_error);
			}
			} catch (RTCException e) {
			Utils.PrintLog(Log.WARN, LOGTAG, "RTCException:");
			e.printStackTrace();
			result.setStatus(ERROR_HTTP_EXCEPTION);
			result.setErrorMsg(http_error);
		} 
		return result;
	}
	
	
	
	
	public HttpResult CloseGroupCall(String account,String calID) {
		Utils.PrintLog(Log.WARN, LOGTAG, "CloseGroupCall");
		HttpResult result = new HttpResult();
		String path = RtcHttpClient.APPLICATIONID + "/AppAccountID/" + account
		+ "/CallID/" + calID + "/GroupCall";
		RtcHttpClient httpAccess = new RtcHttpClient();
		String json_result = null;
		try {
			// Sends an HTTP DELETE with an empty body to CallID/<id>/GroupCall. This path has no
			// GVCType segment.
			json_result = httpAccess.RestHttpDelete(path, "");
			Utils.PrintLog(Log.WARN, LOGTAG, "CloseGroupCall:" +json_result);
			if (json_result != null && !json_result.equals("")) {
				result.setObject(json_result);
			}
			else {
				result.setStatus(ERROR_RECEIVE_NULL);
				result.setErrorMsg(http_error);
			}

			} catch (RTCException e) {
			Utils.PrintLog(Log.WARN, LOGTAG, "RTCException:");
			e.printStackTrace();
			result.setStatus(ERROR_HTTP_EXCEPTION);
			result.setErrorMsg(http_error);
		}
		return result;
	}
	
	
	/*
	 * 修改流属性
	 */
	public HttpResult GrpStreamManagement(String account, String callId, String json){
		// The caller passes the text of a JSON array. Each element's member name is rewritten in
		// place to its RTC account ID, or to gCreater for the creator, and the array is wrapped as
		// memberOperationList. If the text does not parse or an element lacks member, the
		// exception is only printed, and whatever was built so far is still posted, which may be
		// an empty object.
		JSONObject json_param = new JSONObject();
		try {
			JSONArray array = new JSONArray(json);
			int len = array.length();
			for (int i =0; i<len ;i++) {
				JSONObject object = array.getJSONObject(i);
				String member = object.getString("member");
				String appAccountID = RtcConst.UEAPPID_Current + "-" + RtcRules.userApp2Rtc(member,RtcHttpClient.APPLICATIONID);
				if(RtcConst.gCreater.contains(appAccountID)){
					appAccountID = RtcConst.gCreater;
				}
				// Removing and then putting keeps only the new value, so member bob becomes
				// UEAPPID_Current, a hyphen, then bob's mapped name.
				object.remove("member");
				object.put("member", appAccountID);
			}
			json_param.put("memberOperationList", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		HttpResult result = new HttpResult();
		String path = RtcHttpClient.APPLICATIONID + "/AppAccountID/" + account
				+ "/CallID/" + callId + "/AVStreamManagement";
		Utils.PrintLog(1, LOGTAG, "GroupCall url:" + path);
		RtcHttpClient httpAccess = new RtcHttpClient();
		String json_result = null;
		try {
			json_result = httpAccess.RestHttpPost(path, json_param.toString());
			Utils.PrintLog(Log.WARN, LOGTAG, "RestHttpPost:json_result:"+json_result);

			if (json_result != null && !json_result.equals("")) {
				result.setObject(json_result);
			}
			else {
				result.setStatus(ERROR_RECEIVE_NULL);
				result.setErrorMsg(http_error);
			}

			} catch (RTCException e) {
			Utils.PrintLog(Log.WARN, LOGTAG, "RTCException:");
			e.printStackTrace();
			result.setStatus(ERROR_HTTP_EXCEPTION);
			result.setErrorMsg(http_error);
		} 
		return result;
	}	
	
	/*
	 * 视频显示管理
	 */
	public HttpResult ManageDisplay(String account, String callId, String json){
		Utils.PrintLog(Log.WARN, LOGTAG, "ManageDisplay");
		HttpResult result = new HttpResult();
		String path = RtcHttpClient.APPLICATIONID + "/AppAccountID/" + account
		+ "/CallID/" + callId + "/VideoDisplayManagement";
		RtcHttpClient httpAccess = new RtcHttpClient();
		String json_result = null;
		try {
			// The caller's JSON text is posted as it is, with no member names rewritten.
			json_result = httpAccess.RestHttpPost(path, json);
			Utils.PrintLog(Log.WARN, LOGTAG, "ManageDisplay:" +json_result);
			if (json_result != null && !json_result.equals("")) {
				result.setObject(json_result);

			}
			else {
				result.setStatus(ERROR_RECEIVE_NULL);
				result.setErrorMsg(http_error);
			}

			} catch (RTCException e) {
			Utils.PrintLog(Log.WARN, LOGTAG, "RTCException:");
			e.printStackTrace();
			result.setStatus(ERROR_HTTP_EXCEPTION);
			result.setErrorMsg(http_error);
		}
		return result;
	}	
	/*
	 * 录制
	 */
	public HttpResult GrpRecord(String account, String callId, String json){
		Utils.PrintLog(Log.WARN, LOGTAG, "GrpRecord");
		HttpResult result = new HttpResult();
		String path = RtcHttpClient.APPLICATIONID + "/AppAccountID/" + account
		+ "/CallID/" + callId + "/RecordConf";
		RtcHttpClient httpAccess = new RtcHttpClient();
		String json_result = null;
		try {
			// Same flow as ManageDisplay; only the endpoint differs: RecordConf.
			json_result = httpAccess.RestHttpPost(path, json);
			Utils.PrintLog(Log.WARN, LOGTAG, "GrpRecord:" +json_result);
			if (json_result != null && !json_result.equals("")) {
				result.setObject(json_result);

			}
			else {
				result.setStatus(ERROR_RECEIVE_NULL);
				result.setErrorMsg(http_error);
			}

			} catch (RTCException e) {
			Utils.PrintLog(Log.WARN, LOGTAG, "RTCException:");
			e.printStackTrace();
			result.setStatus(ERROR_HTTP_EXCEPTION);
			result.setErrorMsg(http_error);
		}
		return result;
	}	
	/*
	 * 查询录制状态
	 */
	public HttpResult GrpQRecord(String account, String callId, String json){
		Utils.PrintLog(Log.WARN, LOGTAG, "GrpQRecord");
		HttpResult result = new HttpResult();
		String path = RtcHttpClient.APPLICATIONID + "/AppAccountID/" + account
		+ "/CallID/" + callId + "/RecordQueryStatus";
		RtcHttpClient httpAccess = new RtcHttpClient();
		String json_result = null;
		try {
			// The recording status query is a POST to RecordQueryStatus, not a GET.
			json_result = httpAccess.RestHttpPost(path, json);
			Utils.PrintLog(Log.WARN, LOGTAG, "GrpQRecord:" +json_result);
			if (json_result != null && !json_result.equals("")) {
				result.setObject(json_result);

			}
			else {
				result.setStatus(ERROR_RECEIVE_NULL);
				result.setErrorMsg(http_error);
			}

			} catch (RTCException e) {
			Utils.PrintLog(Log.WARN, LOGTAG, "RTCException:");
			e.printStackTrace();
			result.setStatus(ERROR_HTTP_EXCEPTION);
			result.setErrorMsg(http_error);
		}
		return result;
	}		
	/*
	 * 录制媒体管理
	 */
	public HttpResult GrpMRecord(String account, String callId, String json){
		Utils.PrintLog(Log.WARN, LOGTAG, "GrpMRecord");
		HttpResult result = new HttpResult();
		String path = RtcHttpClient.APPLICATIONID + "/AppAccountID/" + account
		+ "/CallID/" + callId + "/RecordMediaMan";
		RtcHttpClient httpAccess = new RtcHttpClient();
		String json_result = null;
		try {
			// Same flow as GrpRecord, sent to RecordMediaMan.
			json_result = httpAccess.RestHttpPost(path, json);
			Utils.PrintLog(Log.WARN, LOGTAG, "GrpMRecord:" +json_result);
			if (json_result != null && !json_result.equals("")) {
				result.setObject(json_result);

			}
			else {
				result.setStatus(ERROR_RECEIVE_NULL);
				result.setErrorMsg(http_error);
			}

			} catch (RTCException e) {
			Utils.PrintLog(Log.WARN, LOGTAG, "RTCException:");
			e.printStackTrace();
			result.setStatus(ERROR_HTTP_EXCEPTION);
			result.setErrorMsg(http_error);
		}
		return result;
	}		

	public HttpResult LocalUpLoad(int type,String account,String json){
		Utils.PrintLog(Log.WARN, LOGTAG, "LocalUpLoad");
		HttpResult result = new HttpResult();
		String method = null;
		// 275: upload file, 276: local media, 277: query local file status
		if (type == 275) 
			method = "UploadFile";
		else if(type == 276)
			method = "LocalMediaMan";
		else if(type == 277)
			method = "LocalFileQueryStatus";
		// This path has no CallID segment. Any type other than the three listed leaves method
		// null, which string concatenation writes as the text null.
		String path = RtcHttpClient.APPLICATIONID + "/AppAccountID/" + account
		+ "/" + method;
		RtcHttpClient httpAccess = new RtcHttpClient();
		String json_result = null;
		try {
			json_result = httpAccess.RestHttpPost(path, json);
			Utils.PrintLog(Log.WARN, LOGTAG, "LocalUpLoad:" +json_result);
			if (json_result != null && !json_result.equals("")) {
				result.setObject(json_result);

			}
			else {
				result.setStatus(ERROR_RECEIVE_NULL);
				result.setErrorMsg(http_error);
			}

			} catch (RTCException e) {
			Utils.PrintLog(Log.WARN, LOGTAG, "RTCException:");
			e.printStackTrace();
			result.setStatus(ERROR_HTTP_EXCEPTION);
			result.setErrorMsg(http_error);
		}
		return result;
	}
	
	public HttpResult QueryGrouplist(String account,String callId){
		Utils.PrintLog(Log.WARN, LOGTAG, "QueryGrouplist");
		HttpResult result = new HttpResult();
		// Lists group calls for the account with a GET. The CallID segment is the fixed text 123.
		String path = RtcHttpClient.APPLICATIONID + "/AppAccountID/" + account
		+ "/CallID/" + "123" + "/MemberManagement/QueryGVCList";
		RtcHttpClient httpAccess = new RtcHttpClient();
		String json_result = null;
		try {
			json_result = httpAccess.RestHttpGet(path, false);
			Utils.PrintLog(Log.WARN, LOGTAG, "QueryGrouplist:" +json_result);
			if (json_result != null && !json_result.equals("")) {
			result.setObject(json_result);
			}
			else {
				result.setStatus(ERROR_RECEIVE_NULL);
				result.setErrorMsg(http_error);
			}

			} catch (RTCException e) {
			Utils.PrintLog(Log.WARN, LOGTAG, "RTCException:");
			e.printStackTrace();
			result.setStatus(ERROR_HTTP_EXCEPTION);
			result.setErrorMsg(http_error);
		}
		return result;
	}	
	
	
	public JSONObject CreateQueryUserStatus(String accountlist, int flag) {
		// The account list goes in as one string under appAccountidListStr, not split into an
		// array. flag is passed through unchanged.
		JSONObject json_param = new JSONObject();
		try {
			json_param.put("appAccountidListStr", accountlist);
			json_param.put("flag", flag);
			Utils.PrintLog(Log.WARN, LOGTAG, "CreateQueryUserStatus:" +json_param.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json_param;
	}
	public HttpResult QueryUserStatus(JSONObject json_param) {
		HttpResult result = new HttpResult();
		// Unlike the group-call paths, this path has no account segment: APPLICATIONID/UserStatus.
		String path = RtcHttpClient.APPLICATIONID + "/" + "UserStatus" ;
		Utils.PrintLog(Log.WARN, LOGTAG, "QueryUserStatus url:" + path);
		RtcHttpClient httpAccess = new RtcHttpClient();
		String json_result = null;
		try {
			json_result = httpAccess.RestHttpPost(path, json_param.toString());
			Utils.PrintLog(Log.WARN, LOGTAG, "RestHttpPost:json_result:"+json_result);
			if (json_result != null && !json_result.equals("")) {
				result.setObject(json_result);
				// Parsed the same way as getGroupMemeberList: code and reason become status and
				// message, and a missing key gives -1 with json_error.
				JSONObject json = new JSONObject(json_result);
				int code = json.getInt("code");
				String error = json.getString("reason");
				result.setErrorMsg(error);
				result.setStatus(code);				
			}
			else {
				result.setStatus(ERROR_RECEIVE_NULL);
				result.setErrorMsg(http_error);
			}

			} catch (RTCException e) {
				Utils.PrintLog(Log.WARN, LOGTAG, "RTCException:");
				e.printStackTrace();
				result.setStatus(-1);
				result.setErrorMsg(http_error);
			} catch (JSONException e) {
				Utils.PrintLog(Log.WARN, LOGTAG, "JSONException:");
				e.printStackTrace();
				result.setStatus(-1);
				result.setErrorMsg(json_error);	
			}
		return result;
	}
	public HttpResult getServerAddress() { 
		Utils.PrintLog(Log.WARN, LOGTAG, "getServerAddress");
		HttpResult result = new HttpResult();
		try {
			String path = RtcHttpClient.APPLICATIONID + "/ServerAddress";
			RtcHttpClient httpAccess = new RtcHttpClient();
			String json_result = null;
			json_result = httpAccess.RestHttpGet(path, true);
			Utils.PrintLog(Log.WARN, LOGTAG, "getServerAddress:" +json_result);
			if (json_result != null && !json_result.equals("")) {
				result.setObject(json_result);
				JSONObject json = new JSONObject(json_result);
				// code is read as a string, and only the exact text 0 leads on to the server list.
				// Any other code leaves the raw reply stored and RtcConst untouched. Reading
				// reason throws JSONException when that key is missing, which stops the method
				// before any address is updated.
				String code = 	json.getString("code");
				json.getString("reason");
				Utils.PrintLog(Log.WARN, LOGTAG, "getServerAddress: code:" +code);
				if(code!= null && code.equals("0")){
					Utils.PrintLog(Log.WARN, LOGTAG, "getServerAddress: code!=null && code.equals(0)");
					JSONArray json_array = json.getJSONArray("serverInfolist");
				// Resetting the counters makes the first TURN, TURNDNS and TCP item of this reply
				// allocate fresh arrays instead of adding to arrays from an earlier call.
				turn_cnt=0;
				turndns_cnt=0;
				proxcytcp_cnt=0;
				for (int i = 0; i < json_array.length(); i++) {
					JSONObject json_item = json_array.getJSONObject(i);
					// serverType falls back to the type key. If neither key exists, getString
					// throws and the rest of the list is skipped. Items without transPortType are
					// passed over.
					String serverType ="";
					if(json_item.has("serverType"))
						serverType = json_item.getString("serverType");
					else 
						serverType = json_item.getString("type");

					String serverConfig="";
					if(json_item.has("serverConfig"))
						serverConfig=json_item.getString("serverConfig");
					if(json_item.has("transPortType"))
						parser_serverAddrItemNew(serverConfig, serverType,json_item.getString("transPortType"),json_item);
				}
				// TransType is the value set by the last proxy item parsed (0 UDP, 1 TCP, 2 TLS),
				// or its earlier value if there was none. The first address of the matching array
				// becomes SvrAddr; SvrAddr_tcpudp or SvrAddr_tls is used only when that array is
				// null.
				if(RtcConst.TransType == 0){
					if ( RtcConst.SvrAddr_UDP !=null) {
						RtcConst.SvrAddr = RtcConst.SvrAddr_UDP[0];
					}else {
						RtcConst.SvrAddr= RtcConst.SvrAddr_tcpudp;
					}

				}
				else if(RtcConst.TransType == 1){
					if (  RtcConst.SvrAddr_TCP != null) {
						RtcConst.SvrAddr = RtcConst.SvrAddr_TCP[0];
					}else {
						RtcConst.SvrAddr= RtcConst.SvrAddr_tcpudp;
					}
					
				}
				else if(RtcConst.TransType == 2){
					if (  RtcConst.SvrAddr_TLS != null) {
						RtcConst.SvrAddr = RtcConst.SvrAddr_TLS[0];
					}else {
						RtcConst.SvrAddr= RtcConst.SvrAddr_tls;
					}
					
				}
				Utils.PrintLog(Log.WARN, LOGTAG, "RtcConst.SvrAddr:" +RtcConst.SvrAddr+ "TransType:" + RtcConst.TransType);
				// The first entry of each list becomes the matching single-address field. A null
				// array leaves that field as it was.
				if (RtcConst.SvrAddr_REST !=null) {
					RtcConst.SvrAddr_rest = RtcConst.SvrAddr_REST[0];
				}
				if (RtcConst.SvrAddr_TURN !=null) {
					RtcConst.SvrAddr_turn = RtcConst.SvrAddr_TURN[0];
				}
				if (RtcConst.SvrAddr_TURNDNS !=null) {
					RtcConst.SvrAddr_turndns = RtcConst.SvrAddr_TURNDNS[0];
				}	
					
				if(RtcConst.SvrAddr_UPLOADPAR != null)
					RtcConst.SvrAddr_uploadpar = RtcConst.SvrAddr_UPLOADPAR[0];
				Utils.PrintLog(Log.WARN, LOGTAG, "SvrAddr_type(default:0=udp 1=tcp 2=tls):" + RtcConst.TransType);
				Utils.PrintLog(Log.WARN, LOGTAG, "SvrAddr:" + RtcConst.SvrAddr);
				Utils.PrintLog(Log.WARN, LOGTAG, "SvrAddr_rest:" + RtcConst.SvrAddr_rest);
				Utils.PrintLog(Log.WARN, LOGTAG, "SvrAddr_turn:" + RtcConst.SvrAddr_turn);
				Utils.PrintLog(Log.WARN, LOGTAG, "SvrAddr_turndns:" + RtcConst.SvrAddr_turndns);
				}
			}
			else {
				result.setErrorMsg("接收为空");
				result.setStatus(ERROR_RECEIVE_NULL);
			}

			} catch (RTCException e) {
			Utils.PrintLog(Log.WARN, LOGTAG, "RTCException:");
			e.printStackTrace();
			result.setStatus(ERROR_HTTP_EXCEPTION);
			result.setErrorMsg("http error");
		} catch (JSONException e) {
			// A JSON failure is only printed. This method then sets neither status nor message,
			// although a parsed reply may already be stored.
			e.printStackTrace();
		}
		return result;
	}
	
	private void parser_serverAddrItemNew(String serverConfig,String Servertype,String TransPortType,JSONObject jsonitem){
		// Sends one serverInfolist item to the matching RtcConst array, chosen by server type and
		// transport. REST, TLS, UDP and uploadPar items replace their array each time, so the last
		// such item wins. TURN and TURNDNS items merge across items and TCP items fill slots,
		// using the counters reset by getServerAddress. A JSONException, such as a missing address
		// array, is printed and the rest of that item is skipped.
		Utils.PrintLog(Log.WARN, LOGTAG, "parser_serverAddrItem Servertype:"+Servertype+"TransPortType:"+TransPortType+" jsonitem:"+jsonitem.toString());
		String SvrAddr_iceuser="";
		String SvrAddr_icepwd="";
		try {
			JSONArray jarray=jsonitem.getJSONArray("address");
			if(Servertype.equals(SerType_TURN)&& TransPortType.equals(TransPT_TURN)){//TURN
				Utils.PrintLog(Log.WARN, LOGTAG, "parser_serverAddrItem SerType_TURN");
				// serverConfig holds "user~password"
				if(serverConfig!=null&& !serverConfig.equals("")){
					// For config u~p the user is u and the password is p. Only the first ~ splits,
					// so u~p~q gives the password p~q.
					int iposmidle=serverConfig.indexOf('~');
					SvrAddr_iceuser=serverConfig.substring(0, iposmidle);
					SvrAddr_icepwd=serverConfig.substring(iposmidle+1, serverConfig.length());
					RtcConst.SvrAddr_iceuser=SvrAddr_iceuser;
					RtcConst.SvrAddr_icepwd=SvrAddr_icepwd;
				}		
					if(turn_cnt ==0)
					              RtcConst.SvrAddr_TURN = new String[jarray.length()];
					// turn_cnt counts items, not addresses, so every address of the first item
					// takes its own slot. The count is reset only in getServerAddress before the
					// list loop.
					turn_cnt ++;
					for(int i=0;i<jarray.length();i++){
						// Two TURN items with addresses [a1, a2] and [b1, b2] give SvrAddr_TURN =
						// [a1;b1, a2;b2]: the i-th addresses of the items are joined together.
						if(turn_cnt > 1){
							RtcConst.SvrAddr_TURN[i]= RtcConst.SvrAddr_TURN[i] + ";" +jarray.getString(i); 
						}else 
							RtcConst.SvrAddr_TURN[i]=jarray.getString(i);
						Utils.PrintLog(Log.WARN, LOGTAG, "parser_serverAddrItemNew SvrAddr_TURN["+i+"] is: "+RtcConst.SvrAddr_TURN[i]);
					}
			}
			else if(Servertype.equals(SerType_TURNDNS)&& TransPortType.equals(TransPT_TURN)) {//TURNDNS
				Utils.PrintLog(Log.WARN, LOGTAG, "parser_serverAddrItem SerType_TURNDNS");
				// Uses the same allocate-then-merge scheme as TURN, keyed on turndns_cnt.
				if(turndns_cnt ==0)
					     RtcConst.SvrAddr_TURNDNS = new String[jarray.length()];
				turndns_cnt ++;
				for(int i=0;i<jarray.length();i++){
					if(turndns_cnt > 1){
						RtcConst.SvrAddr_TURNDNS[i] = RtcConst.SvrAddr_TURNDNS[i] + ";" +jarray.getString(i); 
					}else 
						RtcConst.SvrAddr_TURNDNS[i]=jarray.getString(i);
					Utils.PrintLog(Log.WARN, LOGTAG, "parser_serverAddrItemNew SvrAddr_TURNDNS["+i+"] is: "+RtcConst.SvrAddr_TURNDNS[i]);
				}
			}
			
			//Rest
			else if(Servertype.equals(SerType_REST)){
				RtcConst.SvrAddr_REST = new String[jarray.length()];
				for(int i=0;i<jarray.length();i++){
					String address = jarray.getString(i);
					if(TransPortType.equals(TransPT_RESTHTTP) ){//HTTP
						RtcConst.SvrAddr_REST[i] = "http://"+ address; 
					}
					else if(TransPortType.equals(TransPT_RESTHTTPS)){
						RtcConst.SvrAddr_REST[i] = "https://"+ address; 
					}
					else RtcConst.SvrAddr_REST[i]=address;
					Utils.PrintLog(Log.WARN, LOGTAG, "parser_serverAddrItemNew SvrAddr_REST["+i+"] is: "+RtcConst.SvrAddr_REST[i]);
				}
			}
			//Proxy
			else if(Servertype.equals(SerType_PROXY)&& TransPortType.equals(TransPT_PROXYTLS)){//TLS
				// Each proxy item also sets TransType, so the order of the proxy items decides
				// which transport getServerAddress picks.
				RtcConst.TransType=2;
				RtcConst.SvrAddr_TLS = new String[jarray.length()];
				for(int i=0;i<jarray.length();i++){
					RtcConst.SvrAddr_TLS[i]=jarray.getString(i);
					Utils.PrintLog(Log.WARN, LOGTAG, "parser_serverAddrItemNew SvrAddr_TLS["+i+"] is: "+RtcConst.SvrAddr_TLS[i]);
				}
			}
			else if(Servertype.equals(SerType_PROXY)&& TransPortType.equals(TransPT_PROXYTCP)){//TCP
				RtcConst.TransType=1;

				   // TCP uses a fixed two-slot array. Each TCP item stores only its first address,
				   // in slot proxcytcp_cnt, so the first item fills slot 0 and the second fills
				   // slot 1.
				   if( proxcytcp_cnt == 0 )
                       RtcConst.SvrAddr_TCP = new String[2];
	             	RtcConst.SvrAddr_TCP[proxcytcp_cnt]=jarray.getString(0);
				    Utils.PrintLog(Log.WARN, LOGTAG, "parser_serverAddrItemNew SvrAddr_TCP["+proxcytcp_cnt+"] is: "+RtcConst.SvrAddr_TCP[proxcytcp_cnt]);
				    proxcytcp_cnt ++;
			}
			else if(Servertype.equals(SerType_PROXY)&& TransPortType.equals(TransPT_PROXYUDP)){//UDP
				RtcConst.TransType=0;
				RtcConst.SvrAddr_UDP = new String[jarray.length()];
				for(int i=0;i<jarray.length();i++){
					RtcConst.SvrAddr_UDP[i]=jarray.getString(i);
					Utils.PrintLog(Log.WARN, LOGTAG, "parser_serverAddrItemNew SvrAddr_UDP["+i+"] is: "+RtcConst.SvrAddr_UDP[i]);
				}
			}
			//uploadPar
			else if(Servertype.equals(SerType_UPLOADPAR)&& TransPortType.equals(TransPT_RESTHTTP)){
				// uploadPar is accepted only with the HTTP transport, and its addresses are stored
				// without a scheme in front.
				RtcConst.SvrAddr_UPLOADPAR = new String[jarray.length()];
				for(int i=0;i<jarray.length();i++){
					RtcConst.SvrAddr_UPLOADPAR[i] = jarray.getString(i); 
					Utils.PrintLog(Log.WARN, LOGTAG, "parser_serverAddrItemNew SvrAddr_UPLOADPAR["+i+"] is: "+RtcConst.SvrAddr_UPLOADPAR[i]);
				}
			}
			else {
				// Combinations that match nothing above, such as TURN with a transport other than
				// DEFAULT, are logged and otherwise ignored.
				Utils.PrintLog(Log.WARN, LOGTAG, "parser_serverAddrItemNew SvrAddr unknown message");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
}
