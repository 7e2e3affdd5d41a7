/*
 * Draws decoded frames of a background video as a layer, with sub layers drawn over it.
 * prepareFilters fits the video into the pad, builds the projection and creates the
 * SubLayerManager. applyAnimations fetches the current frame bitmap from the MediaVideoSource, and
 * drawFrame uploads it, draws it and then draws every sub layer. Filter switch, mirror and
 * coordinate restore calls are passed on to the sub layers, and release frees them.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.lansosdk.LanSongFilter.LanSongFilter;

/**
 * 添加视频作为背景,底层
 */
public class AEVideoLayer extends Layer {
	public static boolean switchBitmapScaleEnable = false;

    private final ShapeMesh drawer = new ShapeMesh(
            ShapeType.DEFAULT);
    private final Object lock = new Object();
    private float[] projectionMatrix = new float[16];
    private int textureId = -1;
    private boolean initialized = false;
    private volatile boolean frameAvailable = false;
    private boolean sizeApplied = false;
    private boolean enabled = true;

    protected MediaVideoSource source;
    private Object frameLock = new Object();
    private Bitmap pendingBitmap = null;

    private int videoWidth;
    private int videoHeight;

    private SubLayerManager subLayerManager;

    /**
     * 构造函数.
     *
     * @param source 视频的源
     * @param compWidth 宽
     * @param compHeight 高
     * @param filter 滤镜
     * @param updateMode  绘制模式
     */
    public AEVideoLayer(MediaVideoSource source, int compWidth, int compHeight, LanSongFilter filter, DrawPadUpdateMode updateMode) {
        // super receives the size passed in, while the fit below uses the video's own size from
        // its info.
        super(compWidth, compHeight, filter, updateMode);

        //这两个是源视频的宽高
        this.videoWidth = source.info.getWidth();
        this.videoHeight = source.info.getHeight();

        this.initialized = false;

        this.source = source;
    }

    @Override
    protected final int prepareFilters() {
        super.prepareFilters();

        // Built once, so a later call keeps the center and size set below.
        if (this.positioner == null)
            this.positioner = new GlDrawer(drawer);

        // Only a video with a larger area than the pad is scaled, keeping its aspect ratio. A
        // 1080x1920 video on a 720x1280 pad is not wider than tall, so its height is fitted: width
        // 1080*1280/1920 = 720, height 1280. Smaller videos keep their size, centered.
        if (this.padWidth > 0 && this.padHeight > 0 && !this.sizeApplied) {
            Matrix.orthoM(this.projectionMatrix, 0, 0f, this.padWidth, 0.0f, this.padHeight,    -1f, 1f);

            this.positioner.setCenter((float)padWidth/2,(float)padHeight/2);

            float scaledWidth = this.videoWidth;
            float scaledHeight = this.videoHeight;

           
            int bgWidth = this.padWidth;
            int bgHeight = this.padHeight;

            if (this.videoWidth * this.videoHeight > bgWidth * bgHeight) {
                if (this.videoWidth > this.videoHeight) {
                	
                    scaledHeight = scaledHeight * bgWidth / scaledWidth;
                    scaledWidth = bgWidth;
                } else {
                    scaledWidth = scaledWidth * bgHeight / scaledHeight;
                    scaledHeight = bgHeight;
                }
        
            }

            if(this.positioner!=null)
				this.positioner.setSize(scaledWidth,scaledHeight);
            
            this.layerWidth=(int)scaledWidth;
            this.layerHeight=(int)scaledHeight;
            
            this.applyLayerSize();

            this.sizeApplied = true;
        }
        
        // The manager is built on the first prepareFilters call after construction or release, and
        // a later call keeps it with its sub layers. Before the first call, addSubLayer returns
        // null and drawFrame must not reach drawAll.
        if (this.subLayerManager == null)
            this.subLayerManager = new SubLayerManager(this.padWidth, this.padHeight, 3);
        // Sub layers are sized to the current layerWidth and layerHeight on every call, not only
        // the first.
        this.applyLayerSize();
        subLayerManager.setSize(this.layerWidth, this.layerHeight);
        
        synchronized (this.lock) {
            this.frameAvailable = true;
            this.lock.notify();
        }
        
        return 0;
    }
    
    /** @hide */
    public SubLayer addSubLayer() {
    	// Returns null until prepareFilters has created the manager, and again after release.
    	if (this.subLayerManager != null) {
            return this.subLayerManager.createSubLayer();
        }
        return null;
    }
    /** @hide */
    public SubLayer addSubLayerUseMainFilter(boolean changeMainFilter) {
        if (this.subLayerManager != null) {
            return this.subLayerManager.createSubLayer(changeMainFilter);
        }
        return null;
    }
    
    /** @hide */
    @Override
    protected final void release() {
        super.release();

        if (this.subLayerManager != null) {
            this.subLayerManager.release();
            this.subLayerManager = null;
        }
    }

    @Override
    protected final boolean isDecoderReady() {
        // Clears the flag, waits up to 500 ms, and returns true only if prepareFilters set it on
        // another thread during that wait.
        synchronized (this.lock) {
            this.frameAvailable = false;
            try {
                this.lock.wait(500);
            } catch (Exception e) {
            }
        }
        return this.frameAvailable;
    }

    @Override
    protected final void drawFrame() {
        // Uploads only when applyAnimations fetched a bitmap, then draws the video with the sub
        // layers after it. Clearing pendingBitmap after a draw keeps the same bitmap from being
        // uploaded again on the next call.
        if (this.pendingBitmap != null) {
            this.textureId = TextureUploader.upload(this.pendingBitmap, this.textureId, true);
        }

        if (this.textureId != -1) {
            this.positioner.draw(this.renderer, this.projectionMatrix, this.textureId, null);
            this.subLayerManager.drawAll();
            this.pendingBitmap = null;
        }
    }

    /**
     * AERenderRunnable ends rendering when this returns true for its background layer.
     */
    protected final boolean hasFrame()
    {
        return this.source.hasNewFrame();
    }
    
    @Override
    protected final void updateFrame()
    {}
    
    @Override
    protected final boolean decodeNextFrame()
    {  
    	return true;
    }

    @Override
    protected final void applyAnimations() {
        super.applyAnimations();
      
        // The frame is fetched here, because the render loop animates every layer before drawing
        // any, so the bitmap is in place when drawFrame runs.
        this.pendingBitmap = this.source.getFrame(false);
    }

    @Override
    protected final boolean isLayerReady() {
    	return true;
    }

    @Override
    protected final void applyPendingFilterSwitch() {
        super.applyPendingFilterSwitch();

        // Each of these overrides calls super first and then repeats the step on the sub layers,
        // when a manager exists.
        if (this.subLayerManager != null) {
            this.subLayerManager.applyFilterSwitch();
        }
    }

    @Override
    protected final void mirrorLayer() {
        super.mirrorLayer();

        if (this.subLayerManager != null) {
            this.subLayerManager.mirror();
        }
    }

    @Override
    protected final void restoreLayerCoord() {
        super.restoreLayerCoord();

        if (this.subLayerManager != null) {
            this.subLayerManager.restoreCoord();
        }
    }

    protected final long getTimestampUS() { return this.source.getTimestamp(); }

    public void removeAllSubLayer() {
        if (this.subLayerManager != null) {
            this.subLayerManager.removeAllSubLayers();
        }
    }

    public void removeSubLayer(SubLayer layer) {
        if (layer != null) {
            if (this.subLayerManager != null) {
                this.subLayerManager.removeSubLayer(layer);
            }
        }
    }

}
