/*
 * Implements the SDK client. initialize binds SdkService, and once the binder arrives an Initer
 * thread does three things: it sends server options and audio and video codec choices to JniLib,
 * sets a default resolution, and reports onInit(0) to the ClientListener. Until that binding
 * exists, isInitialized is false and createDevice returns null. setVideoAttr turns a resolution
 * code into a width and height. On its first pass it runs a CPU benchmark on ten threads, and the
 * summed time plus a device check (table lookup, core count, maximum CPU frequency) can lower the
 * frame rate or size before the JSON goes out as option 1002. enableSpeaker chooses the order of
 * AudioManager mode and speakerphone calls per device, and this class both reads and writes shared
 * RtcConst fields and the static acc.
 */
package rtc.sdk.clt;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import jni.sip.JniLib;
import jni.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import rtc.sdk.common.RtcConst;
import rtc.sdk.common.UuID;
import rtc.sdk.iface.ClientListener;
import rtc.sdk.iface.DeviceListener;
import rtc.sdk.iface.RtcClient;
import rtc.sdk.impl.SdkService;

public class RtcClientImpl implements RtcClient{
	private static final String Tag = "RtcClientImpl";

	/**
	 * Holds the latest device made by createDevice. It is replaced on every call made while bound,
	 * and it is kept even when that device's init does not return 1.
	 */
	public static DeviceImpl acc = null;
	
	Context mCtx = null;
	/**
	 * Binder from SdkService. Non-null means bound, and isInitialized, createDevice, release and
	 * Initer all test it.
	 */
	IBinder mSvr = null;
	ClientListener mListener = null;
	
	/**
	 * Sum of the elapsed milliseconds of all benchmark runs in one pass. For example, ten runs of
	 * 50 ms each give 500, which DowngradeVideoFramerate maps to 10 fps.
	 */
	int diff_ms = 0;
	/**
	 * Number of finished benchmark runs. setVideoAttr polls it until it reaches 10 and resets it
	 * to 0 at the end of every call.
	 */
	int test_num = 0;
	
	/**
	 * Last size chosen by setVideoAttr, returned by getVideoWidth and getVideoHeight. frameRate is
	 * always 15 here; any lower rate goes only into the JSON string.
	 */
	int 	frameRate 	= 0;
	int 	width 		= 0;
	int 	height 		= 0;
	int 	useHardwareCodec 		= 0;	// 0:not use hardware codec, 1:use hardware codec
	int 	useResolutionAdaptive 	= 1;	// 0 :not resolution adaptive, 1:resolution adaptive
	/**
	 * Last arguments given to setAudioCodec and setVideoCodec, returned unchanged by the getters.
	 */
	int 	audioCodec		= 0;
	int 	videoCodec = 1;
	boolean cpuEvaluated = false;
	// Held through the one-time CPU benchmark, so a concurrent setVideoAttr waits for it instead
	// of starting its own and resetting the shared counters.
	private final Object cpuLock = new Object();
	
	/**
	 * Registered in onServiceConnected. When the service process dies, it reports ERROR with
	 * ServiceStop, but only if release has not yet cleared the listener.
	 */
	class RtcClientsvrDeathReceipt implements IBinder.DeathRecipient {
		@Override
		public void binderDied() {
			if (mListener != null) {
				mListener.ClientEvent(ClientListener.Event.ERROR, ClientListener.Ernum.ServiceStop);
			}
		}
	}
	
	/**
	 * Applies the native options and codec defaults, then reports onInit(0). It does nothing
	 * unless mSvr was set when it was made.
	 * initialize() starts one right away and onServiceConnected starts another; only the latter
	 * runs, so onInit is reported once and the CPU benchmark's shared counters are not raced.
	 */
	class Initer extends Thread {
		private Context ctx = null;
		/**
		 * This field initializer reads the outer mSvr while the thread object is being built, so
		 * setting mSvr later does not wake an Initer that already exists.
		 */
		private final boolean bound = mSvr != null;
		public Initer(Context ctx) {
			this.ctx = ctx;
		}
		
		@Override
		public void run() {
			if (bound) {
				// These options are sent ahead of JniLib.Init. The net detection option is a fixed
				// JSON string with enable, net, host and len keys.
				JniLib.OptVal(ClientConfig.Rtc_OPT_WORKPATH, Utils.GetWorkPath());
				JniLib.OptVal(ClientConfig.Rtc_OPT_SERVERIP, RtcConst.server);
				JniLib.OptVal(ClientConfig.Rtc_OPT_TCP_PORT, RtcConst.tcpsvr);
				JniLib.OptVal(ClientConfig.Rtc_OPT_HTTP_PORT, RtcConst.ussvr);
				JniLib.OptVal(ClientConfig.Rtc_OPT_HTTP_PREFIX, RtcConst.api);
				JniLib.OptVal(ClientConfig.Rtc_OPT_PROXYTCP_PORT, RtcConst.proxy_tcp);
				
				JniLib.OptVal(ClientConfig.Rtc_OPT_NET_DETECTION, "{\"enable\":1, \"net\":3,\"host\":\"probe.example\",\"len\":1024}");
		
				JniLib.Init(ctx);
				// Audio RTP payload types are passed as a JSON-style array built from two RtcConst
				// constants.
				JniLib.SetAudioRtpPayload("[" + RtcConst.sPcmuCode+ "," +RtcConst.sPcmaCode  + "]");
				
				// A fixed list of model and product names selects audio codec 1, which
				// setAudioCodec treats as iLBC. Every other device gets 0, which it treats as
				// OPUS.
				if( "HuaWei_B199".equals( Build.MODEL ) || "HW_P7-L00".equals(Build.MODEL)|| "HUAWEI P7-L00".equals(Build.MODEL) || "HUAWEI MT7-TL10".equals(Build.MODEL) || "HUAWEI P6-C00".equals(Build.MODEL) || "marlin".equals(Build.PRODUCT) ) {
					setAudioCodec(1);
				} else {
					setAudioCodec(0);
				}
				
				
				setVideoCodec(RtcConst.sUseHardwareCodec ? 2:1);  // 0: VP8 1: H264 2: HW H264
				// Code 4 asks for 1080p. As the first setVideoAttr call it normally runs the CPU
				// benchmark, which blocks this thread until all ten runs finish, so onInit is
				// reported only after that.
				setVideoAttr(4);
				if (mListener != null) {
					mListener.onInit(0);
				}
			}
		}
	}
	
	ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing mSvr makes isInitialized false, so createDevice returns null and release
			// skips unbindService until a new connection arrives.
			mSvr = null;
		}

		@Override
		public void onBindingDied(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// mSvr must be set before the Initer below is built, because Initer captures bound
			// when it is constructed.
			mSvr = service;
			try {
				// If the binder is already dead, linkToDeath throws, the exception is ignored, and
				// no death notice is registered.
				service.linkToDeath(new RtcClientsvrDeathReceipt(), 0);
			} catch (RemoteException e) {
			}
			new Initer(mCtx).start();
		}

        @Override
        public void onNullBinding(ComponentName name) {
        }
	};
	
	@Override
	public int initialize(Context ctx, final ClientListener listener) {
		// The context and listener are kept for the Initer started later in onServiceConnected and
		// for release.
		mCtx = ctx;
		mListener = listener;
		
		int ret = 0;
		// The device UDID is stored globally in RtcConst.userTerminalSN, where other SDK code can
		// read it.
		RtcConst.userTerminalSN = UuID.getInstance().getUDID(ctx);
		Utils.PrintLog(Log.WARN, Tag, "initialize userTerminalSN:" + RtcConst.userTerminalSN);
		// BIND_AUTO_CREATE starts SdkService if needed. The binder arrives later, through
		// mConnection.
		ctx.bindService(new Intent(ctx, SdkService.class), mConnection, Context.BIND_AUTO_CREATE);
		new Initer(ctx).start();
		// Always 0. Readiness is signalled only through onInit.
		return ret;
	}
	
	@Override
	public boolean isInitialized() {
		return mSvr != null;
	}

	@Override
	public DeviceImpl createDevice(String name, DeviceListener listener) {
		DeviceImpl device = null;

		// Without a bound service no device is made and acc keeps its previous value.
		if (isInitialized()) {
			acc = new DeviceImpl();
			int rst = acc.init(name, listener);
			// Reapplies the resolution stored in RtcConst.Video_Resolution and reruns the
			// downgrade checks. The benchmark is skipped if cpuEvaluated is already true.
			setVideoAttr(RtcConst.Video_Resolution);
			// Only an init result of 1 counts as success. Any other value returns null even though
			// acc now holds the new device.
			if (rst == 1) {
				device = acc;
			}
		}
		return device;
	}

	@Override
	public void release() {
		if (isInitialized()) {
			// Unbinds only while the binder is held, then drops the context and listener so later
			// death notices reach no one.
			mCtx.unbindService(mConnection);
		}
		mCtx = null;
		mListener = null;
	}

	@Override
	public void enableLog(String file) {
		try {
			JSONObject attr = new JSONObject();
			// A null or empty path sends enable 0; otherwise enable 1 and the path go out as
			// option 100. If the JSON fails, the stack trace is printed and nothing is sent.
			if (file == null || file.isEmpty()) {
				attr.put("enable", 0);
			} else {
				attr.put("enable", 1);
				attr.put("file", file);
			}
			JniLib.OptVal(100, attr.toString());
		} catch (final JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Times a million floating-point updates, adds the elapsed milliseconds to diff_ms, and counts
	 * the run in test_num. It is synchronized on this object, so the ten threads from setVideoAttr
	 * run one at a time and each timing covers a single run.
	 */
	public synchronized void estimateCPUCapbility()
	{
		long beforeCap = System.currentTimeMillis();
		
		double a = 1.1;
		for (int i = 0; i < 1000000; i++) {
			a = (a * 1.01 +1.02)/2;
		}
		
		long aftereCap = System.currentTimeMillis();
		
		diff_ms += aftereCap - beforeCap;
		
		test_num++;
		
		Utils.PrintLog(Log.WARN, Tag, "gslv debug: estimateCPUCapbility " + diff_ms + (1+a));
	}
	
	@Override
	public void setVideoAttr(int resol) {
		//change fps to 15
		//refresh default setting when set resolution
		Utils.PrintLog(Log.WARN, Tag, "setVideoAttr" + resol);
		// Stored before the switch so createDevice can reapply it later. Any code is stored,
		// including ones the switch does not list, such as 2.
		RtcConst.Video_Resolution = resol;
		// Codes 0, 1, 3, 4 and the default swap width and height on phones, giving portrait; codes
		// 5, 6 and 7 are always landscape. Example: code 2 on a phone falls to the default and
		// gives 480x640.
		switch (resol) {
		case 0: // CIF
			if (RtcConst.UEType_Current.equals(RtcConst.UEType_Phone)) {
				width = 288;
				height = 352;
			} else {
				width = 352;
				height = 288;
			}
			break;
		case 1: // QCIF(176*144)
			if (RtcConst.UEType_Current.equals(RtcConst.UEType_Phone)) {
				width = 144;
				height = 176;		
			} else {
				width = 176;
				height = 144;
			}
			break;
		case 3: //720p
			if (RtcConst.UEType_Current.equals(RtcConst.UEType_Phone)) {
				width = 720;
				height = 1280;		
			} else {
				width = 1280;
				height = 720;
				
			}
			break;
		case 4: //1080p
			if (RtcConst.UEType_Current.equals(RtcConst.UEType_Phone)) {
				width = 1080;
				height = 1920;		
			} else {
				width = 1920;
				height = 1080;
				
			}
			break;
		case 5: //VGA
			width = 640;
			height = 480;
			break;
		case 6: //720p
			width = 1280;
			height = 720;
			break;
		case 7: //1080p
			width = 1920;
			height = 1080;
			break;
		default: // VGA
			if (RtcConst.UEType_Current.equals(RtcConst.UEType_Phone)) {
				width = 480;
				height = 640;				
			} else {
				width = 640;
				height = 480;
			}
			break;
		}
		
		frameRate = 15;
		
		Utils.PrintLog(Log.WARN,Tag, "gslv debug: RtcConst.UEType_Current=" + RtcConst.UEType_Current + " width=" + width + " height=" + height + " frameRate=" + frameRate);

		String attr = null;
		try {
			// Example: phone code 0 gives {"w":288,"h":352,"f":15,"nack":1,"pktmd":1}. If building
			// the JSON fails, the method returns and nothing is sent.
			JSONObject json = new JSONObject();
			json.put("w", width);
			json.put("h", height);
			json.put("f", frameRate);
			json.put("nack", 1);
			json.put("pktmd", 1);
			attr = json.toString();
		} catch (final JSONException e) {
			e.printStackTrace();
			return;
		}		
		
		//判断是否要减分辨率
		//检测一次就可以不检测了
		synchronized (cpuLock) {
			if (!cpuEvaluated) {
				// Zeroed first so that only this pass's ten runs are summed.
				diff_ms = 0;
				for (int i = 0; i < 10; i++) {
					new Thread() {
						public void run() {
							estimateCPUCapbility();
						}
					}.start();
				}
			
				// Polls every 100 ms until all ten runs have counted themselves, while cpuLock
				// keeps any other caller from restarting the count. If this thread is interrupted,
				// the method returns without sending attributes and cpuEvaluated stays false.
				while (test_num < 10) {
					try {
						Thread.sleep(100);
					} catch(InterruptedException e) {
						return;
					}
				}
			
				attr = capbilityVerifyForManufacturer(attr);

				Utils.PrintLog(Log.WARN,Tag, "gslv debug: diff_ms =" + diff_ms);
			}
		
			// Once set, later calls skip the benchmark and reuse the diff_ms left by this pass.
			cpuEvaluated = true;
		}


		// Only codes below 3 go through the size and CPU checks; codes 3 to 7 keep their size and
		// 15 fps apart from the manufacturer check. 704*576 is 405504, the 4CIF area that is also
		// written out as a literal below.
		if ((resol < 3)) {
			if (width * height >= 704 * 576) {  //为了4cif特殊对待
				boolean bSupport = is4CIFSupported();

				Utils.PrintLog(Log.WARN,Tag, "shenc debug: bSupport=" + bSupport);

				// On a device that passes is4CIFSupported, sizes above 4CIF are cut to 704x576 and
				// exactly 4CIF stays. On other devices, a slow benchmark first lowers the frame
				// rate and then the size drops to VGA.
				if (bSupport && (width * height) > (405504)) {
					attr = convertVideoAttrFromHiTo4Cif(attr);
				} else if (!bSupport) {
					if (diff_ms > 450) {
						attr = DowngradeVideoFramerate(attr,diff_ms);
					}

					attr = convertVideoAttrFromHiToVGA(attr);
				}
			} else {
				// Below 4CIF, only sizes larger than QCIF (25344 pixels) get a lower rate.
				// Example: phone CIF (101376 pixels) with diff_ms 560 is sent at 6 fps.
				if (diff_ms > 450) {
					if ((width * height) > 176 * 144) {
						attr = DowngradeVideoFramerate(attr,diff_ms);
					}
				}
			}
		}
		// Applied on every call, so on the benchmark pass it runs twice. None of its match pairs
		// occur in a string it has already converted.
		attr = capbilityVerifyForManufacturer(attr);
		
		JniLib.OptVal(1002, attr);
		// Reset so that the next benchmark pass waits for ten fresh runs.
		test_num = 0;
	}

	/**
	 * Rebuilds the JSON by hand from the width and height fields, ignoring attr's contents, so the
	 * result has only w, h, f and nack. Above 550 ms the rate is 6, above 500 ms it is 8,
	 * otherwise 10; callers come here only above 450 ms.
	 */
	private String DowngradeVideoFramerate(String attr,int diff_ms) {

		if (diff_ms > 550) {
			attr = "{\"w\":" + width + ",\"h\":" + height + ",\"f\":6,\"nack\":1}";


		} else if (diff_ms > 500) {
			attr = "{\"w\":" + width + ",\"h\":" + height + ",\"f\":8,\"nack\":1}";

		} else {
			attr = "{\"w\":" + width + ",\"h\":" + height + ",\"f\":10,\"nack\":1}";

		}

		Utils.PrintLog(Log.WARN,Tag, "gslv debug: attr " + attr);

		return attr;
	}
	
	/**
	 * Gets the number of cores available in this device, across all processors.
	 * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
	 * @return The number of cores, or 1 if failed to get result
	 */
	private int getNumCores() {
	    //Private Class to display only CPU devices in the directory listing
	    class CpuFilter implements FileFilter {
	        /**
	         * Whole-name match of cpu followed by one digit, so cpu0 to cpu9 count, while cpufreq,
	         * cpuidle and cpu10 do not.
	         */
	        @Override
	        public boolean accept(File pathname) {
	            //Check if filename is "cpu", followed by a single digit number
	            if(Pattern.matches("cpu[0-9]", pathname.getName())) {
	                return true;
	            }
	            return false;
	        }      
	    }

	    try {
	        //Get directory containing CPU info
	        File dir = new File("/sys/devices/system/cpu/");
	        //Filter to only list the devices we care about
	        File[] files = dir.listFiles(new CpuFilter());
	        // If listFiles returns null, reading length throws and the catch returns 1.
	        Log.d(Tag, "CPU Count: "+files.length);
	        //Return the number of cores (virtual CPU devices)
	        return files.length;
	    } catch(Exception e) {
	        //Print exception
	        Log.d(Tag, "CPU Count: Failed.");
	        e.printStackTrace();
	        //Default to return 1 core
	        return 1;
	    }
	}

	/**
	 * Reads cpu0's maximum frequency, in kHz, by running cat. No output line means 1000000 is
	 * assumed, and an IOException returns 0, which fails both frequency tests in is4CIFSupported.
	 */
	public static long getCpuFrequence(){
        long result=0;  
        try{  
             String[] args={"/system/bin/cat","/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
             ProcessBuilder cmd=new ProcessBuilder(args);  
             Process process=cmd.start();  

             BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));
             String s = stdInput.readLine();

             if(s != null){
                 Log.d(Tag, "CPU Max Frep: "+s);
             }
             else{
                 Log.d(Tag, "Get CPU Max Frep failed");
                 s = "1000000"; //if failed assume 1GHz
             }
             result =Long.parseLong(s);
        } catch(IOException ex){  
             ex.printStackTrace();  
        }  
        return result;  
   }  

	/**
	 * Reads cpu0's current scaling frequency as trimmed text. If the file cannot be opened or
	 * read, it returns N/A.
	 */
	public static String getCurCpuFreq() {
        String result = "N/A";
        try {
                FileReader fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
                BufferedReader br = new BufferedReader(fr);
                String text = br.readLine();
                result = text.trim();
                br.close();
        } catch (FileNotFoundException e) {
                e.printStackTrace();
        } catch (IOException e) {
                e.printStackTrace();
        }

        Log.d(Tag, "CPU Cur Frep: "+result);
        return result;
	}
	
	/**
	 * Splits the first line of /proc/cpuinfo at the first colon plus whitespace and returns the
	 * part after it; for example, a line "Processor : X" gives "X". On file errors it returns
	 * null.
	 */
	public static String getCpuName() {

		try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            String[] array = text.split(":\\s+", 2);
            for (int i = 0; i < array.length; i++) {
            }
            br.close();
            Log.d(Tag, "CPU Name: "+array[1]);
            return array[1];
	    } catch (FileNotFoundException e) {
	            e.printStackTrace();
	    } catch (IOException e) {
	            e.printStackTrace();
	    }
		
	    return null;
	}

	@Override
	public boolean isHighResolutionSupported() {
		return is4CIFSupported();
	}
	
	private boolean is720PSupported() {
		// Compares the RtcConst.VideoResolution setting with 720P, ignoring case.
		return RtcConst.VideoResolution.equalsIgnoreCase("720P");
	}
	
	/**
	 * Same manufacturer and model lookup in RtcConst.sDevicesOf4CIF as is4CIFSupported, but with
	 * no CPU thresholds and no change to deviceInfo.
	 */
	private boolean isHWCodecSupported() {
		boolean bRet = false;
		int i = 0;
		Utils.PrintLog(Log.WARN,Tag, "MANUFACTURER is " + Build.MANUFACTURER+ "!!! DEVICE is " + Build.MODEL + " !!! "+RtcConst.sDevicesOf4CIF.length);
		
		String MANUFACTURER = Build.MANUFACTURER.trim();
		String DEVICE = Build.MODEL.trim();
		

		for (i = 0; i < RtcConst.sDevicesOf4CIF.length; i++) {
			if (MANUFACTURER.equalsIgnoreCase(RtcConst.sDevicesOf4CIF[i][0])
					&& DEVICE.equalsIgnoreCase(RtcConst.sDevicesOf4CIF[i][1])) {
				bRet = true;

				break;
			}
		}

		return bRet;
	}

	/**
	 * A trimmed, case-insensitive match of manufacturer and model in the table returns true at
	 * once. Otherwise the core count and maximum frequency decide.
	 */
	private boolean is4CIFSupported() {
		boolean bRet = false;
		int i = 0;
		Utils.PrintLog(Log.WARN,Tag, "MANUFACTURER is " + Build.MANUFACTURER+ "!!! DEVICE is " + Build.MODEL + " !!! "+RtcConst.sDevicesOf4CIF.length);
		
		String MANUFACTURER = Build.MANUFACTURER.trim();
		String DEVICE = Build.MODEL.trim();
		
		// deviceInfo is reset to the model on every call. It is extended with core count,
		// frequency and CPU name only when the table has no match.
		RtcConst.deviceInfo = Build.MODEL;

		for (i = 0; i < RtcConst.sDevicesOf4CIF.length; i++) {
			if (MANUFACTURER.equalsIgnoreCase(RtcConst.sDevicesOf4CIF[i][0])
					&& DEVICE.equalsIgnoreCase(RtcConst.sDevicesOf4CIF[i][1])) {
				bRet = true;

				return bRet;
			}
		}
		
		int core = this.getNumCores();
		long cpuFreq = getCpuFrequence();
		String strCpuName = getCpuName();
		
		Utils.PrintLog(Log.WARN,Tag, " numCore is " + core + " cpuFreq is " + cpuFreq + " cpuName is " + strCpuName);


		RtcConst.deviceInfo += " numCore is" + core + " cpuFreq is " + cpuFreq + " cpuName is " + strCpuName;
		
		// Frequencies are in kHz: at least 4 cores above 1.5 GHz, or at least 8 cores above 1.2
		// GHz. Example: 8 cores at 1300000 pass, while 4 cores at 1400000 fail.
		if((core >= 4 && cpuFreq > 1500000) || (core >= 8 && cpuFreq > 1200000)) {
			bRet = true;
		}

		return bRet;

	}
	
	private String capbilityVerifyForManufacturer(String attr){

		// Only one exact manufacturer and device pair is rewritten; every other device gets attr
		// back unchanged.
		if (Build.MANUFACTURER.equals("TP-LINK") && Build.DEVICE.equals("rk30sdk")) {
			attr = convertVideoAttrToVga(attr);
		}

		return attr;
	}

	/**
	 * Rewrites the size by text replacement in the JSON, and the first branch whose two markers
	 * both occur wins. Example: 1280x720 becomes 352x288, and a phone 720p string (w 720, h 1280)
	 * becomes w 288, h 352.
	 */
	private String convertVideoAttrFromHiToCif(String attr) {

		if (attr.contains(":704") && attr.contains(":576")) {
			Utils.PrintLog(Log.WARN,Tag, "convert video attr from 4cif to cif");
			attr = attr.replace(":704", ":352").replace(":576", ":288");
		} else if (attr.contains(":1080") && attr.contains(":720")) {
			Utils.PrintLog(Log.WARN,Tag, "convert video attr from 720p to cif");
			attr = attr.replace(":1080", ":352").replace(":720", ":288");
		} else if (attr.contains(":1280") && attr.contains(":720")) {
			Utils.PrintLog(Log.WARN,Tag, "convert video attr from 720p to cif");
			attr = attr.replace(":1280", ":352").replace(":720", ":288");
		} else if (attr.contains(":1920") && attr.contains(":1080")) {
			Utils.PrintLog(Log.WARN,Tag, "convert video attr from 1080p to cif");
			attr = attr.replace(":1920", ":352").replace(":1080", ":288");
		}

		return attr;
	}
	
	/**
	 * Same matching as the CIF variant, with VGA targets. Example: phone 1080p (w 1080, h 1920)
	 * has no :720, so the last branch makes it w 480, h 640.
	 */
	private String convertVideoAttrFromHiToVGA(String attr) {

		if (attr.contains(":704") && attr.contains(":576")) {
			Utils.PrintLog(Log.WARN,Tag, "convert video attr from 4cif to vga");
			attr = attr.replace(":704", ":640").replace(":576", ":480");
		} else if (attr.contains(":1080") && attr.contains(":720")) {
			Utils.PrintLog(Log.WARN,Tag, "convert video attr from 720p to vga");
			attr = attr.replace(":1080", ":640").replace(":720", ":480");
		} else if (attr.contains(":1280") && attr.contains(":720")) {
			Utils.PrintLog(Log.WARN,Tag, "convert video attr from 720p to vga");
			attr = attr.replace(":1280", ":640").replace(":720", ":480");
		} else if (attr.contains(":1920") && attr.contains(":1080")) {
			Utils.PrintLog(Log.WARN,Tag, "convert video attr from 1080p to vga");
			attr = attr.replace(":1920", ":640").replace(":1080", ":480");
		}

		return attr;
	}
	
	/**
	 * Sizes already at or below 4CIF match no branch and return unchanged. Example: 1920x1080
	 * becomes 704x576, and phone 1080p becomes w 576, h 704.
	 */
	private String convertVideoAttrFromHiTo4Cif(String attr) {
		
		if (attr.contains(":1080") && attr.contains(":720")) {
			Utils.PrintLog(Log.WARN,Tag, "convert video attr from 720p to cif");
			attr = attr.replace(":1080", ":704").replace(":720", ":576");
		} else if (attr.contains(":1280") && attr.contains(":720")) {
			Utils.PrintLog(Log.WARN,Tag, "convert video attr from 720p to cif");
			attr = attr.replace(":1280", ":704").replace(":720", ":576");
		} else if (attr.contains(":1920") && attr.contains(":1080")) {
			Utils.PrintLog(Log.WARN,Tag, "convert video attr from 1080p to cif");
			attr = attr.replace(":1920", ":704").replace(":1080", ":576");
		}

		return attr;
	}
	
	/**
	 * Maps 176x144 to 240x160, 352x288 to 320x240, 704x576 to 640x480, and 720p forms to 1024x768.
	 * 1080p sizes match no branch and pass through unchanged.
	 */
	private String convertVideoAttrToVga(String attr) {

		if (attr.contains(":176") && attr.contains(":144")) {
			Utils.PrintLog(Log.WARN,Tag, "convert video attr from cif to 240*160");
			attr = attr.replace(":176", ":240").replace(":144", ":160");
		} else if (attr.contains(":352") && attr.contains(":288")) {
			Utils.PrintLog(Log.WARN,Tag, "convert video attr from cif to QVGA");
			attr = attr.replace(":352", ":320").replace(":288", ":240");
		} else if (attr.contains(":704") && attr.contains(":576")) {
			Utils.PrintLog(Log.WARN,Tag, "convert video attr from cif to 640*480");
			attr = attr.replace(":704", ":640").replace(":576", ":480");
		} else if (attr.contains(":1080") && attr.contains(":720")) {
			Utils.PrintLog(Log.WARN,Tag, "convert video attr from cif to 1024*768");
			attr = attr.replace(":1080", ":1024").replace(":720", ":768");
		} else if (attr.contains(":1280") && attr.contains(":720")) {
			Utils.PrintLog(Log.WARN,Tag, "convert video attr from cif to 1024*768");
			attr = attr.replace(":1280", ":1024").replace(":720", ":768");
		}

		return attr;
	}
	
	/**
	 * Builds an OPUS entry with payload type 120 and the given enable value. setILBC and setISAC
	 * below build entries the same way with types 97 and 108; each returns null if the JSON fails.
	 */
	private String setOPUS(int pref) {
		String val = null;
		try {
			JSONObject json = new JSONObject();
			json.put("name", "OPUS");
			json.put("pt", 120);
			json.put("enable", pref);
			val = json.toString();
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return val;
	}
	
	private String setILBC(int pref) {
		String val = null;
		try {
			JSONObject json = new JSONObject();
			json.put("name", "iLBC");
			json.put("pt", 97);
			json.put("enable", pref);
			val = json.toString();
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return val;
	}
	
	private String setISAC(int pref) {
		String val = null;
		try {
			JSONObject json = new JSONObject();
			json.put("name", "ISAC");
			json.put("pt", 108);
			json.put("enable", pref);
			val = json.toString();
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return val;
	}
	
	@Override
	public void setAudioCodec(int codec) {
		// All three audio entries are reset first (iLBC and OPUS to 1, ISAC to 0), then the chosen
		// codec is resent with 3, so a later call replaces the earlier choice. Example: codec 1
		// sends iLBC 1, ISAC 0, OPUS 1, then iLBC 3.
		this.audioCodec = codec;
		JniLib.OptVal(1000, setILBC(1));//open ilbc 
		JniLib.OptVal(1000, setISAC(0));	 //close isac	
		JniLib.OptVal(1000, setOPUS(1));
		switch (codec) {
		case 1:	// ILBC
			 JniLib.OptVal(1000, setILBC(3));
			 break;
		default: // OPUS
			 JniLib.OptVal(1000, setOPUS(3));
			 break;
		}
	}

	private String setH264(int pref) {
		String val = null;
		try {
			JSONObject json = new JSONObject();
			// hw is read from useHardwareCodec when the entry is built, which is why setVideoCodec
			// sets that field before building entries.
			json.put("hw", useHardwareCodec);
			json.put("name", "H264");
			json.put("pt", 102);
			json.put("enable", pref);
			val = json.toString();
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return val;
	}

	private String setVp8(int pref) {
		String val = null;
		try {
			JSONObject json = new JSONObject();
			json.put("hw", useHardwareCodec);
			json.put("name", "VP8");
			json.put("pt", 106);
			json.put("enable", pref);
			val = json.toString();
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return val;
	}
	
	private String setAdapt() {
		String val = null;
		try {
			JSONObject json = new JSONObject();
			// Wraps the current useResolutionAdaptive value as the only key.
			json.put("adapt", useResolutionAdaptive);
			val = json.toString();
		} catch (final JSONException e) {
			e.printStackTrace();
		}
		return val;
	}

	@Override
	public void setVideoAdapt(int nEnable) {
		// Values other than 0 and 1 are ignored without sending anything.
		if (nEnable == 0 || nEnable== 1){
			this.useResolutionAdaptive = nEnable;	
			JniLib.OptVal(1003, setAdapt());
		}
	}
	
	@Override
	public void setVideoCodec(int codec) {
		this.videoCodec = codec;
		// Code 0 sends VP8 1 and H264 3, and code 1 sends H264 1 and VP8 3, both with hw 0. Any
		// other code sets hw 1 and sends H264 3 and VP8 1.
		if (codec == 0) {
			useHardwareCodec = 0;
			JniLib.OptVal(1001, setVp8(1));
			JniLib.OptVal(1001, setH264(3));
		} else if (codec == 1) {
			useHardwareCodec = 0;
			JniLib.OptVal(1001, setH264(1));
			JniLib.OptVal(1001, setVp8(3));
		} else {
			useHardwareCodec = 1;
			JniLib.OptVal(1001, setH264(3));
			JniLib.OptVal(1001, setVp8(1));
		}
	}
	
	@Override
	public int getAudioCodec() {
		return audioCodec;
	}
	
	@Override
	public int getVideoCodec() {
		return videoCodec;
	}
	
	@Override
	public int getVideoWidth() {
		return width;
	}
	
	@Override
	public int getVideoHeight() {
		return height;
	}
	
	private boolean isCompatible(int apiLevel) {
	    // True when the running API level is at least apiLevel.
	    return Build.VERSION.SDK_INT >= apiLevel;
	}
	
	private boolean shouldUseRoutingApi() {
		Utils.PrintLog(Log.WARN, "RtcCall", "Current device " + Build.BRAND + " - " + Build.DEVICE);
		// True for a few product and device names, any device name starting with GT-S when
		// upper-cased, or API levels below 4.
		return Build.PRODUCT.equalsIgnoreCase("htc_supersonic")
				|| Build.DEVICE.equalsIgnoreCase("joe")
				|| Build.DEVICE.equalsIgnoreCase("hwC8813Q")
				|| Build.DEVICE.toUpperCase().startsWith("GT-S")
				|| !isCompatible(4);
	}
	
	@Override
	public int enableSpeaker(AudioManager audiomanager, Boolean speaker) {
	    // Per-device workarounds for the order of mode and speakerphone switching
	    if (shouldUseRoutingApi()) {
	        Utils.PrintLog(Log.WARN, "RtcCall", "Use route api to enable/disable speaker");
	        // The legacy routing call sends all routes either to the speaker or to the earpiece,
	        // for in-call mode.
	        audiomanager.setRouting(AudioManager.MODE_IN_CALL, speaker ? AudioManager.ROUTE_SPEAKER : AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
	    } else if(Build.BRAND.equals("Samsung")){
	    	if(speaker){
	    		audiomanager.setSpeakerphoneOn(speaker);
	            audiomanager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	    	}else{
	    		audiomanager.setSpeakerphoneOn(speaker);
	            audiomanager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	    	}
	    }
	    else
	    {
	        // Fingerprint branches are tried in order with contains, so the first listed substring
	        // found wins. In several of them speaker on sets the mode first, while speaker off
	        // sets the speakerphone first.
	        if(Build.FINGERPRINT.contains("Huawei/D2-2010")){
	            if(speaker){
		            audiomanager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		            audiomanager.setSpeakerphoneOn(speaker);
	            }else{
	        		audiomanager.setSpeakerphoneOn(speaker);
	                audiomanager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	            }
	          }else if(Build.FINGERPRINT.contains("Huawei/P7-L09")){
	              if(speaker){
	  	            audiomanager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	  	            audiomanager.setSpeakerphoneOn(speaker);
	              }else{
	          		audiomanager.setSpeakerphoneOn(speaker);
	                  audiomanager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	              }
	          }else if(Build.FINGERPRINT.contains("Huawei/P6-C00")){
	              if(speaker){
	  	            audiomanager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	  	            audiomanager.setSpeakerphoneOn(speaker);
	              }else{
	          		audiomanager.setSpeakerphoneOn(speaker);
	                  audiomanager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	              }
	          }else if(Build.FINGERPRINT.contains("Xiaomi/mione_plus")){
	              if(speaker){
	  	            audiomanager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	  	            audiomanager.setSpeakerphoneOn(speaker);
	              }else{
	          		audiomanager.setSpeakerphoneOn(speaker);
	                  audiomanager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	              }
	          }
	          else if(Build.FINGERPRINT.contains("Huawei/C8815")){
	              if(speaker){
	  	            audiomanager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	  	            audiomanager.setSpeakerphoneOn(speaker);
	              }else{
	          		audiomanager.setSpeakerphoneOn(speaker);
	                  audiomanager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	              }
	          }else  if(Build.FINGERPRINT.contains("Huawei/C8813")){
		          if(speaker){
		            audiomanager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		            audiomanager.setSpeakerphoneOn(speaker);
		          }else{
		         	audiomanager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		          	audiomanager.setSpeakerphoneOn(speaker);
		          }
		      }else if(Build.FINGERPRINT.contains("Xiaomi/latte")){
	              if(speaker){
	  	            audiomanager.setMode(AudioManager.MODE_IN_CALL );
	  	            audiomanager.setSpeakerphoneOn(speaker);
	              	}else{
	              	audiomanager.setMode(AudioManager.MODE_IN_CALL );
		          	audiomanager.setSpeakerphoneOn(speaker);
	              	}
		      }else if(Build.FINGERPRINT.contains("htc_europe/shooteru")){
	              if(speaker){
	  	            audiomanager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	  	            audiomanager.setSpeakerphoneOn(speaker);
	              }else{
	          		audiomanager.setSpeakerphoneOn(speaker);
	                  audiomanager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	              }
	          }else if(Build.FINGERPRINT.contains("lge/b1w_open_tw")){
	              if(speaker){
	  	            audiomanager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	  	            audiomanager.setSpeakerphoneOn(speaker);
	              }else{
	          		audiomanager.setSpeakerphoneOn(speaker);
	                  audiomanager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	              }
	          }
	          else if(Build.FINGERPRINT.contains("MOTO/XT882_CT")){
	              if(speaker){
	  	            audiomanager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	  	            audiomanager.setSpeakerphoneOn(speaker);
	              }else{
	          		audiomanager.setSpeakerphoneOn(speaker);
	                  audiomanager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	              }
	          }
	          else if(Build.FINGERPRINT.contains("motorola/XT928_ct_cn")){
	              if(speaker){
	  	            audiomanager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	  	            audiomanager.setSpeakerphoneOn(speaker);
	              }else{
	          		audiomanager.setSpeakerphoneOn(speaker);
	                  audiomanager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	              }
	          }
	          else if(Build.FINGERPRINT.contains("Xiaomi/aries")){
	              // Here and in several branches below, speaker on uses MODE_NORMAL and speaker
	              // off uses MODE_IN_COMMUNICATION, with the mode always set first.
	              if(speaker){
	  	            audiomanager.setMode(AudioManager.MODE_NORMAL);
	  	            audiomanager.setSpeakerphoneOn(speaker);
	              }else{
	            	  audiomanager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	          		  audiomanager.setSpeakerphoneOn(speaker);
	              }
	          }
	          else if(Build.FINGERPRINT.contains("Xiaomi/cancro")){
	              if(speaker){
	  	            audiomanager.setMode(AudioManager.MODE_NORMAL);
	  	            audiomanager.setSpeakerphoneOn(speaker);
	              }else{
	            	  audiomanager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	          		  audiomanager.setSpeakerphoneOn(speaker);
	              }
	          }
	          else if(Build.FINGERPRINT.contains("Xiaomi/cancro_wc_lte")){
	              if(speaker){
	  	            audiomanager.setMode(AudioManager.MODE_NORMAL);
	  	            audiomanager.setSpeakerphoneOn(speaker);
	              }else{
	            	  audiomanager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	          		  audiomanager.setSpeakerphoneOn(speaker);
	              }
	          }
	          else if(Build.FINGERPRINT.contains("htccn_chs/htc_shooteru")){
	              if(speaker){
	  	            audiomanager.setMode(AudioManager.MODE_NORMAL);
	  	            audiomanager.setSpeakerphoneOn(speaker);
	              }else{
	            	  audiomanager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	          		  audiomanager.setSpeakerphoneOn(speaker);
	              }
	          }
	          else if(Build.FINGERPRINT.contains("vivo/msm8974")){
	              if(speaker){
	  	            audiomanager.setSpeakerphoneOn(speaker);
		            audiomanager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	              }else{
	            	  audiomanager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	          		  audiomanager.setSpeakerphoneOn(speaker);
	              }
	          }
	          else if(Build.FINGERPRINT.contains("samsung/e7ltezc")){
	              if(speaker){
	  	            audiomanager.setMode(AudioManager.MODE_NORMAL);
	  	            audiomanager.setSpeakerphoneOn(speaker);
	              }else{
	            	  audiomanager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	          		  audiomanager.setSpeakerphoneOn(speaker);
	              }
	          }
	          else if(Build.FINGERPRINT.contains("vivo/bbk6752_lwt_kk")){
	              if(speaker){
	  	            audiomanager.setMode(AudioManager.MODE_NORMAL);
	  	            audiomanager.setSpeakerphoneOn(speaker);
	              }else{
	            	  audiomanager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	          		  audiomanager.setSpeakerphoneOn(speaker);
	              }
	          }
	          else if(Build.FINGERPRINT.contains("Meizu/meizu_mx3")){
	              if(speaker){
	  	            audiomanager.setMode(AudioManager.MODE_NORMAL);
	  	            audiomanager.setSpeakerphoneOn(speaker);
	              }else{
	            	  audiomanager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	          		  audiomanager.setSpeakerphoneOn(speaker);
	              }
	          }
	          else if(Build.FINGERPRINT.contains("Xiaomi/pisces")){
	              if(speaker){
	  	            audiomanager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	  	            audiomanager.setSpeakerphoneOn(speaker);
	              }else{
		            audiomanager.setSpeakerphoneOn(speaker);
	  	            audiomanager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	              }
	          }
	          else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	              if(speaker){
	  	            audiomanager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	  	            audiomanager.setSpeakerphoneOn(speaker);
	              }else{
	            	  audiomanager.setSpeakerphoneOn(speaker);
	          		  audiomanager.setMode(AudioManager.MODE_IN_CALL);
	              }
	          }
	          else{
	              if(speaker){
	  	            audiomanager.setMode(AudioManager.MODE_IN_CALL);
	  	            audiomanager.setSpeakerphoneOn(speaker);
	              }else{
	            	  audiomanager.setSpeakerphoneOn(speaker);
	          		  audiomanager.setMode(AudioManager.MODE_IN_CALL); 
	              }
	          }
	    }
	    return 0;
	}
}
