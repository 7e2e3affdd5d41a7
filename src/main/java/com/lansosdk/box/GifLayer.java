/*
 * Shows an animated GIF as a drawing layer. The constructor probes the file, allocates an RGBA int
 * buffer of the frame size and decodes the first frame with GifDecoder. prepareFilters sets up an
 * orthographic projection and centred sizing once, then wakes a thread blocked in isDecoderReady.
 * Two pacing methods decide when the current buffer is uploaded as a texture: decodeNextFrame
 * compares frame pts with wall-clock time and schedules the next decode on a one-thread executor,
 * while decodeNextFrameByPadTime compares it with the pad time and decodes synchronously, looping
 * back at the end of the GIF. decodeLock guards the buffer and decoder between upload, decode and
 * release.
 */
package com.lansosdk.box;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lansosdk.LanSongAe.utils.ResourceFileUtil;
import com.lansosdk.LanSongFilter.LanSongFilter;

import java.nio.IntBuffer;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GifLayer extends Layer {

	private final VertexBuffer glBuffer = new VertexBuffer(GlConstants.DEFAULT_VERTICES);
	final private Object lock = new Object();

	/**
	 * A single worker thread, so scheduled frame tasks run one at a time.
	 */
	private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
	private ScheduledFuture future;
	private GifFrameTask frameTask = new GifFrameTask(this);

	private float[] matrix = new float[16];
	private int textureId = -1;

	private boolean firstFrame = true;
	private BoxMediaInfo mediaInfo;

	/**
	 * Holds one decoded frame as width*height packed pixels; it stays null if probing the file
	 * failed.
	 */
	IntBuffer frameBuffer = null;
	long decoder;
	
	/**
	 * framePts is the pts of the frame waiting in frameBuffer, ptsOffset the total added by
	 * earlier loops, and lastFramePts the raw pts of the last decoded frame.
	 */
	long framePts=0 , ptsOffset=0, lastFramePts=0;
	private volatile boolean frameReady = false;

	private String resPath = null;
	private boolean initialized = false;

	public GifLayer(Context ctx, int resID, final int width, final int height, final LanSongFilter filter,
			DrawPadUpdateMode updateMode) {
		super(width, height, filter, updateMode);

		// The resource is copied to a file so the path-based probe and decoder can read it;
		// release deletes that copy.
		resPath=ResourceFileUtil.copyResourceToFile(ctx, resID);
		mediaInfo = new BoxMediaInfo(resPath);
		if (mediaInfo.prepare() ) {
			layerWidth = mediaInfo.vWidth;
			layerHeight = mediaInfo.vHeight;
			frameBuffer = IntBuffer.allocate(layerWidth * layerHeight);
			decoder = GifDecoder.decoderInit(resPath);
			// The first frame is decoded here, so frameBuffer already holds an image before any
			// pacing call.
			framePts = GifDecoder.decoderFrame(decoder,-1,frameBuffer.array());
		} else {
			LSOLog.e("GifLayer::  res File is error , info:" + mediaInfo.toString());
		}
	}
	
	public GifLayer(String resPath , int width , int height, LanSongFilter filter, DrawPadUpdateMode updateMode)
	{
		super(width, height, filter, updateMode);
		
		// resPath stays null here, so release never deletes a caller's file.
		this.resPath=null;
		mediaInfo = new BoxMediaInfo(resPath);
		
		if(mediaInfo.prepare())
		{
			layerWidth = mediaInfo.vWidth;
			layerHeight = mediaInfo.vHeight;
			
			frameBuffer = IntBuffer.allocate(layerWidth * layerHeight);
			decoder = GifDecoder.decoderInit(resPath);
			framePts = GifDecoder.decoderFrame(decoder,-1,frameBuffer.array());
		}
	}

	/**
	 * The first call (textureId -1) creates a texture with linear filtering and edge clamping and
	 * uploads the full image; later calls overwrite it in place with texSubImage2D, which relies
	 * on width and height staying the same.
	 */
	private static int uploadTexture(final IntBuffer buffer, final int width, final int height, int textureId) {
		final int[] args = new int[1];
		if (textureId == -1) {
			GlUtil.genTextures(1, args, 0);
			GlUtil.bindTexture(GLES20.GL_TEXTURE_2D, args[0]);
			GlUtil.texParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GlUtil.texParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GlUtil.texParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GlUtil.texParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			GlUtil.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
					GLES20.GL_UNSIGNED_BYTE, buffer);
		} else {
			GlUtil.bindTexture(GLES20.GL_TEXTURE_2D, textureId);
			GlUtil.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
					buffer);
			args[0] = textureId;

		}
		return args[0];

	}

	@Override
	protected final int prepareFilters() {
		super.prepareFilters();
		positioner = new GlDrawer(glBuffer);

		// Runs once, and only when both pad and layer sizes are known; the initialized flag stops
		// later calls from resetting positioner settings.
		if (padWidth > 0 && padHeight > 0 && layerWidth > 0 && layerHeight > 0 && !initialized) {
			Matrix.orthoM(matrix, 0, 0f, padWidth, 0.0f, padHeight, -1.0f, 1.0f);
			positioner.setTranslate(padWidth / 2.0f, padHeight / 2.0f);
			positioner.setSize(layerWidth, layerHeight);

			// The longer side gets factor 1 and the shorter is scaled by its ratio times 2; a
			// 200x100 GIF gives scale 0.5 and setScale(1, 1.0).
			if (layerWidth > layerHeight) {
				final float scale = layerHeight / (float) layerWidth;
				positioner.setScale(1f, scale * 2f);
			} else {
				final float scale = layerWidth / (float) layerHeight;
				positioner.setScale(scale * 2f, 1f);
			}
			initialized = true;
		}

		applyLayerSize();

		// Wakes the thread blocked in isDecoderReady.
		synchronized (lock) {
			frameReady = true;
			lock.notify();
		}

		return 0;
	}

	@Override
	protected final boolean decodeNextFrame() {
		if (!isVisibleForDraw()) {
			return true;
		}

		boolean needDecode = false;
			long nextVideoPts = this.framePts;
			// The first call only records the wall clock and the frame's pts and uploads right
			// away.
			if(caculateLastRealTime == 0)
			{
				caculateLastRealTime = System.nanoTime() / 1000;
				caculateLastPlayPts = nextVideoPts;
				needDecode = true;
			}else{
	            // A negative step is treated as 0 and a step above 10 s is cut to 5 s, so a jump
	            // in pts cannot stall the layer.
	            long ptsDiff = nextVideoPts - caculateLastPlayPts;
	            if(ptsDiff<0){
	            	ptsDiff=0;
	            }else if(ptsDiff == 0)
	            {
	            	
	            }else if(ptsDiff > 10000000l)//大于10秒.
	            {//5秒后.
	            	ptsDiff=5000000;
	            }
	            
	            // Upload is due once the pts step has elapsed in real time, within 100 us.
	            // Example: last upload at 1,000,000 us with pts 60,000, next pts 100,000; at
	            // 1,040,000 us absDiff is 0 and the frame is shown.
	            long absDiff = caculateLastRealTime + ptsDiff - System.nanoTime() / 1000;
	            if(absDiff <= 100){
	            	caculateLastRealTime = System.nanoTime()/1000;
	            	caculateLastPlayPts = nextVideoPts;
	            	needDecode = true;
	            }
			}
		
		if(needDecode)
		{
			if (frameBuffer!=null ) {
				synchronized (decodeLock) {
					textureId = uploadTexture(frameBuffer, layerWidth, layerHeight, textureId);

					
					if (firstFrame) {
						notifyAvailable();
						firstFrame = false;
					}
				}
			}else{
				LSOLog.e("GifLayer framebuffer===null");
			}
			
			// Queues one decode only when none is marked in progress; removing frameTask first
			// keeps a stale queued copy from running twice.
			if (!decoding) {
				executor.remove(frameTask);
				decoding = true;
				future = executor.schedule(frameTask, 0, TimeUnit.MILLISECONDS);
			}
			
		}
		return true;

	}
	
  private long caculateLastRealTime;
  private long caculateLastPlayPts;//最后一次计算的pts

  private long firstTimeUs = -1;
  private long playedAccumulatedPts = 0;
  
	boolean decoding;
	Object decodeLock=new Object();
	/**
	 * Paces by currentTimeUs instead of the wall clock and decodes the next frame on the calling
	 * thread.
	 */
	protected final void decodeNextFrameByPadTime() {
		if (!isVisibleForDraw()) {
			return;
		}

		boolean needDecode = false;

			long nextVideoPts = this.framePts;
			if(firstTimeUs == -1)
			{
				firstTimeUs=currentTimeUs;
				needDecode = true;
			}else{
			    // playedAccumulatedPts sums the pts steps already shown; steps above 10 s are cut
			    // to 1 s.
			    long ptsDiff = nextVideoPts - playedAccumulatedPts;
			    if(ptsDiff<0){
			    	ptsDiff=0;
			    }else if(ptsDiff == 0)
			    {
			    	
			    }else if(ptsDiff > 10000000l)//大于10秒.
			    {
			    	ptsDiff=1000000;
			    }
		        
			    
			    long nextVideoPtsRealTime = ptsDiff + firstTimeUs;
				// Waits while the frame is still ahead and at least 1 ms off. Example: firstTimeUs
				// 1,000,000, step 40,000, at 1,020,000 the gap is 20,000, so it waits; at
				// 1,039,500 the gap is 500, so the frame is shown and the step is added.
				if((nextVideoPtsRealTime>=currentTimeUs) && (Math.abs(ptsDiff-(currentTimeUs-firstTimeUs))>=1000)){
					needDecode = false;
				}else{
					firstTimeUs = currentTimeUs;
					playedAccumulatedPts += ptsDiff;
					needDecode =true;
				}
			}
		
		
		if (needDecode)
		{
			if (frameBuffer!=null) {
				synchronized (decodeLock) {
					textureId = uploadTexture(frameBuffer, layerWidth, layerHeight, textureId);
	
					if (firstFrame) {
						notifyAvailable();
						firstFrame = false;
					}
				}
			}else{
				LSOLog.e("GifLayer framebuffer===null");
			}
			if (!decoding)
			{
				decoding = true;
				
				if(decoder!=0){
					synchronized (decodeLock) {
						long framepts=GifDecoder.decoderFrame(decoder,-1,frameBuffer.array());
						
						// At the end a frame is read again with argument 0 and the previous
						// frame's pts is added to ptsOffset, so framePts keeps rising across loops
						// instead of falling back.
						if(GifDecoder.decoderIsEnd(this.decoder))
						{
							framepts=GifDecoder.decoderFrame(decoder,0,frameBuffer.array());
							ptsOffset += lastFramePts;
						}
						lastFramePts = framepts;
						this.framePts=framepts+ptsOffset;
						decoding = false;
					}
				}
			}
			return;
		}
	}

	@Override
	protected final void drawFrame() {
		// Draws nothing until prepareFilters has run and a texture exists.
		if (isVisibleForDraw() && initialized && textureId != -1) {
			positioner.draw(renderer, matrix, getCurrentTexture(), null);
		}
	}

	@Override
	protected final void release() {
		super.release();

		if (resPath != null) {
			FileUtil2.deleteFile(resPath);
			resPath = null;
		}
		if(future!=null)
		{
			future.cancel(false);
			future = null;
		}
		// The decoder is freed under decodeLock, so it cannot be freed during a decode in
		// decodeNextFrameByPadTime.
		executor.shutdown();
		
		synchronized (decodeLock) {
			if(decoder!=0){
				GifDecoder.decoderRelease(decoder);
				decoder = 0;
			}
		}
 
	}

	/**
	 * frameReady is cleared before waiting, so a prepareFilters call that came earlier does not
	 * count; this blocks until the next one and then returns true.
	 */
	@Override
	protected final boolean isDecoderReady() {
		synchronized (lock) {
			frameReady = false;
			while (!frameReady) {
				try {
					lock.wait();
				} catch (InterruptedException ignored) {
				}
			}
		}
		return frameReady;
	}

	@Override
	protected final boolean isLayerReady() {
		return true;
	}

	@Override
	protected final void applyAnimations() {
		// The GIF texture is passed into the filter chain before the base animations run.
		filterTexture(textureId);
		super.applyAnimations();
	}

	@Override
	protected final void applyPendingFilterSwitch() {
		super.applyPendingFilterSwitch();
	}

	@Override
	public void setScale(float scale)
	{
		// Ignored until prepareFilters has run; the size is the layer's own size times the factor,
		// e.g. 320x240 at 0.5 gives 160x120.
		if (initialized)
		{
			float width = layerWidth * scale;
			float height = layerHeight * scale;

			positioner.setSize(width, height);
		}
	}
	
	@Override
	public void setScale(float sx , float sy)
	{
		if(initialized)
		{
			float width  = layerWidth * sx;
			float height = layerHeight * sy;
			
			positioner.setSize(width, height);
		}
	}
	
	@Override
	protected final void updateFrame() {
	}

}
