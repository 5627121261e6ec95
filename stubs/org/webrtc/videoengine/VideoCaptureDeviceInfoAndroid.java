// Stand-in for the media engine's camera probe: whether the device has a camera for video calls.
package org.webrtc.videoengine;

import android.hardware.Camera;

public class VideoCaptureDeviceInfoAndroid {
	public static boolean bHaveCamera = Camera.getNumberOfCameras() > 0;
}
