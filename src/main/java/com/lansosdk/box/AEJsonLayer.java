/*
 * Draws the frames of one After Effects composition as a layer of the pad. An AeFrameProvider
 * renders the composition to bitmaps; it is built and prepared in the constructor at the
 * composition size. prepareFilters runs once the pad size is set: it builds the orthographic
 * projection and fits the layer into the pad. drawFrame then uploads the provider's current bitmap
 * to a texture and draws it, skipping times before the offset. hasFrame reports the provider's
 * ready flag, which AERenderRunnable uses to end rendering when there is no background video, and
 * release frees the provider.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.lansosdk.LanSongAe.LSOAeDrawable;

import java.util.List;

/**
 * @ignore
 */
public class AEJsonLayer extends Layer {
    private final ShapeMesh drawer = new ShapeMesh(
            ShapeType.DEFAULT);
	   private final Object lock = new Object();
		private float[] projectionMatrix = new float[16];
		private int textureId = -1;
		private boolean initialized = false;
		private volatile boolean frameAvailable = false;
		private boolean sizeApplied = false;
		private boolean enabled = true;
	 	private Object frameLock = new Object();
		
		protected int width;
		protected int height;
		
		private int frameIndex = 0;
		private AeFrameProvider frameProvider;
	    /**
	     * A negative value means no offset. setOffsetTimeUs stores only values of 0 or more, so
	     * once an offset is set it cannot be switched back off.
	     */
	    private long offsetTimeUs=-1;
	    private	boolean onLastFrame=true;//是否在最后一帧,不需要动画;
		public AEJsonLayer(LSOAeDrawable drawable, int compWidth, int compHeight) {
			super(compWidth, compHeight, null, DrawPadUpdateMode.AUTO_FLUSH);
			
			frameProvider=new AeFrameProvider(drawable,compWidth,compHeight);
			frameProvider.prepare();
			
			this.width = compWidth;
			this.height = compHeight;
			this.initialized = false;
		}
		
		@Override
		protected final int prepareFilters() {
			super.prepareFilters();

			// Built once, so a later call keeps the center and size set below.
			if (this.positioner == null)
				this.positioner = new GlDrawer(drawer);
			
			// sizeApplied makes this block run only on the first call that sees a positive pad
			// size; later calls keep the projection, center and size set here.
			if (padWidth > 0 && padHeight > 0 && !sizeApplied)
			{
			
				Matrix.orthoM(projectionMatrix, 0, 0f, padWidth, 0.0f, padHeight,    -1f, 1f);
			
				positioner.setCenter(padWidth/2.0f,padHeight/2.0f); 
			   
				float scaledWidth=width;
				float scaledHeight=height;
				int bgWidth=padWidth;
				int bgHeight=padHeight;

				// Only a composition with a larger area than the pad is scaled. It keeps its
				// aspect ratio by fitting the longer side, or the height when square: 1920x1080 on
				// a 1280x720 pad becomes 1280 by 1080*1280/1920 = 720. Smaller compositions keep
				// their size and are centered.
				if (width * height > bgWidth * bgHeight) {
					if (width > height)
	                {
						scaledHeight = scaledHeight * bgWidth / scaledWidth;
	                    scaledWidth = bgWidth;
	                }
	                else
	                {
	                    scaledWidth = scaledWidth * bgHeight / scaledHeight;
	                    scaledHeight = bgHeight;
	                }
		        }
				if(positioner!=null)
					positioner.setSize(scaledWidth,scaledHeight);
				
				layerWidth=(int)scaledWidth;
				layerHeight=(int)scaledHeight;
					
				applyLayerSize();
			
				sizeApplied = true;
			}
			applyLayerSize();

			// Wakes a thread blocked in isDecoderReady.
			synchronized (lock) {
				frameAvailable = true;
				lock.notify();
			}
			
			return 0;
		}

		@Override
		protected final void release() {
			super.release();
            if(frameProvider!=null){
    			frameProvider.release();
    			frameProvider=null;
            }
		}
		
		@Override
		protected final boolean isDecoderReady() {
			// The flag is cleared before waiting up to 500 ms. The result is true only if
			// prepareFilters runs on another thread during that wait.
			synchronized (lock) {
				frameAvailable = false;
				try {
					lock.wait(500);
				} catch (Exception e) {
				}
			}
			
			return frameAvailable;
		}
		
		@Override
		protected final void drawFrame() {
			// 未到偏移时间时不绘制
			if(offsetTimeUs >=0 && currentTimeUs<offsetTimeUs)
				return;
			
			
			// With onLastFrame false, nothing is drawn until the provider is ready. With the
			// default true the code goes on, and if no new bitmap arrives the last uploaded
			// texture is drawn again.
			if(!onLastFrame && !frameProvider.ready)
				return;
			
			Bitmap bmp=frameProvider.getBitmap();
				 
			if(bmp!=null){
				// The previous id is passed in and the returned id is kept; while it is still -1,
				// nothing is drawn below.
				textureId = TextureUploader.upload(bmp, textureId, false);
			}
			
			if (textureId != -1) {
				positioner.draw(renderer, projectionMatrix, textureId, null);
			}
		}
		
		
		protected final boolean hasFrame() {
			if(frameProvider!=null){
				return frameProvider.ready;
			}
			else
				return false;
		}
		
		@Override
		protected final void updateFrame() {
		
		}
		
		@Override
		protected final boolean decodeNextFrame()
		{  
			return true;
		}

	 
		/**
		 * 得到AEFrame的一些参数信息,图层的信息.
		 * @param timeUs
		 * @return
		 */
		public List getAeLayerFrameInfo(int timeUs){
            // Returns null after release has cleared the provider.
            if(frameProvider!=null)
                return frameProvider.getFrameInfo(timeUs);
            else 
            	return null;
		}
		/**
		 * 返回AEJsonlayer的drawable对象;
		 * @return
		 */
		public LSOAeDrawable getDrawable(){
		    // Must be called before release, which sets frameProvider to null.
		    return frameProvider.drawable;
		}
		@Override
		protected final void applyAnimations() {
			super.applyAnimations();
		}

		@Override
		protected final boolean isLayerReady() {
			return true;
		}
		
		@Override
		protected final void applyPendingFilterSwitch() {
			super.applyPendingFilterSwitch();
		}
		
		@Override
		protected final void mirrorLayer() {
			super.mirrorLayer();
		}
		@Override
		protected final void restoreLayerCoord() {
			super.restoreLayerCoord();
		}
		/**
		 * 设置从当前时间多少微秒后才开始显示.
		 * @param timeUs
		 */
		public void setOffsetTimeUs(long timeUs){
			if(timeUs>=0){
				offsetTimeUs =timeUs;
			}
		}
		/**
		 * 设置是否在最后一帧时,固定不动画.
		 * 
		 * 默认是true.
		 * @param onLast
		 */
		public void setOnLastFrame(boolean onLast){
			onLastFrame= onLast;
		}

}
