// Stand-in for the native SIP/media engine: an in-process switchboard between the accounts registered here.
package jni.sip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rtc.sdk.common.RtcConst;
import rtc.server.CallRestServer;

/**
 * Events go to the Account and Call objects through the app's main looper, each after the call
 * that caused it has returned.
 */
public class JniLib {
	/** A call that rings this long unanswered fails with 408. */
	static final long NO_ANSWER_MS = 60 * 1000;

	private static final Map<Integer, String> options = new HashMap<>();
	private static final Map<Integer, Reg> accounts = new HashMap<>();
	private static final Map<Integer, Leg> legs = new HashMap<>();
	private static int nextId = 0;
	/** The camera the last SelectCamera chose; 0 is the front camera. */
	public static int camera = 0;

	private static class Reg {
		Account acc;
		String uri, token;
		int expires;
		boolean registered;
	}

	/** One end of a call. */
	private static class Leg {
		int id, type;
		Call call;
		Reg owner;
		Leg peer;
		boolean caller, answered;
		Runnable noAnswer;
	}

	private static Handler events;

	private static Handler events() {
		if (events == null || events.getLooper() != Looper.getMainLooper()) {
			events = new Handler(Looper.getMainLooper());
		}
		return events;
	}

	public static void LoadNatives(Class<?> cls, int kind) {
	}

	public static synchronized int OptVal(int opt, String val) {
		options.put(opt, val);
		return 0;
	}

	public static int Init(Context ctx) {
		return 0;
	}

	public static int Init(String env) {
		return 0;
	}

	/** Drops every account and call. */
	public static synchronized int Uninit() {
		for (Leg l : legs.values()) {
			if (l.noAnswer != null) {
				events().removeCallbacks(l.noAnswer);
			}
		}
		accounts.clear();
		legs.clear();
		options.clear();
		camera = 0;
		return 0;
	}

	/** The stand-in has no native media functions to hand over. */
	public static Object MediaTable() {
		return new Object();
	}

	public static int SetAudioRtpPayload(String payloads) {
		return 0;
	}

	public static void Log(int level, String tag, String msg) {
		Log.println(Math.max(level, Log.VERBOSE), tag, msg);
	}

	// ---- accounts

	/**
	 * Registers acc.uri with its capability token (acc.pwd); 200 only for the token the REST
	 * server issued to that account.
	 */
	public static synchronized int Register(Account acc, String conf) {
		try {
			JSONObject c = new JSONObject(conf);
			Reg r = new Reg();
			r.acc = acc;
			r.uri = c.getString("acc.uri");
			r.token = c.optString("acc.pwd");
			r.expires = c.optInt("reg.expires", 3600);
			accounts.put(nextId, r);
			answerRegister(r);
			return nextId++;
		} catch (JSONException e) {
			return -1;
		}
	}

	private static void answerRegister(final Reg r) {
		String account = CallRestServer.accountOf(r.token);
		r.registered = account != null && r.uri.startsWith(account + RtcConst.char_key);
		events().post(new Runnable() {
			@Override
			public void run() {
				r.acc.onRegister(r.registered ? 200 : 403, r.registered ? "" : "Forbidden",
						r.registered ? r.expires : 0);
			}
		});
	}

	public static synchronized int Refresh(int id) {
		Reg r = accounts.get(id);
		if (r == null) {
			return -1;
		}
		answerRegister(r);
		return 0;
	}

	public static synchronized int Release(int id) {
		return accounts.remove(id) != null ? 0 : -1;
	}

	public static synchronized int SendIm(int id, String uri, String ct, String cb) {
		final Reg from = accounts.get(id), to = find(uri);
		if (from == null) {
			return -1;
		}
		if (to != null) {
			events().post(new Runnable() {
				@Override
				public void run() {
					to.acc.OnReceiveIm(from.uri, ct, cb);
				}
			});
		}
		events().post(new Runnable() {
			@Override
			public void run() {
				from.acc.OnSendIm(to != null ? 200 : 404);
			}
		});
		return 0;
	}

	/**
	 * The registered account a remote uri names: "<sip:" user "@host;transport=..>", where the
	 * user's last part is the terminal type and any terminal answers.
	 */
	private static Reg find(String uri) {
		String user = uri.replaceFirst("^<?(sip:)?", "").replaceFirst("[@;>].*$", "");
		String base = user.substring(0, user.lastIndexOf(RtcConst.char_key) + 1);
		for (Reg r : accounts.values()) {
			if (r.registered && !base.isEmpty() && r.uri.startsWith(base)
					&& r.uri.indexOf(RtcConst.char_key, base.length()) < 0) {
				return r;
			}
		}
		return null;
	}

	// ---- calls

	/**
	 * Rings the callee (a new call there, ring here) or fails: 480 not registered, 486 busy. An
	 * unanswered ring fails with 408 after NO_ANSWER_MS.
	 */
	public static synchronized int Invite(final Call call, int accId, String uri, final String ci, final int type) {
		final Reg from = accounts.get(accId);
		if (from == null) {
			return -1;
		}
		final Reg to = find(uri);
		if (to == null || busy(to)) {
			final int code = to == null ? 480 : 486;
			events().post(new Runnable() {
				@Override
				public void run() {
					call.onFail(code, "");
				}
			});
			return nextId++;
		}
		final Leg out = pair(call, from, to, type), in = out.peer;
		events().post(new Runnable() {
			@Override
			public void run() {
				to.acc.onNewCall(in.id, from.uri, ci == null ? "" : ci, type);
			}
		});
		events().post(new Runnable() {
			@Override
			public void run() {
				call.onRing();
			}
		});
		out.noAnswer = new Runnable() {
			@Override
			public void run() {
				synchronized (JniLib.class) {
					if (legs.remove(out.id) != null) {
						legs.remove(in.id);
						call.onFail(408, "");
						if (in.call != null) {
							in.call.onClose();
						}
					}
				}
			}
		};
		events().postDelayed(out.noAnswer, NO_ANSWER_MS);
		return out.id;
	}

	/**
	 * The group server's invite, driven by a test for the account accId: the callee gets a new
	 * group call of that gvctype and gvcid from accId's uri (video when the type is over 9),
	 * busy or not, as its device decides; 480 when the callee is not registered.
	 */
	public static synchronized int GroupInvite(final Call call, int accId, String uri, int grpType, String grpId) {
		final Reg from = accounts.get(accId), to = find(uri);
		if (from == null || to == null) {
			events().post(new Runnable() {
				@Override
				public void run() {
					call.onFail(480, "");
				}
			});
			return -1;
		}
		final Leg out = pair(call, from, to, grpType > 9 ? Call.CT_AudioVideo : Call.CT_Audio), in = out.peer;
		final String info = "{\"uri\":" + JSONObject.quote(from.uri) + ",\"alert-info\":"
				+ JSONObject.quote("gvctype=" + grpType + ";gvcid=" + grpId) + "}";
		events().post(new Runnable() {
			@Override
			public void run() {
				to.acc.onNewCallEx(in.id, info, in.type);
			}
		});
		return out.id;
	}

	/** A caller's leg joined to a new leg for the callee. */
	private static Leg pair(Call call, Reg from, Reg to, int type) {
		Leg out = leg(nextId++, call, from, type, true);
		out.peer = leg(nextId++, null, to, type, false);
		out.peer.peer = out;
		return out;
	}

	private static Leg leg(int id, Call call, Reg owner, int type, boolean caller) {
		Leg l = new Leg();
		l.id = id;
		l.call = call;
		l.owner = owner;
		l.type = type;
		l.caller = caller;
		legs.put(id, l);
		return l;
	}

	private static boolean busy(Reg r) {
		for (Leg l : legs.values()) {
			if (l.owner == r) {
				return true;
			}
		}
		return false;
	}

	/** Takes an incoming call; one its caller has already left fails with 487. */
	public static synchronized int Bind(final Call call, int id) {
		Leg l = legs.get(id);
		if (l == null) {
			events().post(new Runnable() {
				@Override
				public void run() {
					call.onFail(487, "");
				}
			});
			return -1;
		}
		l.call = call;
		return 0;
	}

	/** Connects both ends, and starts video on both when the call and the answer carry it. */
	public static synchronized int Accept(int id, int opt) {
		Leg l = legs.get(id);
		if (l == null || l.caller || l.answered) {
			return -1;
		}
		l.answered = l.peer.answered = true;
		events().removeCallbacks(l.peer.noAnswer);
		final boolean video = (l.type & opt & Call.CT_Video) != 0;
		for (final Leg end : new Leg[] { l.peer, l }) {
			events().post(new Runnable() {
				@Override
				public void run() {
					end.call.onAccept();
					if (video) {
						end.call.onVideo();
					}
				}
			});
		}
		return 0;
	}

	/**
	 * Tells only the other end: before an answer the callee gets 487 (caller cancelled) or the
	 * caller 603 (callee refused); after it the other end is closed.
	 */
	public static synchronized int Hangup(int id) {
		final Leg l = legs.remove(id);
		if (l == null) {
			return -1;
		}
		final Leg p = l.peer;
		events().removeCallbacks(l.caller ? l.noAnswer : p.noAnswer);
		if (legs.remove(p.id) != null && p.call != null) {
			events().post(new Runnable() {
				@Override
				public void run() {
					if (l.answered) {
						p.call.onClose();
					} else {
						p.call.onFail(l.caller ? 487 : 603, "");
					}
				}
			});
		}
		return 0;
	}

	public static int BuildVideo(int id, Object wnd) {
		return 0;
	}

	public static int SendDtmf(int id, int dtmf) {
		return 0;
	}

	public static int MuteMic(int id, int mute) {
		return 0;
	}

	public static synchronized int SelectCamera(int id, int cam) {
		camera = cam;
		return 0;
	}

	public static int CtbriVideoProcessing(int id, int cmd, int codeRate, int fps) {
		return 0;
	}

	public static int TakeRemotePicture(int id, String file) {
		return touch(file);
	}

	public static int FillSend(int id, int flag) {
		return 0;
	}

	public static int CameraAngle(int id, int angle) {
		return 0;
	}

	/** A path starts recording into that file; null stops. */
	public static int CallRecord(int id, String path) {
		return path == null ? 0 : touch(path);
	}

	private static int touch(String file) {
		try {
			new File(file).createNewFile();
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}
}
