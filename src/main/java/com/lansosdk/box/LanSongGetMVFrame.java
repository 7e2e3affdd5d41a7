/*
 * Reads frames from a pair of video files, one for color and one for alpha, through two native
 * decoder handles and returns each frame as an ARGB_8888 Bitmap. The first getMVFrame call runs
 * prepare(). prepare() checks both files, opens the decoders and sizes a shared int buffer from
 * the color file's dimensions. Each later call decodes into that buffer and copies it into a new
 * Bitmap. release() frees both handles, and finalize() calls it too.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

import java.nio.IntBuffer;

public class LanSongGetMVFrame{
    /**
     * Native handle values; zero means no decoder is open, which release() relies on.
     */
    private long      colorDecoder; 
    private long      alphaDecoder; 
    private int       frameWidth;
    private int       frameHeight;   
    
    private IntBuffer pixelBuffer;
    
    
    private String colorPath;
    private String alphaPath;
    public  BoxMediaInfo mediaInfo;
    
    private boolean   prepared;
    /**
     * Updated on every decode, including the call that reaches the end and returns null.
     */
    private long      currentFramePts          = 0;
    private boolean   ended                    = false;
    
    public LanSongGetMVFrame(String color,String alpha){
        colorPath=color;
        alphaPath=alpha;
    }
    @Override
    protected void finalize()throws Throwable {
        super.finalize();
        release();
    }

    /**
     * 获取最近一次取到的帧的pts时间
     */
    public long getCurrentFramePts(){
        return currentFramePts;
    }
    
    /**
     * 获取下一帧
     * @return Bitmap or null
     */
    public Bitmap getMVFrame() {
        // Passes -1 as the time to the timed overload below.
        return getMVFrame(-1);
    }

    /**
     * 获取指定时间点的一帧画面
     * @param timeUS 时间点
     * @return Bitmap or null
     */
    public Bitmap getMVFrame(long timeUS) {
        // If preparation fails, it is tried again on every call and the result stays null.
        if(prepared==false){
            prepare();
        }
        Bitmap frame = null;
        if(prepared){
            // The decoder writes into the buffer's backing array directly, so the buffer must be
            // heap-allocated as prepare() does.
            currentFramePts= BoxDecoder.decoderGetFrame(colorDecoder,alphaDecoder,timeUS, this.pixelBuffer.array(), false);
            // no end
            if (!BoxDecoder.decoderIsEnd(colorDecoder)) {
                frame = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
                // copyPixelsFromBuffer reads from the buffer's current position, so it is reset to
                // 0 first.
                pixelBuffer.rewind();
                frame.copyPixelsFromBuffer(pixelBuffer);
                ended = false;
            }else{
              ended = true; 
            }
        } 
        return frame;
    }


    /**
     * 是否已读到结尾
     * @return boolean
     */
    public boolean isEnd() {
        return ended;
    }
    
    public boolean prepare(){
        BoxMediaInfo colorInfo=new BoxMediaInfo(colorPath);
        BoxMediaInfo alphaInfo=new BoxMediaInfo(alphaPath);
        
        // Both files must parse and contain a video track; otherwise no decoder is opened.
        if(colorInfo.prepare() && colorInfo.isHaveVideo() && alphaInfo.prepare() && alphaInfo.isHaveVideo()){
             colorDecoder=BoxDecoder.decoderInit(colorPath);
             alphaDecoder=BoxDecoder.decoderInit(alphaPath);//直接初始化.
        
            frameWidth=colorInfo.vWidth;
            // Width and height are both taken from the color file. The buffer holds one int per
            // pixel, so 720x1280 gives 921,600 ints.
            frameHeight=colorInfo.vHeight;
            pixelBuffer=  IntBuffer.allocate(frameWidth * frameHeight);
            prepared=true;
            
            return true; 
        }else{
            prepared=false;
            return false;
        }
    }
    
    public void release(){
        // Zeroing each handle makes a second release, such as the one from finalize(), skip it.
        if(colorDecoder!=0){
        	BoxDecoder.decoderRelease(colorDecoder);
            colorDecoder=0;
        }
        if(alphaDecoder!=0){
        	BoxDecoder.decoderRelease(alphaDecoder);
            alphaDecoder=0;
        }
    }
}
