/*
 * Renders a set of layers offscreen frame by frame, encodes the frames into a temporary video and
 * then adds audio to produce outputPath. Callers first add layers (background video, AE
 * compositions, MV clips, bitmaps, a logo) and audio. Then start settles the output size, hands it
 * to every layer, launches run on a new thread and blocks until that thread signals that setup
 * finished or failed. run prepares the layers and loops: whenever the encoder needs a frame, it
 * advances and draws every layer, reads the pixels back, converts them to NV21 and encodes them,
 * until the leading layer reports its end or the loop is stopped. Progress, completion and error
 * are posted through a handler and reach the listeners through the static notify methods.
 */
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;

import com.lansosdk.LanSongAe.LSOAeDrawable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**@ignore
 * 内部渲染类
 */
public class AERenderRunnable implements Runnable  {
	
    private final Object lock = new Object();
    /**
     * Handshake flag shared by waitForFrame and signalFrameReady. It is set on the render thread
     * and read by the thread that called start, stop or cancel.
     */
    private volatile boolean frameReady = false;
    private boolean started = false;
    private volatile boolean running = false;
    private RenderEngine renderer;
    private PixelReader pixelReader = null;
    private IntBuffer pixelBuffer;
    private int width = 0;
    private int height = 0;

    private Context context;

    private ArrayList layers = new ArrayList();
    private AEVideoLayer videoLayer;
    private BitmapLayer logoLayer;
    private LSOLayerPosition logoPosition = LSOLayerPosition.LeftTop;

    private int encodeBitrate = 0;
    private VideoEncoder encoder;
    /** @hide */
    long presentationTimeUS = 0;
    /**
     * The default of 40,000 us is 25 frames per second. Any background video replaces it, and so
     * does the first MV or AE layer added while durationUS is still 0.
     */
    private long frameDurationUS = 40000L;
    private String mainAudioPath;

    private AudioPad audioPad = null;
    private AudioLayer mainAudioLayer = null;

    private boolean cancelled = false;

    private String tempPath;
    private String tempVideoPath;
    private byte[] argbBytes = null;
    private byte[] yBytes = null;
    private byte[] uvBytes = null;
    private byte[] nv21Bytes = null;
    
    long durationUS;
    /** @hide */
    String outputPath;
    /**
     * Set from the encoder's last timestamp after the loop; addAudioToVideo uses it to cap the
     * length of the muxed output.
     */
    private long trimTimeUS = 0;
    private boolean hasAudioLayer;

    public AERenderRunnable(Context context) {
        this.context = context;
        // Messages go to a RenderHandler on the looper of the constructing thread, or on the main
        // looper when that thread has none. With neither looper, handler stays null and no
        // progress, completion or error message is ever posted.
        Looper looper = Looper.myLooper();
        if (looper != null) {
            handler = new RenderHandler(this,this,looper);
        }else {
            Looper mainLooper = Looper.getMainLooper();
            if (mainLooper != null) {
                handler = new RenderHandler(this,this,mainLooper);
            }else {
                handler = null;
            }
        }
    }

    OnAERenderProgressListener progressListener = null;
    /**
     * Creates the AudioPad only once. Its main audio is whatever path addBgVideoLayer or
     * addMVLayer recorded before this first call, so audio found by a layer added later does not
     * become the pad's main audio.
     */
    private void initAudioPad() {
        if (this.audioPad == null) {
            this.audioPad = new AudioPad(this.context);
            if (this.mainAudioPath != null) {
                this.mainAudioLayer = this.audioPad.addMainAudio(this.mainAudioPath);
            }else {
                LSOLog.e("Ae中暂时没有音频,请在执行完毕后用AudioPadExecute增加声音...");
            }
        }
    }

    static void notifyCompleted(AERenderRunnable runnable) {
        if (runnable.mCompletedListener != null) {
            runnable.mCompletedListener.onCompleted(runnable.outputPath);
        }
    }

    /**
     * The percent comes from the stored presentationTimeUS: with durationUS 4,000,000 and
     * presentationTimeUS 1,000,000 it reports 25. A zero duration skips the report, so there is no
     * division by zero.
     */
    static void notifyProgress(AERenderRunnable runnable, long timeUs) {
        if (runnable.progressListener != null && runnable.durationUS > 0) {
            int percent = (int) ((runnable.presentationTimeUS * 100) / runnable.durationUS);
            runnable.progressListener.onProgress(runnable.presentationTimeUS, percent);
        }
    }

    static void notifyError(AERenderRunnable runnable) {
        if (runnable.mErrorListener != null) {
            runnable.mErrorListener.onError(null);
        }
    }

    /**
     * Builds command-line arguments that take the audio stream from the first input and the video
     * stream from the second, copying both without re-encoding and applying aac_adtstoasc to the
     * audio. On a nonzero result the partial file is deleted and null is returned, so run keeps
     * the silent temporary video as output.
     */
    private static String muxAudioAac(String videoPath, String audioPath) {
        String outPath = FileUtil2.newOutputPath();
        List<String> cmd = new ArrayList<String>();
        cmd.add("-i");
        cmd.add(audioPath);
        cmd.add("-i");
        cmd.add(videoPath);
        cmd.add("-map");
        cmd.add("0:a");
        cmd.add("-map");
        cmd.add("1:v");
        cmd.add("-acodec");
        cmd.add("copy");
        cmd.add("-vcodec");
        cmd.add("copy");
        cmd.add("-absf");
        cmd.add("aac_adtstoasc");
        cmd.add("-y");
        cmd.add(outPath);
        String[] command = new String[cmd.size()];
        for (int i = 0; i < cmd.size(); i++) {
            command[i] = cmd.get(i);
        }
        BoxVideoEditor editor = new BoxVideoEditor();
        int ret = editor.executeVideoEditor(command);
        if (ret != 0) {
            LSOLog.e("AeRenderExecute add audio Error.");
            FileUtil2.deleteFile(outPath);
            return null;
        }else {
            return outPath;
        }
    }

    /**
     * Copies the encoded video and the pad's mixed audio into a new file. When trimTimeUS exceeds
     * one second, -t caps the output at that length: trimTimeUS 5,200,000 gives -t 5.2. Shorter or
     * zero values add no cap.
     */
    private String addAudioToVideo(String videoPath, String audioPath) {
        String outPath = FileUtil2.newOutputPath();
        List<String> cmd = new ArrayList<String>();
        cmd.add("-i");
        cmd.add(videoPath);
        cmd.add("-i");
        cmd.add(audioPath);
        if (this.trimTimeUS > 0) {
            float dur = ((float) this.trimTimeUS) / 1000000.0f;
            if (dur > 1.0f) {
                cmd.add("-t");
                cmd.add(String.valueOf(dur));
            }
        }
        cmd.add("-vcodec");
        cmd.add("copy");
        cmd.add("-acodec");
        cmd.add("copy");
        cmd.add("-y");
        cmd.add(outPath);
        String[] command = new String[cmd.size()];
        for (int i = 0; i < cmd.size(); i++) {
            command[i] = cmd.get(i);
        }
        BoxVideoEditor editor = new BoxVideoEditor();
        int ret = editor.executeVideoEditor(command);
        if (ret != 0) {
            LSOLog.e("AeRenderExecute add audio Error.");
            FileUtil2.deleteFile(outPath);
            return null;
        }else {
            return outPath;
        }
    }

    /**
     * Setting hasAudioLayer keeps the audio pad alive when run starts. A pad that holds only main
     * audio is released there instead.
     */
    public AudioLayer addAudioLayer(String audioFile) {
        initAudioPad();
        if (this.audioPad != null) {
            AudioTrackLayer layer = this.audioPad.addAudioLayer(audioFile);
            if (layer != null) {
                this.hasAudioLayer = true;
            }
            return layer;
        }
        return null;
    }

    /**
     * dur is passed as the out point, with an in point of 0, so the file plays from its own start
     * for dur microseconds, beginning at startTime.
     */
    public AudioLayer addAudioLayer(String audioFile, long startTime, long dur) {
        initAudioPad();
        if (this.audioPad != null) {
            AudioTrackLayer layer = this.audioPad.addAudioLayer(audioFile, startTime, 0, dur);
            if (layer != null) {
                this.hasAudioLayer = true;
            }
            return layer;
        }
        return null;
    }

    /**
     * The segment from inPoint to outPoint of the file plays from startTime. For example, inPoint
     * 1,000,000 and outPoint 2,000,000 play one second.
     */
    public AudioLayer addAudioLayer(String audioFile, long startTime, long inPoint, long outPoint) {
        initAudioPad();
        if (this.audioPad != null) {
            AudioTrackLayer layer = this.audioPad.addAudioLayer(audioFile, startTime, inPoint, outPoint);
            if (layer != null) {
                this.hasAudioLayer = true;
            }
            return layer;
        }
        return null;
    }

    public AudioLayer getMainAudioLayer() {
        return this.mainAudioLayer;
    }

    /**
     * Sets cancelled so that run deletes its temporary files and posts no completion, then blocks
     * until run sends its final signal. When not running, it only clears the flag.
     */
    public void cancel() {
        if (this.running) {
            this.frameReady = false;
            this.running = false;
            this.cancelled = true;
            waitForFrame();
        }
        this.running = false;
    }

    public long getDurationUS() {
        return this.durationUS;
    }

    /** @hide */
    public int getHeight() {
        return this.height;
    }

    /** @hide */
    public int getWidth() {
        return this.width;
    }

    /** @hide */
    public boolean isRunning() {
        return this.running;
    }

    /** @hide */
    public void release() {
        stop();
    }

    @Override
    public void run() {
        try {
            this.renderer = new RenderEngine();
            this.renderer.setSize(this.width, this.height);
            this.renderer.start();
            this.started = true;
            this.running = true;
            // Buffer sizes follow the output size: the ARGB buffer uses the reader's row stride, Y
            // is width*height, UV is half of that and NV21 is their sum. For 1280x720 that gives Y
            // 921,600 and NV21 1,382,400 bytes.
            FrameBufferUtil.init(this.width, this.height);
            FrameBufferUtil.release();
            this.pixelReader = new PixelReader(this.width, this.height);
            this.pixelBuffer = IntBuffer.allocate(this.width * this.height);
            this.argbBytes = new byte[(this.pixelReader.getRowStride() * this.height)];
            this.yBytes = new byte[(this.width * this.height)];
            this.uvBytes = new byte[((this.width * this.height) / 2)];
            this.nv21Bytes = new byte[(((this.width * this.height) * 3) / 2)];
            // Layers are prepared after start has set their pad size, which their prepareFilters
            // uses to fit them into the frame.
            Iterator<Layer> layerIt = this.layers.iterator();

            while (layerIt.hasNext()) {
                Layer layer = layerIt.next();
                layer.prepareFilters();
            }
            if (this.logoLayer != null) {
                this.logoLayer.prepareFilters();
                this.logoLayer.setPosition(this.logoPosition);
            }
            this.encoder = new VideoEncoder();
            // An audio pad without any added audio layer is dropped here. The main audio path is
            // then muxed later by muxAudioAac instead.
            if (!(this.hasAudioLayer || this.audioPad == null)) {
                this.audioPad.release();
                this.audioPad = null;
            }
            // tempVideoPath is later passed to addAudioToVideo as the audio input, and it is
            // deleted in every outcome.
            if (this.audioPad != null) {
                this.tempVideoPath = FileUtil2.getTempPath();
                this.audioPad.addInput(new AudioInputFile(this.tempVideoPath));
            }
            this.tempPath = FileUtil2.newOutputPath();
            this.encoder.configure(this.width, this.height, FrameBufferUtil.computeBitrate(this.width * this.height, this.encodeBitrate), this.tempPath);
            this.encoder.start();
            if (this.audioPad != null) {
                this.audioPad.start();
            }
            this.running = true;
            this.started = true;
            this.readErrorCount = 0;
            // Releases start, which waits in waitForFrame, now that setup succeeded.
            signalFrameReady();
            // The end condition follows one leading layer: the background video if one was added,
            // else the first AEJsonLayer, else the first MvLayer. With none of these, the loop
            // runs until stop or cancel clears running.
            while (this.running) {
                boolean finished = false;
                if (this.videoLayer == null) {
                    boolean foundJsonLayer = false;
                    Iterator<Layer> layerIt2 = this.layers.iterator();
                    while (layerIt2.hasNext()) {
                        Layer layer = layerIt2.next();
                        if (layer instanceof AEJsonLayer) {
                            finished = ((AEJsonLayer) layer).hasFrame();
                            foundJsonLayer = true;
                            break;
                        }
                    }
                    // 没有AE图层时, 以第一个MV图层为准
                    if (!foundJsonLayer) {
                        Iterator<Layer> layerIt3 = this.layers.iterator();
                        while (layerIt3.hasNext()) {
                            Layer layer = layerIt3.next();
                            if (layer instanceof MvLayer) {
                                finished = ((MvLayer) layer).isFinished();
                                break;
                            }
                        }
                    }
                } else {
                    finished = this.videoLayer.hasFrame();
                }
                if (finished) {
                    break;
                } else if (this.encoder.needsFrame()) {
                    // A failed buildLayer aborts the whole render with an IOException. The catch
                    // block turns it into cleanup and an error message.
                    if(LayerShader.buildLayer(0f, 0f, 0, 0, 3))
                    {
                        // Every layer advances and runs its animations before any layer draws.
                        // Layers then draw in the order they were added, and the logo is drawn
                        // last.
                        Iterator<Layer> layerIt4 = this.layers.iterator();
                        while (layerIt4.hasNext()) {
                            Layer layer = layerIt4.next();
                            if (layer instanceof MvLayer) {
                                ((MvLayer) layer).loadNextFrame();
                            }
                            layer.applyAnimations();
                        }
                        if (this.logoLayer != null) {
                            this.logoLayer.applyAnimations();
                        }

                        Iterator<Layer> layerIt5 = this.layers.iterator();
                        while (layerIt5.hasNext()) {
                            Layer layer = layerIt5.next();
                            layer.mirrorLayer();
                            layer.drawFrame();
                        }
                        if (this.logoLayer != null) {
                            this.logoLayer.mirrorLayer();
                            this.logoLayer.drawFrame();
                        }

                        LayerShader.destoryLayer();

                        // In fallback mode the PixelReader supplies the pixels. Otherwise they are
                        // read with glReadPixels and converted here from RGBA to ARGB, then to
                        // NV21.
                        if(DeviceFlags.isFallbackMode()){
                            this.readFrameFromRenderer();
                        }else{
                            this.pixelBuffer.position(0);

                            GlUtil.glReadPixels(0, 0, this.width, this.height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, this.pixelBuffer);

                            // The int pixels are copied into a byte array of width*4 bytes per
                            // row, which is the stride passed to both converters; 1280x720 gives
                            // 3,686,400 bytes.
                            ByteBuffer rgbaByteBuffer = ByteBuffer.allocate((this.width * this.height) << 2);
                            this.pixelBuffer.position(0);
                            rgbaByteBuffer.asIntBuffer().put(this.pixelBuffer);

                            LayerShader.RGBAToARGB(rgbaByteBuffer.array(), this.width << 2, this.argbBytes, this.width << 2, this.width, this.height);
                            LayerShader.ARGBToNV21(this.argbBytes, this.width << 2, this.width, this.height, this.yBytes, this.uvBytes);
                            // NV21 is the full Y plane followed by the interleaved chroma plane,
                            // which is half its size.
                            System.arraycopy(this.yBytes, 0, this.nv21Bytes, 0, this.width * this.height);
                            System.arraycopy(this.uvBytes, 0, this.nv21Bytes, this.width * this.height, (this.width * this.height) / 2);

                            // The timestamp advances before encoding, so the first frame is
                            // stamped at frameDurationUS, not 0: 40,000 at the default rate.
                            this.presentationTimeUS += this.frameDurationUS;
                            this.encoder.endFrame();

                            LSOLog.w("AERender read data  will  very slow....");
                            if (this.handler != null) {
                                Message message = this.handler.obtainMessage(MSG_PROGRESS);
                                // The 64-bit time is split across the message's two int fields,
                                // the high word in arg1 and the low word in arg2; both are needed
                                // to rebuild it.
                                message.arg1 = (int) (this.presentationTimeUS >> 32);
                                message.arg2 = (int) this.presentationTimeUS;
                                this.handler.sendMessage(message);
                            }
                            this.encoder.encodeFrame(this.nv21Bytes, this.presentationTimeUS);
                        }
                    } else {
                        throw new IOException("AE build layer error. maybe not Permission");
                    }

                } else {
                    // When the encoder wants no frame, the thread pauses briefly and checks again.
                    FrameBufferUtil.sleep(1);
                }
            }
            // In fallback mode, one more frame is read after the loop if the encoder still wants
            // one.
            if (DeviceFlags.isFallbackMode() && this.encoder.needsFrame()) {
                readFrameFromRenderer();
            }
            Iterator<Layer> layerIt5 = this.layers.iterator();
            while (layerIt5.hasNext()) {
                Layer layer = layerIt5.next();
                layer.release();
            }
            // A positive last timestamp becomes trimTimeUS, the cap that addAudioToVideo applies.
            if (this.encoder != null) {
                long lastTimestamp = this.encoder.getLastTimestamp();
                if (lastTimestamp > 0) {
                    this.trimTimeUS = lastTimestamp;
                }
                this.encoder.release();
                this.encoder.release();
                this.encoder = null;
            }
            if (this.renderer != null) {
                this.renderer.release();
                this.renderer = null;
            }
            this.videoLayer = null;
            // A cancelled run deletes both temporary files and posts no completion.
            if (this.cancelled) {
                if (this.audioPad != null) {
                    this.audioPad.release();
                    this.audioPad = null;
                }
                FileUtil2.deleteFile(this.tempPath);
                FileUtil2.deleteFile(this.tempVideoPath);
            } else {
                // The pad's mixed audio wins when any audio layer was added. Otherwise the main
                // audio from the first background or MV file with audio is used. If there is no
                // audio or muxing fails, outputPath stays null and the silent temporary video
                // becomes the output; otherwise the temporary video is deleted.
                if (this.audioPad != null) {
                    this.audioPad.joinSampleEnd();
                    this.outputPath = addAudioToVideo(this.tempPath, this.tempVideoPath);
                } else if (this.mainAudioPath != null) {
                    this.outputPath = muxAudioAac(this.tempPath, this.mainAudioPath);
                }
                if (this.outputPath == null) {
                    this.outputPath = this.tempPath;
                } else {
                    FileUtil2.deleteFile(this.tempPath);
                }
                FileUtil2.deleteFile(this.tempVideoPath);
                if (this.handler != null) {
                    this.handler.sendMessage(this.handler.obtainMessage(MSG_COMPLETED));
                }
            }
            // This final signal wakes a stop or cancel call waiting in waitForFrame.
            this.running = false;
            signalFrameReady();
        } catch (Exception e) {
            // Any failure, including one during setup, frees everything, deletes the temporary
            // files, posts MSG_ERROR and signals so the waiting caller returns. start then returns
            // false only if the failure came before started was set.
            Iterator<Layer> layerIt6 = this.layers.iterator();
            while (layerIt6.hasNext()) {
                layerIt6.next().release();
            }
            if (this.encoder != null) {
                this.encoder.release();
                this.encoder = null;
            }
            if (this.renderer != null) {
                this.renderer.release();
                this.renderer = null;
            }
            if (this.audioPad != null) {
                this.audioPad.release();
                this.audioPad = null;
            }
            FileUtil2.deleteFile(this.tempPath);
            FileUtil2.deleteFile(this.tempVideoPath);
            if (this.handler != null) {
                this.handler.sendMessage(this.handler.obtainMessage(MSG_ERROR));
            }
            this.running = false;
            signalFrameReady();
            e.printStackTrace();
            LSOLog.e("AERenderRunnable run is error:"+e.toString());

        }
    }

    public void setEncodeBitrate(int encodeBitrate) {
        this.encodeBitrate = encodeBitrate;
    }

    public void setOnAERenderCompletedListener(OnAERenderCompletedListener listener) {
        this.mCompletedListener = listener;
    }

    public void setOnAERenderErrorListener(OnAERenderErrorListener listener) { this.mErrorListener = listener; }

    public void setOnAERenderProgressListener(OnAERenderProgressListener listener) {
        this.progressListener = listener;
    }

    /** @hide */
    public boolean start() {
        // Returns false without starting a thread when no layers were added or the final size is
        // not positive.
        boolean passed;
        if (this.layers.size() == 0) {
            this.started = false;
            passed = false;
        } else {
            // Without a background video size, the loop does not break, so the last AEJsonLayer's
            // composition size is used.
            if (!(this.width != 0 && this.height != 0)) {
                Iterator<Layer> layerIt = this.layers.iterator();
                while (layerIt.hasNext()) {
                    Layer layer = layerIt.next();
                    if (layer instanceof AEJsonLayer) {
                        AEJsonLayer jsonLayer = (AEJsonLayer) layer;
                        this.width = jsonLayer.width;
                        this.height = jsonLayer.height;
                    }
                }
            }
            // Both sides go through FrameBufferUtil.align, except when the area is exactly 518400
            // and neither DeviceFlags.flagA nor flagB is set.
            if (!(this.width * this.height == 518400 && !DeviceFlags.flagA && !DeviceFlags.flagB)) {
                this.width = FrameBufferUtil.align(this.width);
                this.height = FrameBufferUtil.align(this.height);
            }
            if (this.width <= 0 || this.height <= 0) {
                this.started = false;
                LSOLog.e("AE add error. width or height is zero");
                passed = false;
            } else {
                Iterator<Layer> layerIt2 = this.layers.iterator();
                while (layerIt2.hasNext()) {
                    Layer layer = layerIt2.next();
                    // Every layer and the logo get the final pad size before run calls
                    // prepareFilters.
                    layer.setPadSize(this.width, this.height);
                }
                if (this.logoLayer != null) {
                    this.logoLayer.setPadSize(this.width, this.height);
                }
                passed = true;
            }
        }
        if (!passed) {
            return false;
        }
        // Launches run and blocks until its first signal, sent when setup ends or fails. If
        // already running, it returns started without starting a new thread.
        if (!this.running) {
            this.frameReady = false;
            new Thread(this).start();
            waitForFrame();
        }
        return this.started;
    }

    /** @hide */
    public void stop() {
        // Unlike cancel, stop leaves cancelled false. The loop ends at its next check, and run
        // still finishes the file, muxes audio and posts completion before signalling.
        if (this.running) {
            this.frameReady = false;
            this.running = false;
            waitForFrame();
        }
        this.running = false;
    }

    /**
     * A successful read is converted to NV21 and encoded exactly like the glReadPixels path. A
     * null read is only counted: the count resets only when run starts, the first failure is not
     * logged, and the eleventh and every later failure each post MSG_ERROR while the loop keeps
     * going.
     */
    private void readFrameFromRenderer() {
        ByteBuffer rgbaBuffer = this.pixelReader.readPixels();
        if (rgbaBuffer != null) {
            rgbaBuffer.get(this.argbBytes);
            rgbaBuffer.clear();
            LayerShader.ARGBToNV21(this.argbBytes, this.width << 2, this.width, this.height, this.yBytes, this.uvBytes);
            FrameBufferUtil.copy(this.yBytes, 0, this.nv21Bytes, 0, this.width * this.height);
            FrameBufferUtil.copy(this.uvBytes, 0, this.nv21Bytes, this.width * this.height, (this.width * this.height) / 2);
            this.presentationTimeUS += this.frameDurationUS;
            this.encoder.endFrame();
            if (this.handler != null) {
                Message message = this.handler.obtainMessage(MSG_PROGRESS);
                message.arg1 = (int) (this.presentationTimeUS >> 32);
                message.arg2 = (int) this.presentationTimeUS;
                this.handler.sendMessage(message);
            }
            this.encoder.encodeFrame(this.nv21Bytes, this.presentationTimeUS);
            return;
        }
        if (this.readErrorCount > 0) {
            LSOLog.e("AERender read data error....");
        }
        this.readErrorCount++;
        if (this.handler != null && this.readErrorCount > 10) {
            this.handler.sendMessage(this.handler.obtainMessage(MSG_ERROR));
        }
    }

    /**
     * Waits until signalFrameReady sets the flag, which callers clear before the action that
     * signals, so a signal sent before this call is kept. Interrupts are ignored, and only one
     * waiter is woken per signal.
     */
    private void waitForFrame() {
        synchronized (this.lock) {
            while (!this.frameReady) {
                try {
                    this.lock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    private void signalFrameReady() {
        synchronized (this.lock) {
            this.frameReady = true;
            this.lock.notify();
        }
    }

    private final int MSG_PROGRESS = 2;
    private final int MSG_COMPLETED = 3;
    private final int MSG_ERROR = 4;
    public OnAERenderCompletedListener mCompletedListener = null;
    public OnAERenderErrorListener mErrorListener = null;
    
    private int readErrorCount = 0;
    private RenderHandler handler;


    /**
     * A valid background video always overrides the size, duration and frame duration set by
     * earlier layers; at 25 fps the frame duration is 1,000,000/25 = 40,000 us. Its audio becomes
     * main audio only if none was recorded yet. An invalid file returns null and changes nothing.
     */
    public AEVideoLayer addBgVideoLayer(String videoFile) {
        MediaVideoSource videoSource = new MediaVideoSource(videoFile);
        if (videoSource.isValid()) {
            this.width = videoSource.info.getWidth();
            this.height = videoSource.info.getHeight();
            this.durationUS = (long) (videoSource.info.vDuration * 1000000.0f);
            this.frameDurationUS = (long) (1000000.0f / videoSource.info.vFrameRate);
            this.videoLayer = new AEVideoLayer(videoSource, this.width, this.height, null, DrawPadUpdateMode.AUTO_FLUSH);
            this.layers.add(this.videoLayer);
            if (videoSource.info.isHaveAudio() && this.mainAudioPath == null) {
                this.mainAudioPath = videoFile;
            }
            return this.videoLayer;
        }
        return null;
    }

    public BitmapLayer addBitmapLayer(Bitmap bitmap) {
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            BitmapLayer layer = new BitmapLayer(bitmap);
            layer.scaledValue = true;
            this.layers.add(layer);
            return layer;
        }
        return null;
    }

    /**
     * The logo is kept apart from layers, so run prepares, positions, animates and draws it after
     * all of them. It is rejected while running.
     */
    public BitmapLayer addLogo(Bitmap bitmap, LSOLayerPosition position) {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0 || this.running) {
            return null;
        }
        this.logoLayer = new BitmapLayer(bitmap);
        this.logoPosition = position;
        this.logoLayer.scaledValue = true;
        return this.logoLayer;
    }

    /**
     * Both files must prepare. Duration and frame rate come from the MV file only when no earlier
     * layer set durationUS.
     */
    public boolean addMVLayer(String mvVideoFile, String alphaVideoFile) {
        BoxMediaInfo mvInfo = new BoxMediaInfo(mvVideoFile);
        BoxMediaInfo alphaInfo = new BoxMediaInfo(alphaVideoFile);
        if (!mvInfo.prepare() || !alphaInfo.prepare() || this.running) {
            return false;
        }
        MvLayer layer = new MvLayer(mvInfo, alphaInfo);
        if (this.durationUS == 0) {
            this.durationUS = (long) (mvInfo.vDuration * 1000000.0f);
            this.frameDurationUS = (long) (1000000.0f / mvInfo.vFrameRate);
        }
        this.layers.add(layer);
        if (mvInfo.isHaveAudio() && this.mainAudioPath == null) {
            this.mainAudioPath = mvVideoFile;
        }
        return true;
    }

    /**
     * Only when durationUS is still 0 does the composition set it, from getDurationMS times 1000,
     * and the frame duration from its frame rate. A 30 fps composition gives 1,000,000/30,
     * truncated to 33,333 us.
     */
    public AEJsonLayer addAeLayer(LSOAeDrawable drawable) {
        if (this.running || drawable == null || drawable.getComposition() == null) {
            return null;
        }
        if (this.durationUS == 0) {
            this.durationUS = drawable.getDurationMS()*1000L;
            this.frameDurationUS =(long)(1000000.0f/drawable.getJsonFrameRate());
        }

        AEJsonLayer layer = new AEJsonLayer(drawable,drawable.getComposition().getWidth(),drawable.getComposition().getHeight());
        this.layers.add(layer);
        return layer;
    }


}
