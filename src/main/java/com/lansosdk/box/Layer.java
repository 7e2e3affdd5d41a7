/*
 * Abstract base for one layer drawn on a pad. It keeps the layer's placement in a GlDrawer
 * positioner, its color and visible-area settings in a LayerEffects renderer, and a chain of
 * FilterNode passes. On each frame, the owner sets the time, and applyAnimations() updates
 * visibility from the display time ranges and runs the animations. applyPendingFilterSwitch() then
 * installs filters requested from other threads, and filterTexture() runs the input texture
 * through the chain. Separate locks guard visibility, animations with time ranges, and pending
 * filter switches. Listener callbacks are posted through a handler to its looper thread.
 */
package com.lansosdk.box;

import android.graphics.PointF;
import android.os.Looper;

import com.lansosdk.LanSongFilter.LanSongBlurFilter;
import com.lansosdk.LanSongFilter.LanSongFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class Layer {
	
	public static final float DEFAULT_ROTATE_PERCENT = 0f;
	public static final int DEFAULT_ZOOM_PERCENT = 0;
	/**
	 * Visibility values stored in the visibility field; the isVisibleFor* checks below interpret
	 * them.
	 */
	public static final int INVISIBLE = 4;
	
	public static final int VISIBLE = 0;
	public static final int VISIBLE_ONLY_ENCODE = 6;
	
	public static final int VISIBLE_ONLY_PREVIEW = 5;
	
	
    public int mID=0;    // 图层标识
    private int visibility=VISIBLE;
    
    protected String tag = null;
    
    /**
     * Null until prepareFilters(); until then, the color and visible-area setters do nothing.
     */
    protected LayerEffects renderer;
    
    /**
     * Not assigned in this class; while it is null, position and rotation getters return 0, scale
     * getters return -1, and setters do nothing or log a warning.
     */
    protected GlDrawer positioner = null;
    
    protected boolean disabled = false;
    
    protected int padWidth;
    protected int padHeight;
    
    /**
     * Both constructors overwrite this initial value.
     */
    protected DrawPadUpdateMode updateMode = DrawPadUpdateMode.ALL_VIDEO_READY;
    
    
    protected long currentTimeUs = 0;
    
    protected boolean mirrored;
    
    protected LayerHandler handler;
    
    /**
     * FilterNode passes run in list order by filterTexture(); null means the input texture is used
     * unchanged.
     */
    private ArrayList filters = null;
    
    protected int filterWidth;
    protected int filterHeight;

    protected int layerWidth;
    protected int layerHeight;
    
    protected onMVLayerEndListener mvLayerEndListener = null;

    private Object visibilityLock = new Object();

    private ArrayList animations;
    
    /**
     * Holds the constructor's filter until prepareFilters() turns it into nodes.
     */
    private ArrayList initialFilters = null;
    
    
    /**
     * When non-empty, these ranges decide visibility on every applyAnimations() call and override
     * setVisibility().
     */
    private ArrayList displayTimeRanges;

    private Object animationLock = new Object();

    private boolean refreshRequested = false;
    
    private boolean flushRequested = false;
    
    private Object switchLock = new Object();

    /**
     * 0 means no switch is pending, 1 means pendingFilter is pending and 2 means pendingFilterList
     * is pending.
     */
    private int pendingSwitchType = 0;
    
    private ArrayList pendingFilterList = null;
    
    private LanSongFilter pendingFilter = null;

    private int indexInDrawPad = 0;

    onLayerAvailableListener availableListener = null;

    /**
     * Pad and filter sizes stay 0 here until setPadSize() is called.
     */
    protected Layer() {
        animations = new ArrayList();
        displayTimeRanges = new ArrayList();
        updateMode = DrawPadUpdateMode.AUTO_FLUSH;
        // 优先使用当前线程的Looper, 没有则使用主线程的Looper
        Looper looper = Looper.myLooper();
        if (looper != null) {
            handler = new LayerHandler(this, this, looper);
        } else {
            Looper mainLooper = Looper.getMainLooper();
            if (mainLooper != null) {
                handler = new LayerHandler(this, this, mainLooper);
            } else {
                handler = null;
            }
        }
    }

    /**
     * Filter output size starts equal to the pad size; a null filter leaves initialFilters null,
     * so no filter pass is built.
     */
    protected Layer(int padWidth, int padHeight, LanSongFilter filter, DrawPadUpdateMode mode) {
        this.padWidth = padWidth;
        this.padHeight = padHeight;
        filterWidth = this.padWidth;
        filterHeight = this.padHeight;
        animations = new ArrayList();
        displayTimeRanges = new ArrayList();
        updateMode = mode;
        if (filter != null) {
            initialFilters = new ArrayList();
            initialFilters.add(filter);
        }
        Looper looper = Looper.myLooper();
        if (looper != null) {
            handler = new LayerHandler(this, this, looper);
        } else {
            Looper mainLooper = Looper.getMainLooper();
            if (mainLooper != null) {
                handler = new LayerHandler(this, this, mainLooper);
            } else {
                handler = null;
            }
        }
    }

    /**
     * Calls the listener on the current thread; a layer without a listener is skipped.
     */
    static void dispatchLayerAvailable(Layer layer) {
        if (layer.availableListener != null) {
            layer.availableListener.onAvailable(layer);
        }
    }

    static void dispatchMVLayerEnd(Layer layer) {
        if (layer.mvLayerEndListener != null) {
            layer.mvLayerEndListener.onMVLayerEnd(layer);
        }
    }

    protected abstract boolean isDecoderReady();
    
    protected abstract boolean isLayerReady();
     
    public void cancelLayerMirror(){
		if(positioner!=null){
			positioner.resetCoord();
		}
	}
    
    protected abstract void drawFrame();
    
    protected abstract void updateFrame();
    
    protected abstract boolean decodeNextFrame();

    public int getId(){
    	return this.mID;
    }
    
    public int getIndexLayerInDrawPad(){
        synchronized (this) {
            return indexInDrawPad;
        }
    }
    
    public int getLayerHeight(){
    	return layerHeight;
    }
    
    public int getLayerWidth(){
    	return layerWidth;
    }
    
    public int getPadHeight(){
        return padHeight;   
    }

    
    public int getPadWidth(){
        return padWidth;
    }
    

    /**
     * 
     * @return 获取当前显示的屏幕中央的X坐标 , 也就是layer的中心坐标
     */
    public float getPositionX(){
       if(positioner!=null){
    	   return positioner.getCenterX();
       }else{
    	   return 0;
       }
    }

    /**
     * The positioner's center Y is measured from the bottom, while setPosition() takes Y from the
     * top, so this returns what was set: with padHeight 1280, setPosition(x, 300) stores 980 and
     * this returns 300.
     */
    public float getPositionY(){
        if(positioner!=null){
            return padHeight-positioner.getCenterY();
        }else{
            return 0;
        }
    }
    
    public float getRotation(){
        if(positioner!=null){
            return positioner.getRotation();
        }else{
            return 0;
        }
    }
    /**
     * Returns the scaled size in pixels, not a ratio.
     */
    public float getScaleHeiht(){
        if(positioner!=null){
            return positioner.getScaledHeight();
        }else{
            return -1;
        }
    }
    public float getScaleWidth(){
        if(positioner!=null){
            return positioner.getScaledWidth();
        }else{
            return -1;
        }
    }
    
    /**
     * Returns the same value as getScaleWidth(), a pixel width, and getScaleY() likewise mirrors
     * getScaleHeiht().
     */
    public float getScaleX(){
        if(positioner!=null){
            return positioner.getScaledWidth();
        }else{
            return -1;
        }
    }
    public float getScaleY(){
        if(positioner!=null){
            return positioner.getScaledHeight();
        }else{
            return -1;
        }
    }
    
    public String getTAG(){
        return tag;
    }
    
    public int getVisibility(){
    	synchronized (visibilityLock) {
    		return this.visibility;
        }
    }
    
    /**
     * Both range ends are inclusive: with one range of 0 to 1,000,000 us, time 1,000,000 is
     * VISIBLE and 1,500,000 is INVISIBLE. Empty ranges leave visibility untouched. Locks are taken
     * in the order animationLock, then visibilityLock.
     */
    protected void applyAnimations() {
        synchronized (animationLock) {
            long timeUs = currentTimeUs;
            if (displayTimeRanges != null && displayTimeRanges.size() > 0) {
                boolean found = false;
                Iterator iterator = displayTimeRanges.iterator();
                while (iterator.hasNext()) {
                    TimeRange range = (TimeRange) iterator.next();
                    if (timeUs >= range.startUs && timeUs <= range.endUs) {
                        found = true;
                        break;
                    }
                }
                synchronized (visibilityLock) {
                    if (found) {
                        this.visibility = VISIBLE;
                    } else {
                        this.visibility = INVISIBLE;
                    }
                }
            }
            // Animations run in the order they were added, each given the current time.
            Iterator iterator = animations.iterator();
            while (iterator.hasNext()) {
                Animation animation = (Animation) iterator.next();
                animation.run(this, currentTimeUs);
            }
        }

    }
    
    public void removeAllAnimation(){
        synchronized (animationLock) {
            animations.clear();            
        }
    }
    /**
     * Duplicates, judged by equals(), are ignored.
     */
    public void addAnimation(Animation animation) {
        synchronized (animationLock) {
        	if(!animations.contains(animation)){
                animations.add(animation);
        	}
        }
    }

    public void removeAnimation(Animation animation) {
        synchronized (animationLock) {
            if (animations.contains(animation)) {
                animations.remove(animation);
            }
        }
    }
    
    public void removeAllDisplayTimeRange(){
        synchronized (animationLock) {
            
            displayTimeRanges.clear();            
        }
    }
    /**
     * A range with endUs not greater than startUs is dropped; duplicates are allowed here, unlike
     * in the TimeRange overload.
     */
    public void addDisplayTimeRange(long startUs, long endUs) {
        synchronized (animationLock) {
        	if(endUs > startUs) {
        		TimeRange range = new TimeRange(startUs, endUs);
        		displayTimeRanges.add(range);
        	}
        }
    }
    public void addDisplayTimeRange(TimeRange range) {
        synchronized (animationLock) {
        	if(!displayTimeRanges.contains(range)){
        		displayTimeRanges.add(range);
        	}
        }
    }
    
    public void removeDisplayTimeRange(TimeRange range){
    	 synchronized (animationLock) {
         	if(displayTimeRanges.contains(range)){
        		displayTimeRanges.remove(range);
        	}
         }
    }
    
    
    /**
     * The value is clamped to 0..1, so 1.5 becomes 1.0 and -0.2 becomes 0.0, and it is applied to
     * all four channels.
     */
    public void setRGBAPercent(float percent){
    	if(renderer!=null){
    		if(percent > 1.0f){    			
    			percent = 1.0f;
    		}
    		if(percent<0){
    			percent = 0.0f;
    		}
    		renderer.setRed(percent);
    		renderer.setGreen(percent);
            renderer.setBlue(percent);
            renderer.setAlpha(percent);
        }	
    }
    
    public void setRedPercent(float red){
    	if(renderer!=null){
    		if(red > 1.0f){
    			red = 1.0f;
    		}
    		if(red<0){
    			red = 0.0f;
    		}
    		renderer.setRed(red);
        }
    }
    
    public void setGreenPercent(float green){
    	if(renderer!=null){
    		if(green > 1.0f){
    			green = 1.0f;
    		}
    		if(green<0){
    			green = 0.0f;
    		}
    		renderer.setGreen(green);
        }
    }
    
    public void setBluePercent(float blue){
    	if(renderer!=null){
    		if(blue > 1.0f){
    			blue = 1.0f;
    		}
    		if(blue<0){
    			blue = 0.0f;
    		}
    		renderer.setBlue(blue);
        }
    }
    
    public void setAlphaPercent(float alpha){
    	if(renderer!=null){
    		if(alpha > 1.0f){
    			alpha = 1.0f;
    		}
    		if(alpha<0){
    			alpha = 0.0f;
    		}
    		renderer.setAlpha(alpha);
        }	
    }
    
    /**
     * The renderer check makes only the first call build anything. Filter nodes are built only
     * when the constructor received a filter. The method returns 0 in every case.
     */
    protected int prepareFilters(){
    	if(renderer==null){
    		renderer = new LayerEffects();
    		//为了操作filters集合,需要初始化.
    		if (initialFilters!=null) {
                filters = new ArrayList();
                Iterator iter = this.initialFilters.iterator();
               while(iter.hasNext()){
            	   LanSongFilter filter = (LanSongFilter) iter.next();
            	   // A blur filter becomes two nodes, one per axis, instead of one node.
            	   if (filter instanceof LanSongBlurFilter) {
                       addBlurFilter((LanSongBlurFilter) filter);
                   } else {
                	   FilterNode node = new FilterNode(this.filterWidth, this.filterHeight, this.padWidth, this.padHeight, 102);
                       node.setFilter(filter);
                       filters.add(node);
                   }
                }
            }
    	}
    	return 0;
    }
    
    /**
     * The filter size is reset to the pad size here, so setFilterSize() must come after this call
     * to take effect.
     */
    protected final void setPadSize(int width,int height){
    	padWidth = width;
		padHeight = height;
		filterWidth = padWidth;
    	filterHeight = padHeight;
    }
    
    protected final void setFilterSize(int width,int height){
    	filterWidth = width;
    	filterHeight = height;
    }
    
    protected final void setCurrentTime(long timeUs) {
        currentTimeUs = timeUs;
    }
    
    private int currentTexture;
    
    public void setLayerMirror(boolean mirrorX, boolean mirrorY) {
        if(positioner!=null){
        	positioner.setMirror(mirrorX,mirrorY);
        }
    }
    
    protected void mirrorLayer(){
    	if(positioner!=null){
            positioner.applyMirror();
        }
    }
    
    protected void restoreLayerCoord(){
    	if(positioner!=null){
            positioner.resetCoord();
        }
    }
    
    /**
     * Requests from switchFilterTo() and switchFilterList() take effect only here. Each request
     * overwrites the previous one, so only the last request before this call is applied.
     */
    protected void applyPendingFilterSwitch() {
        synchronized (switchLock) {
            if (pendingSwitchType > 0) {
                if (pendingSwitchType == 1) {
                    setFilter(pendingFilter);
                } else {
                    setFilters(pendingFilterList);
                }
                pendingSwitchType = 0;
                pendingFilterList = null;
                pendingFilter = null;
            }
        }
    }
    
    public void switchFilterTo(LanSongFilter filter) {
        synchronized (switchLock) {
            pendingFilter = filter;
            pendingSwitchType = 1;
        }
    }

    public void switchFilterList(ArrayList filters) {
        synchronized (switchLock) {
            pendingFilterList = filters;
            pendingSwitchType = 2;
        }
    }
    
    
    /**
     * An input of -1 leaves currentTexture as the previous call set it. Otherwise each node's
     * output feeds the next: with two nodes, the input goes to node 0, node 0's output goes to
     * node 1, and node 1's output becomes currentTexture.
     */
    protected final void filterTexture(int inputTexture) {
        if (inputTexture == -1) {
            return;
        }
        this.currentTexture = inputTexture;
        if (this.filters != null) {
            int filtersCount = this.filters.size();
            for (int i = 0; i < filtersCount; i++) {
                FilterNode node = (FilterNode) this.filters.get(i);
                node.draw(this.currentTexture);
                this.currentTexture = node.getOutputTexture();
            }
        }
    }
    
   public void resetLayerCoord(){
	   if(positioner!=null){
           positioner.resetCoord();
       }
   }
    
    protected boolean isDisabled() {
        return disabled;
    }

    protected final void applyLayerSize() {
        if (renderer != null) {
        	 renderer.setLayerSize(layerWidth, layerHeight,0);
        }
    }
    
    /**
     * Uses the same condition as isVisibleForPreview(); a disabled layer fails all three checks.
     */
    protected final boolean isVisibleForDraw() {
        synchronized (visibilityLock) {
            return !disabled && (visibility == VISIBLE || visibility == VISIBLE_ONLY_PREVIEW);
        }
    }
    
    protected final boolean isVisibleForPreview() {
        synchronized (visibilityLock) {
            return !disabled && (visibility == VISIBLE_ONLY_PREVIEW || visibility == VISIBLE);
        }
    }
    
    protected final boolean isVisibleForEncode() {
        synchronized (visibilityLock) {
            return !disabled && (visibility == VISIBLE_ONLY_ENCODE || visibility == VISIBLE);
        }
    }
    
    protected void onLayerUpdate(Layer layer,long currentTimeUs){
    }

    protected final void requestRefresh() {
        refreshRequested = true;
    }

    /**
     * Reads and clears the flag, so each requestRefresh() yields true only once.
     */
    protected final boolean consumeRefreshRequest() {
        boolean requested = refreshRequested;
        refreshRequested = false;
        return requested;
    }
    
	protected final void requestFlush() {
        flushRequested = true;
    }
	
	protected final int getCurrentTexture(){
		return currentTexture;
	}
	
	/**
	 * Each notification sends a message only when a handler and its own listener exist. The
	 * message is handled on the handler's looper thread.
	 */
	protected final void notifyAvailable(){
    	if(handler!=null && availableListener!=null){
    		handler.sendMessage(handler.obtainMessage(804));
    	}
    }
	
	protected final void notifyMVEnd(){
    	if(handler!=null && mvLayerEndListener!=null){
    		handler.sendMessage(handler.obtainMessage(805));
    	}
    }
    
    public void setId(int id){
    	mID=id;
    }
    public void setOnLayerAvailableListener(onLayerAvailableListener listener) {
        this.availableListener = listener;    
    }
    
    /**
     * layer没有被GLThread加载前, 不能调用这个函数;
     * @param x
     * @param y
     * 设置当前图层在屏幕上的中心坐标. 坐标: 左上角为原点,x轴是宽, Y轴是高,
     * [0,0]:为左上角 ， [0,height]:为左下角, [width,    0]:右上角  width:右下角和height为屏幕的宽高
     */
    public void setPosition(float x, float y) {
    	if(positioner!=null){
    		positioner.setCenter(x, padHeight - y);
    	}else{
    		LSOLog.w(" set Position error. layer is not inited");
    	}
    }
    
    /**
     * 设置图层的显示位置; 如果没有镜像默认左上角原点坐标系;
     * 做了镜像后 , 则为左下角原点坐标系.
     * @param position
     */
    public void setPosition(LSOLayerPosition position){
		
		float delx=0f;
		float dely=0f;
		
		float padh = padHeight;
		
		if(mirrored==false){
			if(position==LSOLayerPosition.LeftTop){
				delx=getScaleWidth()/2;
				dely=getScaleHeiht()/2;
			}else if(position==LSOLayerPosition.LeftBottom){
				delx=getScaleWidth()/2;
				dely=padh - getScaleHeiht()/2;
			}else if(position==LSOLayerPosition.RightTop){
				delx=getPadWidth()-getScaleWidth()/2;
				dely=getScaleHeiht()/2;
			}else if(position==LSOLayerPosition.RightBottom){
				delx=getPadWidth()-getScaleWidth()/2;
				dely=padh - getScaleHeiht()/2;
			}else{
				delx=getPadWidth()/2f;
				dely=getPadHeight()/2f;
			}
		}else{
			
			if(position==LSOLayerPosition.LeftTop){
				delx=getScaleWidth()/2;
				dely=padh - getScaleHeiht()/2;
			}else if(position==LSOLayerPosition.LeftBottom){
				delx=getScaleWidth()/2;
				dely=getScaleHeiht()/2;
			}else if(position==LSOLayerPosition.RightTop){
				delx=getPadWidth()-getScaleWidth()/2;
				dely=padh - getScaleHeiht()/2;
			}else if(position==LSOLayerPosition.RightBottom){
				delx=getPadWidth()-getScaleWidth()/2;
				dely=getScaleHeiht()/2;
			}else{
				delx=getPadWidth()/2f;
				dely=getPadHeight()/2f;
			}
		}
		setPosition(delx, dely);
	}
    
    /**
     * @param percent
     * zoom 放大和缩小,默认为一比一
     */
    public void setScale(float percent) {
    	// The percentage applies to the pad size, not the layer's own size: with padWidth 720 and
    	// percent 0.5, the scaled width is 360.
    	if(positioner!=null){
    		positioner.setScaledSize(padWidth*percent, padHeight*percent);
    	}
    }
    /**
     * @param xPercent
     * @param yPercent
     * x轴缩放比例, Y周缩放比例,默认1比1,
     */
    public void setScale(float xPercent, float yPercent) {
        if(positioner!=null){
        	positioner.setScaledSize(padWidth*xPercent, padHeight*yPercent);
        }
    }
    
    /**
     * Takes absolute pixel sizes, unlike the setScale() overloads.
     */
    public void setScaledValue(float scaleX, float scaleY) {
        if(positioner!=null){
        	positioner.setScaledSize(scaleX, scaleY);
        }else{
        	LSOLog.w(" set Scaled Value error. layer is not inited");
        }
    }
    public void setRotate(float rotate){
        if(positioner!=null){
        	positioner.setRotation(rotate);
        }
    }
    public void setRotate(float rotate, float x, float y, float z){
        if(positioner!=null){
        	positioner.setRotation(rotate, x, y,z);
        }
    }
    public void setTAG(String tag){
    	this.tag=tag;
    }
    /**
     * Any value other than VISIBLE, INVISIBLE or VISIBLE_ONLY_PREVIEW, including
     * VISIBLE_ONLY_ENCODE, is stored as VISIBLE. Non-empty display time ranges replace this value
     * on the next frame.
     */
    public void setVisibility(int visibility) {
        synchronized (visibilityLock) {
            if (visibility == VISIBLE || visibility == INVISIBLE || visibility == VISIBLE_ONLY_PREVIEW){
                this.visibility = visibility;
            }else{
            	this.visibility = VISIBLE;
            }
        }
    }
    
    public void setVisibleCircle(float width,PointF point){
    	if(renderer!=null){
    		renderer.setVisibleCircle(width, point);
    	}
    }
    public void setVisibleCircleeBorder(float width,float posX,float posY,float radius,float edge){
    	if(renderer!=null){
    		renderer.setVisibleCircleBorder(width,posX,posY,radius,edge);
    	}
    }
    
    
    
    public void setVisibleRect(float left,float bottom,float width,float height){
    	if(renderer!=null){
    		renderer.setVisibleRect(left,bottom,width,height);
    	}
    }
    
    public void setVisibleRectBorder(float left,float bottom,float width,float height,float percent){
    	if(renderer!=null){
    		renderer.setVisibleRectBorder(left,bottom,width,height,percent);
    	}
    }
    /**
     * Both nodes are sized to the pad, not to filterWidth and filterHeight. Nothing is added while
     * the filter list is null.
     */
    private void addBlurFilter(LanSongBlurFilter blurFilter) {
        if (this.filters != null && blurFilter != null) {
            FilterNode horizontalFilter = new FilterNode(this.padWidth, this.padHeight, this.padWidth, this.padHeight, 102);
            horizontalFilter.setBlurSize(blurFilter.getBlurWidth());
            FilterNode verticalFilter = new FilterNode(this.padWidth, this.padHeight, this.padWidth, this.padHeight, 102);
            verticalFilter.setBlurSize(blurFilter.getBlurHeight());
            this.filters.add(horizontalFilter); 
            this.filters.add(verticalFilter);
        }
    }
    
    /**
     * Releases the old nodes before building new ones. A null filter sets the list to null, so
     * filterTexture() passes the input through. The method always returns true.
     */
    protected boolean setFilter(LanSongFilter filter){
    	if(this.filters!=null && this.filters.size() > 0){
    		Iterator iter = filters.iterator();
            while(iter.hasNext()){
         	   FilterNode node = (FilterNode) iter.next();
              node.release();
             }
            this.filters.clear();
    	}

		if(filter!=null){
			if(this.filters==null){
				this.filters= new ArrayList();
			}
			if (filter instanceof LanSongBlurFilter) {
                this.addBlurFilter((LanSongBlurFilter) filter);
            } else {
     	        FilterNode node = new FilterNode(this.filterWidth, this.filterHeight, this.padWidth, this.padHeight, 102);
                node.setFilter(filter);
                this.filters.add(node);
            }
    	}else{
    		this.filters=null;	
    	}
    	return true;
    }
    
    /**
     * A null or empty list has the same effect as setFilter(null); every blur entry expands into
     * two nodes.
     */
    protected final  boolean setFilters(List filters) { 
    	if(this.filters!=null && this.filters.size() > 0){
    		Iterator iter = this.filters.iterator();
            while(iter.hasNext()){
         	   FilterNode node = (FilterNode) iter.next();
              node.release();
             }
            this.filters.clear();
    	}
		if(filters!=null && filters.size() > 0){
			if(this.filters==null){
				this.filters = new ArrayList();
			}
			for(int i=0;i<filters.size();i++) {
			   LanSongFilter filter = (LanSongFilter) filters.get(i);
			   
			   if (filter instanceof LanSongBlurFilter) {
	                this.addBlurFilter((LanSongBlurFilter) filter);
	            } else {
			       FilterNode node = new FilterNode(this.filterWidth, this.filterHeight, this.padWidth, this.padHeight, 102);
			       node.setFilter(filter);
                this.filters.add(node);
			   }
			}
    	}else{
    		this.filters=null;	
    	}
    	return true;
    }
    
    /**
     * Clears and nulls the animation and time-range lists and releases the renderer and every
     * filter node.
     */
    protected void release() {
        if (this.animations != null) {
            this.animations.clear();
            this.animations = null;
        }
        if (this.displayTimeRanges != null) {
            this.displayTimeRanges.clear();
            this.displayTimeRanges = null;
        }
        if (this.renderer != null) {
           this.renderer.release();
           this.renderer = null;
        }
        if (this.filters != null && this.filters.size() > 0) {
            Iterator iter = this.filters.iterator();
            while (iter.hasNext()) {
                FilterNode node = (FilterNode) iter.next();
                node.release();
            }
            this.filters.clear();
        }
        this.filters = null;
    }
    
    protected final void setIndexInDrawPad(int index) {
        synchronized (this) {
            indexInDrawPad = index;
        }
    }
    
    /**
     * Once set, this flag makes all isVisibleFor* checks return false.
     */
    protected void markDisabled() {
        synchronized (this) {
            disabled = true;
        }
    }
}
