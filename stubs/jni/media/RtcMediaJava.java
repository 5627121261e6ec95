// Stand-in for the native media engine's Java side: video views are plain SurfaceViews.
package jni.media;

import android.content.Context;
import android.view.SurfaceView;

public class RtcMediaJava {

	public RtcMediaJava(Context ctx) {
	}

	public void LoadFuncs(Object mediaTable) {
	}

	public void Release() {
	}

	public static SurfaceView CreateLocalVideo(Context ctx) {
		return new SurfaceView(ctx);
	}

	public static SurfaceView CreateRemoteVideo(Context ctx, boolean glRender) {
		return new SurfaceView(ctx);
	}

	public static void resetCamera() {
	}
}
