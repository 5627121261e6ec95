/*
 * Holds the call SDK's settings and its shared mutable state as public static fields that any
 * class may read or reassign, plus helpers for group-operation names and log files.
 */
package rtc.sdk.common;

import java.io.File;

/**
 * Settings and shared state of the call SDK. Every server address points at this machine.
 */
public class RtcConst {
	// server addresses
	public static String SvrAddr = "127.0.0.1:5060";
	/**
	 * The base address for REST calls; getServerDomain and SvrAddr_REST copy it when the class is
	 * loaded.
	 */
	public static String SvrAddr_rest = "http://127.0.0.1:18090";
	public static String SvrAddr_uploadpar = "127.0.0.1:18090";
	public static String SvrAddr_tcpudp = "127.0.0.1:5060";
	public static String SvrAddr_tls = "127.0.0.1:5061";
	public static String SvrAddr_turn = "127.0.0.1:3478";
	public static String SvrAddr_turndns = "127.0.0.1:3478";
	public static String SvrAddr_iceuser = "";
	public static String SvrAddr_icepwd = "";
	public static String server = "127.0.0.1";
	public static String tcpsvr = "5060";
	public static String ussvr = "18090";
	public static String api = "RTC/ws/1.0";
	public static String proxy_tcp = "5061";
	public static String getServerDomain = SvrAddr_rest;

	/**
	 * Each array holds the strings as they were when the class was loaded; reassigning
	 * SvrAddr_rest or the other fields later does not change the arrays.
	 */
	public static String[] SvrAddr_REST = { SvrAddr_rest };
	public static String[] SvrAddr_TURN = { SvrAddr_turn };
	public static String[] SvrAddr_TURNDNS = { SvrAddr_turndns };
	public static String[] SvrAddr_UDP = { SvrAddr_tcpudp };
	public static String[] SvrAddr_TLS = { SvrAddr_tls };
	public static String[] SvrAddr_UPLOADPAR = { SvrAddr_uploadpar };
	/** switchKa moves to the second entry. */
	public static String[] SvrAddr_TCP = { SvrAddr_tcpudp, "127.0.0.1:5062" };
	/** Manufacturer and model pairs known to handle 4CIF. */
	public static String[][] sDevicesOf4CIF = {};

	// account identity
	public static final String UEType_Phone = "Phone";
	public static final String UEType_Any = "Any";
	/**
	 * Starts as Phone; UEType_Any is the other declared value.
	 */
	public static String UEType_Current = UEType_Phone;
	public static String UEAPPID_Current = "1";
	/** Separator inside account uris; never part of a user id. */
	public static String char_key = "~";

	public static String userTerminalSN = "";
	public static String VideoResolution = "VGA";
	public static String gCreater = "";
	public static String deviceInfo = "";
	public static String local_acc_uri, remote_acc_uri, callID;
	public static String ice_lct, ice_lip, ice_rct, ice_rip;
	public static String sdkLogFolder = "";
	public static String LogSaveFolder = "";
	public static String logDeaultFolder = "rtcsdk";

	public static final int CallType_Audio = 1;
	public static final int CallType_A_V = 3;
	/**
	 * An error code for invalid arguments.
	 */
	public static final int ErrParameters = -1005;
	public static int NetMaxLoginCount = 3;
	public static int Video_Resolution = 0;
	public static int Packetization_Moode = 1;
	/** 0 UDP, 1 TCP, 2 TLS */
	public static int TransType = 0;
	public static int isGroup = -1;
	public static int callType, callBuildTime, errorCode, isCaller, networkType, networkStatus, cnt;

	// call quality samples
	public static int samplingCounter = 10;
	public static int samplingInterval = 2000;
	public static int avgRtt, avgRecvBitrate, avgRecvFramerate, avgSendBitrate, avgSendFramerate;
	public static float avgPlr;
	/**
	 * 0 and 8 are the static RTP payload types of G.711 μ-law and A-law.
	 */
	public static int sPcmuCode = 0;
	public static int sPcmaCode = 8;

	public static boolean bCreater = false;
	public static boolean bNewVersion = false;
	public static boolean bAddressCfg = false;
	public static boolean bWapNetSupport = false;
	public static boolean bEnabelDebug = false;
	public static boolean isGLRender = true;
	public static boolean sUseHardwareCodec = false;

	/**
	 * Log name of a group operation code.
	 */
	public static String getStringID(int id) {
		// Codes 257 to 265 and 272 to 277 have names, with 275, 276 and 277 all giving "upload".
		// Any other code comes back as its number: 270 gives "270".
		switch (id) {
		case 257: return "create";
		case 258: return "getMemberList";
		case 259: return "invite";
		case 260: return "kick";
		case 261: return "streamManagement";
		case 262: return "close";
		case 263: return "join";
		case 264: return "queryList";
		case 265: return "manageDisplay";
		case 272: return "record";
		case 273: return "queryRecord";
		case 274: return "manageRecord";
		case 275: case 276: case 277: return "upload";
		default: return String.valueOf(id);
		}
	}

	/**
	 * Makes sure the folder that will hold the file exists.
	 */
	public static boolean createFolder(String file) {
		// Only the parent folder is made; the file itself is not created.
		File dir = new File(file).getParentFile();
		// A bare file name has no parent and counts as done. Otherwise the result is true when the
		// folder exists or mkdirs succeeds: "logs/a.txt" makes "logs".
		return dir == null || dir.isDirectory() || dir.mkdirs();
	}

	public static boolean IsFileExit(String file) {
		return new File(file).exists();
	}

	/**
	 * Deletes the earlier log files, keeping the current one.
	 */
	public static void delLog() {
		// listFiles gives null when LogSaveFolder is missing or is not a folder, and then nothing
		// is deleted.
		File[] logs = new File(LogSaveFolder).listFiles();
		if (logs != null) {
			for (File f : logs) {
				// A file is kept only when its absolute path equals sdkLogFolder exactly, so that
				// field must hold the current log's absolute path. File.delete does not remove sub
				// folders that still contain files.
				if (!f.getAbsolutePath().equals(sdkLogFolder)) {
					f.delete();
				}
			}
		}
	}
}
