/*
 * Wraps a native media handle obtained from LanSongFast. prepare stores the path, frees any
 * earlier handle and opens a new one for an existing file. The pts, key and reset calls forward to
 * LanSongFast only while that handle is nonzero; the getters return 0 otherwise. release and
 * finalize free the handle, and getInstance lazily creates one shared object under a static lock.
 * Two static helpers inspect a file: one uses MediaExtractor to test whether the first video
 * sample is a key frame, the other prepares the shared instance and compares two native values.
 */
package com.lansosdk.box;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public class FrameInfo {
	private String path;
	private LanSongFast lanSongFast;
	/**
	 * Zero means no native handle is open; every forwarding method checks it before calling into
	 * lanSongFast.
	 */
	private long nativeHandle;
	
	
	private static FrameInfo instance;
	private static Object lock=new Object();
	public static FrameInfo getInstance(){
		
	synchronized(lock){
		if(instance==null)
		{
			instance=new FrameInfo();
		}
		return instance;
	}
		
	}
	

	public FrameInfo(){
		
	}
	
	/**
	 * lanSongFast is only assigned in prepare, so before the first prepare the zero-handle check
	 * returns 0 without touching it.
	 */
	public long getNextVideoPts(){
		if(nativeHandle!= 0){
			return lanSongFast.nextVideoPts(nativeHandle);
		}else{
			return 0;
		}
	}
	
	public long getNextAudioPts(){
		if(nativeHandle!= 0){
			return lanSongFast.nextAudioPts(nativeHandle);
		}else{
			return 0;
		}
	}
	
	public long getNextVideoKey(){
		if(nativeHandle!= 0){
			return lanSongFast.nextVideoKey(nativeHandle);
		}else{
			return 0;
		}
	}
	
	public void resetAudioIndex(){
		if(nativeHandle!= 0){
			lanSongFast.resetAudioIndex(nativeHandle);
		}
	}
	
	public void resetVideoKeyIndex(){
		if(nativeHandle!= 0){
			lanSongFast.resetVideoKeyIndex(nativeHandle);
		}
	}

	/**
	 * Returns true only when the path is non-null, exists and LanSongFast hands back a nonzero
	 * handle; on a false return the earlier handle is already gone.
	 */
	public boolean prepare(String nFile) {
		
		this.path=nFile;
		
		if(lanSongFast==null){
			lanSongFast=LanSongFast.getInstance();
		}
		synchronized (this) {
			// A handle from an earlier prepare is released before it is replaced.
			release();
			if (nFile != null  && FileUtil2.exists(nFile)) {
				nativeHandle = lanSongFast.prepare(nFile);
				return nativeHandle != 0;
			} else {
				return false;
			}
		}
	
	}
	
	public void release(){
		if(nativeHandle!= 0){
			lanSongFast.release(nativeHandle);
			nativeHandle=0;	
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		
		if(nativeHandle!= 0){
			lanSongFast.release(nativeHandle);
			nativeHandle=0;	
		}
	}

	
	
	/**
	 * 检查输入的mp4视频,视频的第一帧是否是一个关键帧.
	 * @param mp4Path
	 * @return true:是, false:输入mp4,视频第一帧不是关键帧,.
	 */
	public static boolean checkFirstFrameIsKey(String mp4Path){
		// Stays -1 when no track has a mime type starting with "video/", which leads to the logged
		// false return below.
		int trackIndex = -1; 
		MediaExtractor extractor=new MediaExtractor();
		try {
			// A failure here is only logged; the track scan then runs against whatever the
			// extractor holds.
			extractor.setDataSource(mp4Path);
		} catch (Exception e) {
			LSOLog.e("error path"+e);
		}
		//获取MediaFormat  
		int maxInputSize=0;
		// If there are several video tracks, the last one wins, and maxInputSize holds that track's
		// max input size for the sample buffer.
		for (int i = 0; i < extractor.getTrackCount(); i++) {  
		    MediaFormat format=null;
		    try {  
		      format = extractor.getTrackFormat(i);  
		      boolean isVideo=format.getString(MediaFormat.KEY_MIME).startsWith("video/"); 
		      if (isVideo) {   
		           trackIndex = i;  
		           maxInputSize=format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);  
		      }  
		       
		    } catch (Exception e) {  
		         LSOLog.e(" read error "+e);  
		    }  
		  
		}
		 if(trackIndex!=-1){
			 // The heap buffer is sized from the chosen track's KEY_MAX_INPUT_SIZE so one sample
			 // fits.
			 ByteBuffer inputBuffer = ByteBuffer.allocate(maxInputSize);  
	
			extractor.selectTrack(trackIndex); 
			//MediaCodec.BUFFER_FLAG_KEY_FRAME  =1
			try {
				// The extractor is released before rethrowing, so a read failure does not leave it
				// open.
				extractor.readSampleData(inputBuffer, 0);
			} catch (RuntimeException e) {
				extractor.release();
				throw e;
			}
			
			// The flags must equal BUFFER_FLAG_KEY_FRAME exactly, so a first sample that carries
			// another flag bit as well gives false.
			boolean isIFrame=  extractor.getSampleFlags()==MediaCodec.BUFFER_FLAG_KEY_FRAME;
			extractor.release();
			return isIFrame;
		 }else{
			 LSOLog.e("not found video track. get frist frame key  error");  
			 extractor.release();
		     return false;
		 }
	}
	
    /**
     * 准备输入文件,并比较V0和V1的返回值是否相等.
     * @param path
     * @return
     */
    public static boolean isLanSongVideo2(String path) {
		// Uses the shared instance, so this call replaces any handle that instance held.
		FrameInfo frameInfo=FrameInfo.getInstance();
		// If prepare fails the && short-circuits to false; otherwise V0 and V1 are read from the
		// new handle and compared.
		return frameInfo.prepare(path)
				&& (frameInfo.nativeHandle != 0 ? frameInfo.lanSongFast.V0(frameInfo.nativeHandle) : 0)
				== (frameInfo.nativeHandle != 0 ? frameInfo.lanSongFast.V1(frameInfo.nativeHandle) : 0);
	}
}
