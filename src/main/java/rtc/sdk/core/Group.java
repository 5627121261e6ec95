/*
 * Holds one group call's state and acts as the observer of that group's RtcCall. ParseCallInfos
 * turns the native call-info JSON into a flat object with uri, grpinviter, grptype, grpid and
 * kgrpname, which the account reads when a group call arrives. filterInfo stamps the group fields
 * onto call info, and onClose forwards a close to the observer once.
 */
package rtc.sdk.core;

import android.util.Log;

import jni.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Group implements CallObserver{
	
	public JSONObject mMembers;
	public int mType = -1;
	public RtcCall mCall;
	public String mID;	
	public boolean mbGrpInviter = false;
	public String mgvcname;
	public String mcreator;
	CallObserver mEvt;
	
	public Group(String ID) {
		mID = ID;
		mEvt = null;
	}
	
	public void setObserver(CallObserver evt){
		mEvt = evt;
	}
	
	public static JSONObject ParseCallInfos(String json)
	{
		JSONObject info = new JSONObject();
		try {
			JSONObject jObj = new JSONObject(json);
			if (null != jObj){
				info.put("uri", jObj.getString("uri"));
				String alertInfo = jObj.getString("alert-info");
				
				// Example: alert-info "autoanswer;gvctype=29;gvcid=7;gvcname=a" marks this side as
				// inviter, so each later field sits one slot to the right; without autoanswer,
				// "gvctype=29;gvcid=7" is read starting at slot 0.
				boolean kGrpInviter = alertInfo.split(";")[0].contains("autoanswer");
				
				if (kGrpInviter)
					info.put("grpinviter", true);
				else 
					info.put("grpinviter", false);
				
				if (alertInfo.contains("gvctype")){
					String grpType = null;
					String grpidTr = null;
					String[] matchStr = alertInfo.split(";");
					if (kGrpInviter)
					{
						grpType = matchStr[1].replace("gvctype=", "");
						// The prefix to strip is chosen by searching the whole JSON text, not only
						// alert-info, so a gvcid anywhere selects the gvcid= form.
						if (json.contains("gvcid"))
							grpidTr = matchStr[2].replace("gvcid=", "");
						else
							grpidTr = matchStr[2].replace("conference=", "");
							
						String grpName = null;
						if (matchStr.length > 3){
							grpName = matchStr[3].replace("gvcname=", "");
						}			
						
						Utils.PrintLog(Log.WARN, "Group", "ParseCallInfos grp Grptype:"+grpType);
						info.put("grptype", grpType);
						info.put("grpid", grpidTr);
						info.put("kgrpname", grpName);
						
					}else{
						grpType = matchStr[0].replace("gvctype=", "");
						
						if (json.contains("gvcid"))
							grpidTr = matchStr[1].replace("gvcid=", "");
						else
							grpidTr = matchStr[1].replace("conference=", "");
						
						String grpName = null;
						if (matchStr.length > 2){
							grpName = matchStr[2].replace("gvcname=", "");
						}	
						
						Utils.PrintLog(Log.WARN, "Group", "ParseCallInfos grp Grptype:"+grpType);
						info.put("grptype", grpType);
						info.put("grpid", grpidTr);
						info.put("kgrpname", grpName);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	@Override
	public void onClose(RtcCall call, int cause) {
		Utils.PrintLog(Log.WARN, "Group onClose", "nType:"+cause);
		if (mEvt != null){
			mEvt.onClose(call, cause);
			// Clearing the observer means any later close for this group is logged but not
			// forwarded.
			mEvt = null;
		}
	}

	@Override
	public void filterInfo(RtcCall call, JSONObject info) {
		try {
			Utils.PrintLog(Log.WARN, "Group filterInfo", "GrpType:"+mType);
			info.put("grpid", mID);
			info.put("grptype", mType);
			info.put("grpmembers", mMembers);
			info.put("grpinviter", mbGrpInviter);
			info.put("kgrpname", mgvcname);
			info.put("gvccreator", mcreator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
