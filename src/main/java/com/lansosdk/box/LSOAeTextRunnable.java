/*
 * Plays an After Effects style animation, either on a caller's Surface or into an encoded file, on
 * its own thread. startDrawPad and startExport start run() on a new thread and block in
 * awaitSignal until that thread calls signal. In preview, frames are rendered through AeRenderer
 * at the animation's frame rate, with optional audio from MediaPlayer. When startExport arrives
 * during a preview, the loop ends, the preview resources are freed and the same thread goes on to
 * export. Export renders every frame into ExportEncoder, mixes audio with AudioPad where needed,
 * muxes the result into exportDstPath and deletes the temporary files. running, exporting and
 * cancelled are volatile flags that the caller flips to stop the loops.
 */
package com.lansosdk.box;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;

import com.lansosdk.LanSongAe.LSOAeDrawable;

import java.util.ArrayList;
import java.util.List;

public class LSOAeTextRunnable extends DrawPad implements Runnable {

	
	private String tempAudioPath;
	private VideoPipeline videoPipeline;
	private EglCore eglCore;// opengl就绪.

	private Surface surface;
	private MediaPlayer audioPlayer;
	private String audioPath;
	private String audioLayerPath;
	private float mainVolume = 1.0f, layerVolume = 1.0f;
	private int width, height;
	private int pixelBuffer; // 像素buffer.
	private int frameRate;// 帧率.

	/**
	 * Duration of the previous render in milliseconds, taken off the next sleep.
	 */
	private long pendingTimeUs;
	private long frameIntervalMs = 40; // 时间间隔.
	private long frameIndex;

	private ExportEncoder encoder;// 编码器

	/**
	 * exportFrameIndex counts frames written to the encoder, and encodedCount counts drains that
	 * returned a pts.
	 */
	private int exportFrameIndex, encodedCount; // 帧数量.

	private AeRenderer aeRenderer;
	private boolean exportMode; // 导出模式.
	public String exportDstPath;
	private AudioPad audioPad;
	String mixedAudioPath=null;

	private List aeLayers;
	private volatile boolean running, started, exporting, cancelled;
	private volatile boolean signalled;
	private final Object signalLock = new Object();
	private final Object countLock = new Object();

	private LSOAeDrawable drawable;

	public LSOAeTextRunnable(Context context) {
		super(context);
	}

	/**
	 * Stops the loops and waits for the worker to finish; cancelled suppresses the finish message
	 * that a normal end would send.
	 */
	public void cancelDrawPad() {
		if (running || exporting) {
			signalled = false;
			running = false;
			exporting = false;
			cancelled = true;
			awaitSignal();
		}
		
		if(audioPlayer!=null){
			audioPlayer.stop();
			audioPlayer.release();
			audioPlayer=null;
		}
		running=false;
	}

	private int currentFrame = 0;

	public int getCurrentFrame() {
		synchronized (countLock) {
			return currentFrame;
		}
	}

	public boolean isExportMode() {
		return exportMode;
	}

	public boolean isRunning() {
		return running;
	}

	private void renderFrame(final long nsec) {
		// A failed layer build reports -105 and skips the frame.
		boolean ret = LayerShader.buildLayer(0, 0, 0, 0, 3);

		if(!ret){
			notifyError(-105);
			return;
		}
		
		aeRenderer.setTime(nsec);
		aeRenderer.draw();
		LayerShader.destoryLayer();
		// Reports each frame's pts after drawing.
		sendTimeMessage(nsec);
	}

	
	private void runPreview()throws Exception{
		
		// A new EGL context is created on this worker thread; run has already returned when
		// surface is null.
		eglCore = new EglCore(null, 1);
		if (surface  != null)
		{//预览模式,surface不为空,需要去OpenGL.
			videoPipeline = new VideoPipeline(eglCore, surface, false);
			started = videoPipeline.initialize();
			// On setup failure the caller is released with started still false.
			if (!started)
			{
				if (eglCore != null) {
					eglCore.release();
					eglCore = null;
				}
				signal();
				return;
			}
		}
		videoPipeline.makeCurrent();	
		
		FrameBufferUtil.setSize(width, height);
		FrameBufferUtil.bind();

		LayerShader.initLayer();
		aeRenderer.init();
		aeRenderer.start();
		aeRenderer.setScaledValue(padWidth, padHeight);

		
		if (audioPlayer != null) {
			audioPlayer.start();
		}

		long startTimeMs = 0;
		long endTimeMs = 0;
		long sleepTime = 0;

		long ptsUs = 0;

		running = true;
		started = true;
		// Unblocks startDrawPad now that output is ready; the loop then runs until the animation
		// ends or running is cleared.
		this.signal();

		pendingTimeUs = 0;
		currentFrame = 0;
		while (!aeRenderer.isFinished() && running) {
			startTimeMs = System.currentTimeMillis();
			ptsUs = nextPtsUs();
			endTimeMs = System.currentTimeMillis();

			// Sleep is the frame interval minus the time spent fetching the pts, the previous
			// render time and a 2 ms margin. Example: 40 ms interval, 1 ms fetch, 10 ms render
			// gives 27 ms.
			sleepTime = (long) (frameIntervalMs - (endTimeMs - startTimeMs) - pendingTimeUs);
			sleepTime -= 2;
			if (sleepTime <= 0)
				sleepTime = 0;
			FrameBufferUtil.waitForFrame((int) sleepTime);

			startTimeMs = System.currentTimeMillis();
			renderFrame(ptsUs);

			// pts is in microseconds; multiplying by 1000 gives the nanoseconds
			// setPresentationTime takes.
			videoPipeline.setPresentationTime(ptsUs * 1000);// 纳秒为单位.
			videoPipeline.swapBuffers();

			endTimeMs = System.currentTimeMillis();
			pendingTimeUs = endTimeMs - startTimeMs;		
			synchronized (countLock) {
				currentFrame++;
			}
		}

		/** 释放部分.**/
		if (videoPipeline != null) {
			videoPipeline.release();
			videoPipeline = null;
		}

		if (eglCore != null) {
			eglCore.release();
			eglCore = null;
		}

		running = false;
		
		if (audioPlayer != null) {
			audioPlayer.release();
			audioPlayer = null;
		}
		// The preview renderer is released here, so runExport builds a fresh one.
		aeRenderer.release();
		
		if (exportMode) {
			runExport();
		}

		
		super.release();
		deletePendingFiles();
		
		
		// signal() comes last, so a waiting caller resumes only after teardown is complete. An
		// export run here has reported its own finish.
		if(!cancelled && !exportMode){
			sendFinishMessage();
		}
		signal();
		
	}
	
	private void runExport() throws Exception {
		if (exportDstPath != null) {
			// An .m4a with no audio layer needs no mixing and is muxed directly afterwards.
			// Without audio there is nothing to mix, and the video is written straight to exportDstPath.
			if (audioPath == null || (audioPath.endsWith(".m4a") && audioLayerPath==null)) {//如果是m4a直接复制到最终目录.
			} else {
				// Mixed audio goes to a temporary file that is muxed with the video after
				// encoding.
				tempAudioPath=FileUtil2.createTempFilePath();
				audioPad=new AudioPad(context);
				audioPad.addMainAudio(audioPath).setVolume(mainVolume);
				if (audioLayerPath != null) {
					audioPad.addAudioLayer(audioLayerPath).setVolume(layerVolume);
				}
				
				AudioInputFile inputFile=new AudioInputFile(tempAudioPath);
				audioPad.setOutputFile(inputFile);	
				audioPad.start();
			}
				
				
					encoder = new ExportEncoder();
					encoder.init();
				    
					// With any audio the encoder writes to a temporary file, and only the mux
					// writes exportDstPath.
					String tmpFile=exportDstPath;
					if(audioPath!=null)
					{
						mixedAudioPath =FileUtil2.createTempFilePath();//合成时有音频(背景音或音频层)需要混,使用临时文件;
						tmpFile=mixedAudioPath;
					}
					
					boolean ret = encoder.prepare(padWidth, padHeight, pixelBuffer, frameRate, tmpFile);
					if (ret) {
						encoder.start();
						encoder.prepareInput();
						started = true;
						exporting = true;
						// Unblocks startExport once the encoder is running.
						this.signal();

						drawable.bs45a(0,false);
						// A new renderer at the drawable's size restarts rendering from the first
						// frame for export.
						aeRenderer = new AeRenderer(drawable, drawable.getJsonWidth(), drawable.getJsonHeight(), aeLayers);
						FrameBufferUtil.setSize(padWidth, padHeight);
						FrameBufferUtil.bind();
						aeRenderer.init();
						aeRenderer.setScaledValue(padWidth, padHeight);

						frameIndex = 0;
						exporting = true;
						exportFrameIndex = 0;
						encodedCount = 0;
						long ptsUs = 0;
						while (!aeRenderer.isFinished() && exporting) {
							ptsUs = nextPtsUs();
							// The encoder is drained before and after each frame is written, so
							// output keeps pace with input.
							countEncodedFrame();
							renderFrame(ptsUs);

							if (encoder != null) {
								exportFrameIndex++;
								encoder.writeFrame(ptsUs);// 微秒.
							}

							countEncodedFrame();
							synchronized (countLock) {
								currentFrame++;
							}
						}
						if (encoder != null) {
							encoder.finishEncoding();
						}
						exporting = false;
						aeRenderer.release();
						if (encoder != null) {
							encoder.release();
							encoder = null;
						}
						
						// In the .m4a case, the caller's audio file is muxed in as it is and kept.
						// A failed mux is reported as an error instead of the finish.
						int muxed = 0;
						// Uses the mixed audio when AudioPad ran; otherwise a plain .m4a is muxed
						// as it is.
						if(audioPad!=null && mixedAudioPath!=null){
							muxed = muxAudioVideo(mixedAudioPath, tempAudioPath, exportDstPath);
						}else if(audioPath!=null && audioPath.endsWith(".m4a")){
							muxed = muxAudioVideo(mixedAudioPath, audioPath, exportDstPath);
							FileUtil2.deleteFile(mixedAudioPath);
						}
						FileUtil2.deleteFile(mixedAudioPath);
						FileUtil2.deleteFile(tempAudioPath);
						if (!cancelled) {
							if (muxed == 0) {
								sendFinishMessage();
							} else {
								notifyError(ERROR_EXECUTE);
							}
						}
					}else{
						// Encoder preparation failed; the signal below still releases any waiting
						// caller.
						started=false;
					}
		}else{
			started = false;
		}
		this.signal();
	}

	private void countEncodedFrame() {
		if (encoder != null) {
			// A non-blocking drain; only a returned pts of 0 or more counts as an encoded frame.
			long encodedPts = encoder.drain(false);
			if (encodedPts >= 0) {
				encodedCount++;
			}
		}
	}

	private long nextPtsUs() {
		long ptsUs = -1;
		if (!aeRenderer.isFinished()) { // 渲染没结束.
			aeRenderer.nextFrame();// 获取下一帧;
			// Integer arithmetic in microseconds: frame 3 at 25 fps gives 120,000, and frame 1 at
			// 30 fps gives 33,333. Returns -1 once the renderer is finished.
			ptsUs = frameIndex * 1000000 / frameRate;
			frameIndex += 1;
		}
		return ptsUs;
	}

	/**
	 * Callers reset signalled before the action that signals, so a signal sent before this call is
	 * kept. Interrupts are ignored.
	 */
	private void awaitSignal() {
		synchronized (signalLock) {
			while (!signalled) {
				try {
					signalLock.wait();
				} catch (InterruptedException ignored) {
				}
			}
		}
	}

	private void signal() {
		synchronized (signalLock) {
			signalled = true;
			signalLock.notify();
		}
	}

	@Override
	public void finalize() {
		release();
	}
	
	private long cachedDurationUs = -1l;
	/**
	 * Computed once from the drawable's millisecond duration; 5,000 ms gives 5,000,000. aeRenderer
	 * must already be set through setDrawable.
	 */
	public long getDurationUS(){
		if(cachedDurationUs == -1l)
		{
			cachedDurationUs = aeRenderer.getDrawable().getDurationMS() * 1000l;
		}
		return cachedDurationUs;
	}
	
	private long cachedPtsUs = -1l;
	
	private long firstPtsUs = -1l;
	
	/**
	 * Builds the argument list "-i video -i audio -vcodec copy -acodec copy -y dst", which copies
	 * both streams without re-encoding and overwrites dst; the editor's result code is returned,
	 * and 0 counts as success.
	 */
	private static int muxAudioVideo(String videoFile , String audioFile , String dstPath)
	{
		List<String> cmdList = new ArrayList<>(); 
		
		cmdList.add("-i");
		cmdList.add(videoFile);
		
		cmdList.add("-i");
		cmdList.add(audioFile);
		
		cmdList.add("-vcodec");
		cmdList.add("copy");
		
		cmdList.add("-acodec");
		cmdList.add("copy");
		
		cmdList.add("-y");
		cmdList.add(dstPath);
		
		final String[] command = new String[cmdList.size()];
		for(int i = 0 ; i < cmdList.size() ; i ++)
		{
			command[i] = cmdList.get(i);
		}
		
		BoxVideoEditor editor = new BoxVideoEditor();
		return editor.executeVideoEditor(command);
	}

	@Override
	public void releaseDrawPad() {
		/**
		 * 如果线程在运行,则
		 */
		if (running || exporting) {
			signalled = false;
			running = false;
			exporting = false;

			awaitSignal();
		}
		if (audioPlayer != null) {
			audioPlayer.stop();
			audioPlayer.release();
			audioPlayer = null;
		}

		running = false;
	}

	@Override
	public void run() {
		// Without a valid surface and a drawable the thread signals at once and exits, leaving
		// started false.
		if (surface == null || !surface.isValid() || drawable == null) {
			signal();
			return;
		}

		/** 获取动画文件的宽高,并重新设置当前的宽高. **/
		width = drawable.getJsonWidth();
		height = drawable.getJsonHeight();
		// The frame rate is rounded to nearest: 29.97 becomes 30, giving a 33 ms interval below; 0
		// falls back to 15.
		frameRate = (int) (drawable.getComposition().getFrameRate() + 0.5f);

		super.updateDrawPadSize(width, height); // padSize必须和,动画大小一致.

		if (frameRate == 0) {
			LSOLog.w("enc frame rate is 0; setting to 15");
			frameRate = 15;
		}
		frameIntervalMs = 1000 / frameRate; // 时间间隔,毫秒.

		pixelBuffer = FrameBufferUtil.obtainBuffer(width * height, pixelBuffer);

		try {
			if (audioPath != null && !exportMode) {
				audioPlayer = new MediaPlayer();
				audioPlayer.setDataSource(audioPath);
				audioPlayer.prepare();
			}
			cancelled = false;
			if (!exportMode) {
				runPreview();
			} else {
				runExport();
			}
		} catch (Exception e) {
			LSOLog.e("DrawPad run is error!!!");
			notifyError(ERROR_EXECUTE);
			LayerShader.releaseLayer();
			if (audioPlayer != null) {
				audioPlayer.release();
				audioPlayer = null;
			}

			if (videoPipeline != null) {
				videoPipeline.release();
				videoPipeline = null;
			}

			if (eglCore != null) {
				eglCore.release();
				eglCore = null;
			}

			running = false;
			signal();
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 设置背景音乐;并混合此音乐播放. 替换原来的音乐,某些应用场合可能有用
	 * 
	 * @param audioFilePath
	 */
	public void addAudioPath(final String audioFilePath) {
		// A path that does not exist is ignored and any earlier path is kept.
		if (FileUtil2.exists(audioFilePath)) {
			this.audioPath = audioFilePath;
		}
	}

	public void addAudioPath(final String audioFilePath, float volume, final String audioOtherFilePath,
			float otherVolume) {
		this.audioPath = audioFilePath;
		this.audioLayerPath = audioOtherFilePath;
		mainVolume = volume;
		layerVolume = otherVolume;
	}

	/***
	 * 外部传入进来surface进行解码播放;
	 * 
	 * @param surface
	 */
	public void setSurface(final Surface surface) {
		this.surface = surface;
	}

	/**
	 * 设置动画的图层,可以通过drawpad的addRootLayer 方法获取到.
	 * 
	 * @param drawable
	 * @param aeLayers
	 */
	public void setDrawable(final LSOAeDrawable drawable, final List aeLayers) {
		// The renderer must exist before startDrawPad, because the preview loop uses it directly.
		aeRenderer = new AeRenderer(drawable, drawable.getJsonWidth(), drawable.getJsonHeight(), aeLayers);
		this.drawable = drawable;
		this.aeLayers = aeLayers;
	}

	@Override
	public boolean startDrawPad() {
		// A second call while running starts no new thread and just returns the current started
		// value.
		if (!running) {
			exportMode = false;
			signalled = false;
			new Thread(this).start();
			awaitSignal();
		}
		return started;
	}

	/**
	 * While a preview is running, this only sets exportMode and stops the loop, then returns
	 * without waiting; the preview thread goes on to export. Otherwise it starts a new thread and
	 * waits.
	 */
	public void startExport(String exportPath) {
		if(exportPath!=null){
			exportDstPath=exportPath;
		}
		
		if (running) {
			exportMode = true;
			running = false;
		} else {
			exportMode = true;
			running = false;
			signalled = false;
			new Thread(this).start();
			awaitSignal();
		}

	}

	@Override
	public void stopDrawPad() {
		this.releaseDrawPad();
	}

	@Override
	public void updateDrawPadSize(int width, int height) {
		// Only the stored size changes; run later resets both from the drawable.
		this.width = width;
		this.height = height;
	}
	
}
