/*
 * Wraps an Android MediaCodec AAC encoder for a native caller: initEncode picks a codec,
 * configures it and starts it, encode feeds one raw frame and drains the encoded output, and close
 * stops and releases the codec. initEncode must succeed before encode is called, since encode uses
 * the codec field directly. Each encoded AAC frame is handed back to native code through
 * mediaCodecAACframeReceived, together with the handle supplied at construction. encode is
 * synchronized, so calls to it on one instance run one at a time.
 */
package org.webrtc.voiceengine;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaCodecAACEncoder{
	private static final boolean DEBUG_SAVE_FILE = false;
	private static final String DEBUG_FILE_NAME_BASE = "/sdcard/test_mediacodec";
	private FileOutputStream outputStream = null;
	
	private MediaCodec mediaCodec = null;
	/**
	 * Opaque handle from the native side; it is never read here, only passed back with each
	 * encoded frame so native code can route the frame.
	 */
	private final long native_codec;
	MediaCodecInfo codecInfo = null;
	private static final String TAG="MediaCodecAACEncoder";
	private int channel;     
	private int sampleRateHZ;
	private int bitratekbit;
	private int aacProfile;
	private String codecName="";
	
	private static boolean enableResetCodec = false;
	/**
	 * Implemented in native code; receives a copy of each encoded frame and its byte count.
	 */
	private static native void mediaCodecAACframeReceived(byte[] data,int codeSize,long native_codec);
	public MediaCodecAACEncoder(long native_codec) {
		super();
		this.native_codec = native_codec;		
	}
	
	/**
	 * Returns false when no encoder on the device lists the AAC MIME type, leaving the codec field
	 * null. The profile is always set to AAC LC, and the bitrate argument is written unchanged as
	 * the format's bit rate.
	 */
	public boolean initEncode(int channel,int sampleRateHZ,int bitratekbit,int aacProfile)
	{
		try{
			boolean result = false;
			this.channel = channel;
			this.sampleRateHZ = sampleRateHZ;
			this.bitratekbit = bitratekbit;
			this.aacProfile = aacProfile;
			Log.d(TAG, "create channel="+this.channel+" sampleRateHZ="+this.sampleRateHZ+" bitratekbit="+this.bitratekbit+" aacProfile="+this.aacProfile);
		    // This first pass only logs every codec name, encoders and decoders alike, for
		    // diagnosis.
		    int numCodecs = MediaCodecList.getCodecCount();
		    for (int i = 0; i < numCodecs; i++) {
		        MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
		        Log.d(TAG, codecInfo.getName());
		    }
	        // The loop tests the codecInfo field, not the loop-local in the pass above, so it
	        // stops at the first encoder listing AAC; if the field was already set by an earlier
	        // call, the search is skipped and that codec is reused.
	        for (int i = 0; i < numCodecs && codecInfo == null; i++) {
	            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
	            if (!info.isEncoder()) {
	                continue;
	            }
	            boolean aacEncoderFound = false;
	            for (String type : info.getSupportedTypes()) {
	                if (type.equals(MediaFormat.MIMETYPE_AUDIO_AAC)) {
	                    aacEncoderFound = true;
	                    break;
	                }
	            }
	            if (!aacEncoderFound) {
	                continue;
	            }
	            codecInfo = info;
	        }
	        if (codecInfo != null){
	        	Log.d(TAG,"Found "+codecInfo.getName()+" supporting " + MediaFormat.MIMETYPE_AUDIO_AAC);
	        	 String data = "BOARD: "+ Build.BOARD + ", "+
                			   "BOOTLOADER: "+ Build.BOOTLOADER + ", "+
                			   "BRAND: "+ Build.BRAND + ", "+
                			   "CPU_ABI: "+ Build.CPU_ABI + ", "+
                			   "CPU_ABI2: "+ Build.CPU_ABI2 + ", "+
                			   "DEVICE: "+ Build.DEVICE + ", "+
                			   "DISPLAY: "+ Build.DISPLAY + ", "+
                			   "FINGERPRINT: "+ Build.FINGERPRINT + ", "+
                			   "HARDWARE: "+ Build.HARDWARE + ", "+
                			   "HOST: "+ Build.HOST + ", "+
                			   "ID: "+ Build.ID + ", "+
                			   "MANUFACTURER: "+ Build.MANUFACTURER + ", "+
                			   "MODEL: "+ Build.MODEL + ", "+
                			   "PRODUCT: "+ Build.PRODUCT + ", "+
                			   "RADITAGSO: "+Build.TAGS + ", "+
                			   "TIME: "+ Build.TIME  + ", "+
                			   "TYPE: "+ Build.TYPE + ", "+
                			   "USER: "+  Build.USER + ", "+
                			   "VERSION.RELEASE: "+  Build.VERSION.RELEASE + ", "+
                			   "VERSION.CODENAME: "+  Build.VERSION.CODENAME + ", "+
                			   "VERSION.INCREMENTAL: "+  Build.VERSION.INCREMENTAL + ", "+
                			   "VERSION.SDK_INT: "+Build.VERSION.SDK_INT;
	        // Device build details are logged next to the chosen codec name, which helps relate
	        // codec behaviour to specific hardware.
	        Log.d(TAG,data);
			codecName = codecInfo.getName(); 
        	mediaCodec = MediaCodec.createByCodecName(codecInfo.getName());
				Log.d(TAG,"set MediaCodec "+codecInfo.getName()+" supporting " + MediaFormat.MIMETYPE_AUDIO_AAC);
	        	MediaFormat mFormat = new MediaFormat();
				mFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
				mFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, this.channel);
				mFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, this.sampleRateHZ);
				mFormat.setInteger(MediaFormat.KEY_BIT_RATE, this.bitratekbit);
				mFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,MediaCodecInfo.CodecProfileLevel.AACObjectLC);
				// The CONFIGURE_FLAG_ENCODE flag selects encoder mode; no surface or crypto is
				// used, hence the two nulls.
				mediaCodec.configure(mFormat,null,null,MediaCodec.CONFIGURE_FLAG_ENCODE);
				mediaCodec.start();
				//Now we are ready to start pumping data in
				result = true;
	        }
			return result;
		}catch(Throwable e){
			// Any failure, including checked exceptions from codec creation, is rethrown unchanged
			// even though initEncode declares none; the throw keyword tells the compiler this line
			// never completes normally.
			throw sneakyThrow(e);
		}
	}

	/**
	 * Codec errors are printed rather than thrown.
	 */
	public void close() throws IOException {
		Log.d(TAG,"close");
		try{
			if(null != mediaCodec){
				mediaCodec.stop();
				mediaCodec.release();
			}
			if(outputStream != null){
		        outputStream.flush();
		        outputStream.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
    }
	
	public synchronized boolean encode(byte[] frame,long presentationTimeUs) {
		int length = frame.length;
		try{		
		ByteBuffer[] codecinputBuffers = mediaCodec.getInputBuffers();
		ByteBuffer[] codecoutputBuffers = mediaCodec.getOutputBuffers();
		// A timeout of -1 blocks until an input buffer is free, so a stalled codec stalls the
		// caller too.
		int inputBufferIndex = mediaCodec.dequeueInputBuffer(-1);
		if (inputBufferIndex >= 0) {
			ByteBuffer inputBuffer = codecinputBuffers[inputBufferIndex];
			inputBuffer.clear();
			inputBuffer.put(frame);			
			// The whole frame is queued as one input; it must fit the input buffer's capacity or
			// put throws, which the catch below prints.
			mediaCodec.queueInputBuffer(inputBufferIndex,0 ,length,presentationTimeUs,0);
		}
		MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
		// Output is polled for up to 10000 microseconds; the loop keeps draining while buffers
		// come back ready.
		int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo,10000);
		do {
			if (outputBufferIndex >= 0) {
				ByteBuffer outputBuffer = codecoutputBuffers[outputBufferIndex];
				if (outputBuffer == null) {
					Log.d(TAG, "outputBuffer "+outputBufferIndex+" was null");
				}
				// Position and limit bound the read to the valid bytes: with offset 0 and size 6,
				// limit becomes 6 and exactly 6 bytes are copied.
				outputBuffer.position(bufferInfo.offset);
				outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
				byte[] outData = new byte[bufferInfo.size];
				outputBuffer.get(outData);
				outputBuffer.position(bufferInfo.offset);
				// write encoded data to external storage
				if(outputStream != null){
					byte[] debugFrame = new byte[bufferInfo.size];
					outputBuffer.get(debugFrame);
					outputBuffer.position(bufferInfo.offset);
					try {
						outputStream.write(debugFrame);				
					} catch (IOException e) {
						Log.w(TAG, "failed writing debug data to file");
						throw new RuntimeException(e);
					}
				}
				mediaCodecAACframeReceived(outData,outData.length, native_codec);
				// The buffer goes back to the codec only after its bytes are copied, because the
				// codec may reuse it at once.
				mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
				outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo,10000);
			} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				// The refreshed array is needed because indices from later dequeues refer to the
				// new buffer set.
				codecoutputBuffers = mediaCodec.getOutputBuffers();
				Log.d(TAG, "encoder output buffers changed");
			} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				// Subsequent data will conform to new format.
				MediaFormat format = mediaCodec.getOutputFormat();
				Log.d(TAG, "encoder output format changed: " + format);
			} else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
				Log.d(TAG, "no output from encoder available");
			} else if (outputBufferIndex < 0) {
				Log.d(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + outputBufferIndex);
			}
		} while (outputBufferIndex >= 0);
		}catch(Throwable e){
			e.printStackTrace();
		}
		// Always returns true; failures inside are only printed.
		return true;
	}

	// Rethrows any throwable, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
