/*
 * Base for a rendering container: it keeps an ordered list of layers, pause flags and listeners,
 * and off-screen renders that redraw the pad through the subclass's onDraw at a requested size to
 * produce snapshots and per-frame output images. Subclasses drive it from their render thread by
 * calling refreshLayers, renderOutFrame and renderSnapShot, and they report time, progress,
 * completion, text, layer ids and pixel buffers through the send methods. Those methods post to a
 * PadHandler bound to the constructing thread's looper, or to the main looper. Layer-list changes
 * lock on the list itself, pause flags and two listeners share a separate lock, and snapshot state
 * has its own lock.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *  DrawPad容器的父类;
 */
public abstract class DrawPad extends PadBase {

	public static final int ERROR_EXECUTE = -101;
	public static final int ERROR_ENCODER_START = -102;
	public static final int ERROR_GPU_RENDER = -103;
	public static final int ERROR_MediaCodec_DRAIN = -104;
	public static final int ERROR_LICENSE = -105;
	public static MediaFormat mediaFormat;


	/**
	 * Pad size in pixels; the off-screen renders use it as their source size when they are built.
	 */
	protected int padWidth;
	protected int padHeight;

	/**
	 * Size of frames handed to the out-frame listener; renderOutFrame does nothing unless both are
	 * above zero.
	 */
	private int outFrameWidth;
	private int outFrameHeight;

	protected Context context;

	/**
	 * layer数组管理
	 */
	protected  ArrayList<Layer> layers = new ArrayList<Layer>();

	/**
	 * Guards the three pause flags and the error and thread-progress listeners.
	 */
	private Object lock = new Object();
	private boolean refreshPaused = false;
	private boolean recordPaused = false;
	private boolean previewPaused = false;

	/**
	 * 当前是否有快照请求
	 */
	private boolean snapShotPending = false;

	/**
	 * 是否设置过运行时间
	 */
	protected boolean runTimeEnabled = false;
	/**
	 * 容器的运行时长
	 */
	protected long padRunTime = 0;

	/**
	 * Paths that deletePendingFiles deletes and then forgets.
	 */
	protected ArrayList<String> pendingFiles = new ArrayList<String>();

	/**
	 * Null when neither the current thread nor the main thread has a looper; every send method
	 * then drops its message.
	 */
	private PadHandler handler;
	private static Object busyLock = new Object();
	/**
	 * Static, so one flag covers every instance; each constructor sets it to true.
	 */
	protected static boolean busy = false;


	protected boolean bitRateCheck = true; //是否检查码率.

	/**
	 * Cleared by setNotCheckDrawPadSize, or set either way by setCheckDrawPadSize.
	 */
	protected boolean checkPadSize=true; //是否检查DrawPad尺寸.


	/**
	 * 容器未运行时的计数
	 */
	private long frameCount = 0;

	/**
	 * Leaves padWidth and padHeight at zero; updateDrawPadSize can set them.
	 */
	public DrawPad(Context ctx) {
		this.context = ctx;
		busy = true;

		Looper looper;
		// Prefers the calling thread's looper, so handler messages come back on that thread; falls
		// back to the main looper.
		if ((looper = Looper.myLooper()) != null) {
			handler = new PadHandler(this, this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			handler = new PadHandler(this, this, looper);
		} else {
			handler = null;
		}
	}

	public DrawPad(Context ctx, int  width, int height) {
		this.context = ctx;
		padWidth    = width;
		padHeight   = height;
		busy = true;

		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			handler = new PadHandler(this, this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			handler = new PadHandler(this, this, looper);
		} else {
			handler = null;
		}
	}

	/**
	 * Runs the progress listener on the caller's thread; with no listener it does nothing.
	 */
	static void notifyProgress(DrawPad pad, long timeUs) {
		if (pad.progressListener != null) {
			pad.progressListener.onProgress(pad, timeUs);
		}
	}

	static void notifyRunTime(DrawPad pad, long timeUs) {
		if (pad.runTimeListener != null) {
			pad.runTimeListener.onRunTime(pad, timeUs);
		}
	}

	/**
	 * 把视频文件和音频文件合并成一个文件.
	 */
	protected static void mergeAudioVideo(String videoPath, String audioPath, String dstPath, float value) {
		// Argument list: video input, then audio input, codec copy for both streams, the
		// aac_adtstoasc filter, -y, then the output path, passed to executeVideoEditor as a string
		// array.
		BoxVideoEditor editor = new BoxVideoEditor();
		List<String> cmdList = new ArrayList<String>();
		cmdList.add("-i");
		cmdList.add(videoPath);
		cmdList.add("-i");
		cmdList.add(audioPath);
		cmdList.add("-vcodec");
		cmdList.add("copy");
		cmdList.add("-acodec");
		cmdList.add("copy");
		cmdList.add("-absf");
		cmdList.add("aac_adtstoasc");
		cmdList.add("-y");
		cmdList.add(dstPath);
		String[] command = new String[cmdList.size()];
		for (int i = 0; i < cmdList.size(); i++) {
			command[i] = cmdList.get(i);
		}
		editor.executeVideoEditor(command);
	}

	/**
	 * 容器未运行时,打印警告
	 */
	final protected void warnNotRunning() {
		// Shares frameCount with warnNoLayer, so the two together log once every 100 calls; for
		// example, the 100th and 200th calls log.
		frameCount++;
		if ((frameCount % 100) == 0) {
			LSOLog.w("drawpad container is not Run.  no layer or paused...");
		}
	}

	final protected void warnNoLayer() {
		frameCount++;
		if ((frameCount % 100) == 0) {
			LSOLog.w("drawpad container is not Run.  no layer..");
		}
	}


	final protected void notifyError(int error) {
		// The listener runs while lock is held, so a concurrent setDrawPadErrorListener waits
		// until the callback returns.
		synchronized (lock) {
			if(errorListener !=null){
				errorListener.onError(this,error);
			}
		}
	}


	/**
	 * 设置为true,则暂停pad.不再刷新画面
	 * 
	 * @param paused
	 */
	final protected void setRefreshPaused(boolean paused) {
		synchronized (lock) {
			refreshPaused = paused;
		}
	}

	 /**
	  * When true, out frames become Bitmaps and reach the listener directly on the rendering
	  * thread; when false, they are posted to the handler as OutFrame messages.
	  */
	 private boolean outFrameInPad = false;
	final protected void renderOutFrame(long timestamp) {
		
		// Needs a listener, positive out sizes and setOutFrameEnabled(true); otherwise nothing is
		// drawn or read.
		if (outFrameListener != null
				&& outFrameWidth>0 && outFrameHeight> 0
				&& outFrameEnabled) {
			// Built once from the sizes current at that moment and kept until resetOutFrames
			// releases it, so a new size from setDrawpadOutFrameListener applies only after
			// resetOutFrames.
			if (outFrameRender == null) {
				outFrameRender = new FrameRender(outFrameWidth,
						outFrameHeight,
						padWidth,
						padHeight);
			}
			
			if ( (outFrameRender != null) ) {
				int frameBufferWidth = outFrameWidth;
				int frameBufferHeight = outFrameHeight;
				outFrameRender.bind();
				// onDraw sits between buildLayer and destoryLayer while outFrameRender is bound,
				// so the pad draws into that render at the out size.
				LayerShader.buildLayer(0, 0, 0, 0, 7);
					onDraw();
				LayerShader.destoryLayer();
				// DeviceFlags selects one of two read-backs: FrameBuffer.readPixels returning
				// bytes, or glReadPixels into an int buffer.
				if (DeviceFlags.useBufferRead()) {
					if (outFrameBuffer == null) {
						outFrameBuffer = new FrameBuffer(frameBufferWidth, frameBufferHeight);
					}
					ByteBuffer tpBuffer = outFrameBuffer.readPixels();
					if (tpBuffer != null && outFrameListener != null) {
						// This path reports the timestamp stored by the previous call and stores
						// the current one afterwards, so each frame carries the time of the call
						// before it; the first frame reports 0.
						if (outFrameInPad && outFrameEnabled) {
							Bitmap bitmap = Bitmap.createBitmap(frameBufferWidth,
									frameBufferHeight,
									Bitmap.Config.ARGB_8888);
							bitmap.copyPixelsFromBuffer(tpBuffer);
							outFrameListener.onDrawPadOutFrame(this,bitmap,1,outFrameTimestamp);
						} else {
							sendOutFrame(new OutFrame(frameBufferWidth,frameBufferHeight, tpBuffer,1, outFrameTimestamp));
						}
					}
					outFrameTimestamp=timestamp;
				} else {
					// One int per RGBA pixel: 640x360 gives 230400 ints, which is 921600 bytes.
					IntBuffer buffer = IntBuffer.allocate(frameBufferWidth * frameBufferHeight);
					GlUtil.glReadPixels(0, 0, frameBufferWidth, frameBufferHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);

					snapShotPending = false;
					if (buffer != null && outFrameListener != null) {
						if (outFrameInPad && outFrameEnabled) {
							Bitmap bitmap = Bitmap.createBitmap(frameBufferWidth,frameBufferHeight, Bitmap.Config.ARGB_8888);
							bitmap.copyPixelsFromBuffer(buffer);
							outFrameListener.onDrawPadOutFrame(this,bitmap,1,timestamp);
						} else {
							sendOutFrame(new OutFrame(frameBufferWidth,frameBufferHeight, buffer,1, timestamp));
						}
					}
				}
				
				// Unbinds after either read-back path.
				if (outFrameRender != null) {
					outFrameRender.unbind();
				}
			}
		} 
	}
	
	private void sendOutFrame(OutFrame outFrame){
		if(handler!=null){
			// Sent with code 308; release removes any 308 messages still queued.
			handler.sendMessage(handler.obtainMessage(308, outFrame));
		}
	}

	/**
	 * 通知快照信息
	 * 
	 * @param b
	 */
	final protected void notifySnapShot(Bitmap b) {
		if (snapShotListener != null) {
			snapShotListener.onSnapShot(this, b);
		}
	}

	final protected void notifyOutFrame(Bitmap b,long timeUS) {
		if (outFrameListener != null) {
			outFrameListener.onDrawPadOutFrame(this, b,1, timeUS);
		}
	}
 
	final protected void notifyThreadProgress(long us) {
		synchronized (lock) {
			if (threadProgressListener != null) {
				threadProgressListener.onThreadProgress(this, us);
			}
		}
	}

	/**
	 * 把图层重新排列到最下面
	 * 
	 * @param layer
	 */
	final protected void moveLayerToBottom(Layer layer) {
		synchronized (layers) {
			if (this.layers.contains(layer)) {
				layers.remove(layer);
				layers.add(0, layer);
				updateLayerIndexes();
			}
		}
	}

	/**
	 * 把图层重新排列到最上面
	 *
	 * @param layer
	 */
	final protected void moveLayerToTop(Layer layer) {
		synchronized (layers) {
			if (this.layers.contains(layer)) {
				layers.remove(layer);
				layers.add(layer);
				updateLayerIndexes();
			}
		}
	}

	final protected void addLayer(Layer layer) {
		synchronized (layers) {
			if (!this.layers.contains(layer)) {
				layers.add(layer);
				updateLayerIndexes();
			}
		}
	}

	private onDrawPadSnapShotListener snapShotListener = null;
	onDrawPadOutFrameListener outFrameListener = null;
	onDrawPadProgressListener progressListener =null;
	onDrawPadRunTimeListener runTimeListener = null;
	private  onDrawPadThreadProgressListener threadProgressListener = null;
	private  onDrawPadErrorListener errorListener = null;

	private onDrawPadCompletedListener completedListener = null;
	private onDrawPadRecordCompletedListener recordCompletedListener= null;


	/**
	 * 设置容器的运行时长(单位us).
	 * 
	 * @param durTimeUS
	 */
	public void resetPadRunTime(long durTimeUS) {
		// Once set, runTimeEnabled stays true; no method here clears it.
		runTimeEnabled = true;
		padRunTime = durTimeUS;
	}

	private int snapShotWidth,snapShotHeight;//请求快照的大小.
	/**
	 * Size the current snapShotRender was built for; a request for another size makes
	 * renderSnapShot release it and build a new one.
	 */
	private int snapShotRenderWidth, snapShotRenderHeight;
	final protected void renderSnapShot() {
		// Holds snapShotLock for the whole render and read-back, so a size change from
		// toggleSnapShot waits until this frame finishes.
		synchronized (snapShotLock) {
			if (snapShotWidth>0 &&snapShotHeight>0 ) {

				/**
				 * 先渲染出来
				 */
				// Built again when a request asks for another size; otherwise released only in release.
				if (snapShotRender != null && (snapShotRenderWidth != snapShotWidth || snapShotRenderHeight != snapShotHeight)) {
					snapShotRender.release();
					snapShotRender = null;
					snapShotBuffer = null;
				}
				if (snapShotRender == null) {
					snapShotRender = new FrameRender(snapShotWidth, snapShotHeight, padWidth, padHeight);
					snapShotRenderWidth = snapShotWidth;
					snapShotRenderHeight = snapShotHeight;
				}

				if ((snapShotRender != null)) {
					int frameBufferWidth = snapShotWidth;
					int frameBufferHeight = snapShotHeight;
					snapShotRender.bind();
					LayerShader.buildLayer(0, 0, 0, 0, 7);

						onDraw();

					LayerShader.destoryLayer();

					// The byte result is posted with code 305 and the int result with code 309,
					// each with width in arg1 and height in arg2. The pending flag is cleared on
					// the byte path only when a buffer came back, and on the int path always.
					if (DeviceFlags.useBufferRead()) {
						if (snapShotBuffer == null) {
							snapShotBuffer = new FrameBuffer(frameBufferWidth, frameBufferHeight);
						}

						snapShotBuffer.readPixels();
						ByteBuffer tpBuffer = snapShotBuffer.readPixels();
						if (tpBuffer != null) {
							if(handler!=null){
								handler.sendMessage(handler.obtainMessage(305, frameBufferWidth,frameBufferHeight,tpBuffer));
							}
							snapShotPending = false;
						}
					} else {
						IntBuffer buffer = IntBuffer.allocate(frameBufferWidth * frameBufferHeight);

						GlUtil.glReadPixels(0, 0, frameBufferWidth, frameBufferHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
						snapShotPending = false;
						
						if(handler!=null){
							handler.sendMessage(handler.obtainMessage(309,frameBufferWidth,frameBufferHeight, buffer));
						}
						snapShotPending = false;
					}
					if (snapShotRender != null) {
						snapShotRender.unbind();
					}
				}
			} 

		}

	}

	final protected boolean isSnapShotPending() {
		synchronized (snapShotLock) {
			return snapShotPending;
		}
	}
	private Object snapShotLock = new Object();
	/**
	 * A request made while one is pending is ignored, so the first requested size is kept until
	 * the snapshot is rendered.
	 */
	public void toggleSnapShot(int width,int height) {
		if (!snapShotPending) {
			synchronized (snapShotLock) {
				snapShotPending = true;
				snapShotHeight =FrameBufferUtil.alignSize(height);
				snapShotWidth = FrameBufferUtil.alignSize(width);
			}
		}

	}


	/**
	 * Splits the 64-bit time into arg1 (high 32 bits) and arg2 (low 32 bits); for example,
	 * 5000000000 us gives arg1 1 and arg2 705032704. The low half must be read as unsigned when
	 * the two are rejoined, because values with bit 31 set arrive negative.
	 */
	final protected void sendTimeMessage(long timeUS) {
		if(handler!=null){
			handler.sendMessage(handler.obtainMessage(303,(int)(timeUS>>32),
					(int) timeUS));
		}else{
			LSOLog.w(" event handler is null. send messege error.");
		}
	}

	/**
	 * 通知:画板完成了.
	 */
	final protected void sendFinishMessage() {
		if(handler!=null){
			handler.sendMessage(handler.obtainMessage(304));
		}
	}

	/**
	 * Same packing as sendTimeMessage, with code 310.
	 */
	final protected void sendProgressMessage(long timeUS) {
		if(handler!=null){
			handler.sendMessage(handler.obtainMessage(310,(int)(timeUS>>32),
					(int) timeUS));
		}
	}
	final protected void sendLayerMessage(int id) {
		if(handler!=null){
			// Layer id travels in arg1 with code 312.
			handler.sendMessage(handler.obtainMessage(312,id,0));
		}
	}
	final protected void sendTextMessage(String str) {
		if(handler!=null){
			// String travels in obj with code 311.
			Message m = handler.obtainMessage(311);
			m.obj=str;
			handler.sendMessage(m);
		}
	}


	final protected boolean isRefreshPaused() {
		synchronized (lock) {
			return refreshPaused;
		}
	}

	/**
	 * 返回:true.说明已经暂停预览了
	 * @return
	 */
	final protected boolean isPreviewPaused() {
		synchronized (lock) {
			return previewPaused;
		}
	}
	final protected boolean isRecordPaused() {
		synchronized (lock) {
			return recordPaused;
		}
	}
	/**
	 * 设置录制方面的: 包括显示和录制
	 * @param paused
	 */
	final protected void setRecordPaused(boolean paused) {
		synchronized (lock) {
			recordPaused = paused;
		}
	}
	/**
	 * 设置预览方面的:只包括显示,不能用于录制
	 * @param paused
	 */
	final protected void setPreviewPaused(boolean paused) {
		synchronized (lock) {
			previewPaused = paused;
		}
	}


	/**
	 * 在绘制线程里,对layer对象进行刷新
	 */
	final protected void refreshLayers() {
		// Applies each layer's pending filter switch under the list lock, so none of the layer
		// methods here can add, move or remove a layer mid-loop.
		synchronized (layers) {
			for (Layer layer : layers) {
				layer.applyPendingFilterSwitch();
			}
		}
	}

	final protected void setOutFrameEnabled(boolean outFrameEnabled) {
		this.outFrameEnabled = outFrameEnabled;
	}

	boolean outFrameEnabled = false;

	/**
	 * 调整图层的位置
	 * 
	 * @param move
	 */
	final protected void changeLayerPosition(LayerMove move) {
		// changeType 0 moves startLayer to toIndex, which must be non-negative and below the
		// current size: [A,B,C] with C moved to 0 gives [C,A,B]. changeType 1 swaps startLayer and
		// endLayer. Any other case logs and returns without reindexing.
		if (move != null) {
			synchronized (layers) {
				if (move.changeType == 0 && move.startLayer != null
						&& layers.contains(move.startLayer) && layers.size() > move.toIndex) // 移动到指定位置
				{
					layers.remove(move.startLayer);
					layers.add(move.toIndex, move.startLayer);

				} else if (move.changeType == 1 && move.startLayer != null
						&& move.endLayer != null && layers.contains(move.startLayer) &&
						layers.contains(move.endLayer))// 交换位置操作
				{
					int startIndex = layers.indexOf(move.startLayer);
					int endIndex = layers.indexOf(move.endLayer);
					Collections.swap(layers, startIndex, endIndex);

				} else {
					Log.e("drawpad", "postion error.");
					return;
				}
				updateLayerIndexes();
			}

		}
	}

	/**
	 * 更新每个图层在DrawPad中的序号
	 */
	private void updateLayerIndexes() {
		// Callers hold the layers lock; afterwards each layer's index equals its list position,
		// with 0 for the layer moveLayerToBottom places.
		for (int i = 0; i < layers.size(); i++) {
			layers.get(i).setIndexInDrawPad(i);
		}
	}

	


	public void pausePreviewDrawPad() {
		synchronized (lock) {
			previewPaused = true;
		}
	}
	/**
	 * 暂停刷新画面
	 */
	public void pauseRefreshDrawPad() {
		synchronized (lock) {
			refreshPaused = true;
		}
	}
	public void pauseRecordDrawPad() {
		synchronized (lock) {
			recordPaused = true;
		}
	}

	/**
	 * 恢复刷新画面
	 */
	public void resumeRefreshDrawPad() {
		synchronized (lock) {
			refreshPaused = false;
		}
	}
	/**
	 * Also clears refreshPaused, so resuming preview restarts refreshing even after
	 * pauseRefreshDrawPad.
	 */
	public void resumePreviewDrawPad() {
		synchronized (lock) {
			refreshPaused = false;
			previewPaused = false;
		}
	}
	public void resumeRecordDrawPad() {
		synchronized (lock) {
			// Also clears refreshPaused, like resumePreviewDrawPad.
			refreshPaused = false;
			recordPaused = false;
		}
	}


	public abstract boolean startDrawPad();
	public abstract void stopDrawPad();
	public abstract void releaseDrawPad();


    public static boolean isDrawPadBusy(){
		synchronized (busyLock){
			return busy;
		}
	}
	/**
	 *  将byte数组转成int数组
	 */
	public int[] toIntArray(byte[] barr) {
		// Rounds the length up to whole ints and zero-pads: 6 bytes give ilen 2, with the last two
		// bytes 0. Little-endian order reads bytes 01 00 00 00 as 1, and an empty array returns an
		// empty result.
		int blen = barr.length;
		int ilen = blen / 4 + ((blen % 4) == 0 ? 0 : 1);
		ByteBuffer buf = ByteBuffer.allocate(ilen << 2);
		buf.put(barr);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		((Buffer) buf).rewind(); // 必须重回到缓冲区的开头
		IntBuffer ib = buf.asIntBuffer();
		int[] iarr = new int[ilen];
		ib.get(iarr);
		return iarr;
	}

 		public void setUpdateMode(DrawPadUpdateMode mode, int fps) {
 			// Base version only logs an error and ignores both arguments.
 			Log.e("drawpad","error call");
 		}
 	  public void setNotCheckBitRate() {
        bitRateCheck =false;
      };
	  public void setNotCheckDrawPadSize(){
	  	checkPadSize=false;
	  }

	public BitmapLayer addBitmapLayer(Bitmap bitmap, LanSongFilter filter){
		// Base version logs and returns null.
		LSOLog.w("error call father addbitmapLayer");
		return null;
	};

	/**
	 * 清除所有layer
	 *
	 */
	public void removeAllLayer() {
		// Base version only logs; no layer is removed.
		LSOLog.w("error call father addbitmapLayer");
	}

	public void removeLayer(Layer layer) {
		LSOLog.w("error call father ");

	}

	/**
	 * Removes a layer without releasing it, unlike clearLayers.
	 */
	protected final void detachLayer(Layer layer) {
		synchronized (layers) {
			if (layers.contains(layer)) {
				layers.remove(layer);
				updateLayerIndexes();
			}
		}
	}
	/**
	 * 添加一个CanvasLayer.
	 *
	 * @return
	 */
	public CanvasLayer addCanvasLayer() {
		LSOLog.w("error call father.");
		return null;
	}

	public DataLayer addDataLayer(final int width, final int height ) {
		LSOLog.w("error call father.");
		return null;
	}


	/**
	 * 更改DrawPad的宽高.
	 * @param newPadWidth 新的DrawPad宽
	 * @param newPadHeight 新的DrawPad高
	 */
	protected void updateDrawPadSize(int newPadWidth,int newPadHeight){
		// Changes only the stored size; renders already built keep the source size they were
		// created with until they are rebuilt.
		padWidth    = newPadWidth;
		padHeight   = newPadHeight;
	}


	// 由子类实现绘制
	protected void onDraw(){
		// Base version only logs; renderOutFrame and renderSnapShot draw something only when an
		// override supplies the drawing.
		LSOLog.e("code d10224,error call");
	}


	/**
	 * 清除所有的图层(无论是主动清除还是内部清除.都必须要移除layer的所有东西,包括材质,缓冲区和纹理等)
	 */
	protected final void clearLayers(){
		synchronized (layers) {
			// Walks from the last index down, so a removal never shifts an index still to be
			// visited; each layer is released before it leaves the list.
			for(int i=layers.size()-1;i>=0;i--){
				layers.get(i).release();
				layers.remove(i);
			}
			layers.clear();
		}
	}

	public int getLayerSize() {
		return layers.size();
	}
	public int getPadWidth() {
		return padWidth;
	}


	public int getPadHeight() {
		return padHeight;
	}

	final protected void deletePendingFiles(){
		// Deletes every listed path, then empties the list, so a second call does nothing.
		for(String file:pendingFiles){
			FileUtil2.deleteFile(file);
		}
		pendingFiles.clear();
	}

	@Override
	protected void release(){
		// Drops queued out-frame and snapshot messages (308, 305, 309), so their buffers are not
		// delivered after release.
		if (handler != null) {
			handler.removeMessages(308);
			handler.removeMessages(305);
			handler.removeMessages(309);
		}

		if(snapShotRender !=null){
			snapShotRender.release();
			snapShotRender =null;
		}
		if(snapShotBuffer!=null){
			snapShotBuffer=null;
		}
		resetOutFrames();
	}

    /**
     * Off-screen renders and read buffers, created on first use and freed by release and
     * resetOutFrames.
     */
    private FrameRender outFrameRender=null;
	private FrameBuffer outFrameBuffer=null;
	/**
	 * Timestamp kept from the previous renderOutFrame call on the byte-buffer path.
	 */
	private long outFrameTimestamp = 0;
	private FrameRender snapShotRender=null;
	private FrameBuffer snapShotBuffer =null;
	/**
	 * @param width
	 * @param height
	 * @param scaleSize 是否对宽高做对齐
	 * @param cmd
	 * @param listener
	 */
	public void setDrawpadOutFrameListener(int width,int height, boolean scaleSize,int cmd,onDrawPadOutFrameListener listener) {
        // With scaleSize true, both sizes go through FrameBufferUtil.alignSize; with false, they
        // are kept as given.
        if(scaleSize){
            outFrameWidth     =FrameBufferUtil.alignSize(width);
            outFrameHeight    =FrameBufferUtil.alignSize(height);
        }else{
            outFrameWidth     =width;
            outFrameHeight    =height;
        }
        this.outFrameListener=  listener;
    }

    public void setDrawpadOutFrameListener(int width,int height,int cmd,onDrawPadOutFrameListener listener) {
        // This overload always aligns both sizes.
        outFrameWidth     =FrameBufferUtil.alignSize(width);
        outFrameHeight    =FrameBufferUtil.alignSize(height);
        this.outFrameListener=  listener;
    }

	public void setDrawpadSnapShotListener(onDrawPadSnapShotListener listener) {
		this.snapShotListener = listener;
	}


    /**
     * 设置为编辑模式
     * @param isEdit
     */
    public void setEditModeVideo(boolean isEdit){
		if(isEdit){
			LayerShader.setEditMode();
		}
	}

 
	public void setDrawPadProgressListener(onDrawPadProgressListener l) {
		this.progressListener = l;
	}
	public void setDrawPadThreadProgressListener(onDrawPadThreadProgressListener l) {
		synchronized (lock) {
			threadProgressListener=l;
		}
	}
	public void setDrawPadCompletedListener(onDrawPadCompletedListener l) {
		this.completedListener = l;
	}
	public void setDrawPadRunTimeListener(onDrawPadRunTimeListener l) {
		this.runTimeListener = l;
	}
	public void setDrawPadErrorListener(onDrawPadErrorListener l) {
		synchronized (lock) {
			errorListener=l;
		}
	}
	public void setOutFrameInDrawPad(boolean inDrawPad){
		// Chooses direct Bitmap callbacks on the render thread over OutFrame messages posted to
		// the handler.
		this.outFrameInPad=inDrawPad;
	}

	public void doOnCompletedListener() 
	{
		// Runs the completed listener on the calling thread; with no listener it does nothing.
		if (completedListener != null) {
			completedListener.onCompleted(this);
		}
	}
	public void doOnRecordCompletedListener(String dstFile)
	{
		if (recordCompletedListener != null) {
			recordCompletedListener.onRecordCompleted(this,dstFile);
		}
	}
	public void setDrawPadRecordCompletedListener(onDrawPadRecordCompletedListener l) {
		this.recordCompletedListener= l;
	}


	public void setCheckDrawPadSize(boolean check){
		this.checkPadSize=check;
	}


	public boolean isPreviewing() {
		synchronized (lock) {
			return !previewPaused;
		}
	}

	public boolean isPreviewing2() {
		synchronized (lock) {
			return previewPaused;
		}
	}
	/**
	 * 是否正在录制
	 * @return Boolean
	 */
	public boolean isRecording() {
		synchronized (lock) {
			return !recordPaused;
		}
	}
	/**
	 * 释放输出帧用到的资源
	 */
	public void resetOutFrames() {
		// Drops the read buffer and releases the render, so the next renderOutFrame builds both
		// again at the current sizes.
		if(outFrameBuffer!=null){
			outFrameBuffer=null;
		}
		if(outFrameRender !=null){
			outFrameRender.release();
			outFrameRender = null;
		}
	}
}
