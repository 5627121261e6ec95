/*
 * Declares the operations on one call: answering, ignoring or refusing it, ending it, sending
 * DTMF, muting, video views and camera control, recording and duration. Events go to the
 * ConnectionListener set through setIncomingListener.
 */
package rtc.sdk.iface;

import android.content.Context;

/**
 * One call, incoming or outgoing.
 */
public interface Connection {
	void setIncomingListener(ConnectionListener listener);

	void accept(int callType);

	void ignore();

	void reject();

	void disconnect();

	void sendDigits(char digit);

	void buildVideo(Object remoteView);

	String info();

	void setMuted(Boolean muted);

	Object createVideoView(boolean bLocalView, Context ctx, boolean bGLStyle);

	Object createVideoPreviewView(Context ctx);

	int takeRemotePicture(String file);

	int fillSend(int flag);

	int setCameraAngle(int angle);

	void setCamera(int camId);

	void ctbriVideoProcessing(int cmd, int codeRate, int fps);

	void resetVideoViews();

	int callRecordStart(String file);

	int callRecordStop();

	long getCallDuration();
}
