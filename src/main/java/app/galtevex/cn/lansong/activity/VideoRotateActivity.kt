/*
 * Previews one video, lets the user rotate the preview in 90-degree steps, and saves a copy with
 * that angle written into its metadata. The video path comes from the launching intent, and
 * MediaInfo probing sets isPrepare, which gates playback, rotation and saving. play() needs the
 * TextureView's surface to exist before it can attach a MediaPlayer. A SeekBar shows playback as a
 * 0–100 percentage, refreshed by a Handler loop that runs only while isPaused is false. updateUI
 * is the only place that changes isPaused, the button icon and that loop together.
 */
package app.galtevex.cn.lansong.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.SurfaceTexture
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.SeekBar
import app.galtevex.cn.R
import app.galtevex.cn.constant.IntentKey
import app.galtevex.cn.lansong.base.BaseLansongActivity
import app.galtevex.cn.util.FileUtil
import com.lansosdk.videoeditor.MediaInfo
import com.lansosdk.videoeditor.TextureRenderView
import com.lansosdk.videoeditor.VideoEditor
import kotlinx.android.synthetic.main.activity_video_rotate.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File

class VideoRotateActivity:BaseLansongActivity() {


    private val TAG: String = "VideoRotateActivity"
    private var mediaPlayer:MediaPlayer? = null;


    /**
     * Set from the intent in initAllViews and used as play()'s default path and as the source when
     * saving.
     */
    private  var mMediaPath: String = ""
    private var mMediaInfo: MediaInfo? = null;
    private var screenWidth: Int= 0;
    /**
     * Null until onSurfaceTextureAvailable wraps the TextureView's texture; play() hands it to the
     * player through setSurface.
     */
    internal var surfaceShow: Surface? = null
    /**
     * Stays false when MediaInfo.prepare() fails; play(), both rotate buttons and save then return
     * at once.
     */
    private var isPrepare: Boolean = false
    /**
     * Preview rotation in degrees, always one of 0, 90, 180, 270 or 360 after a button press; 0
     * and 360 look the same. It is passed unchanged to the metadata edit.
     */
    var angle: Int = 0

    /**
     * Starts true, so the progress loop does not reschedule itself before playback begins.
     */
    private var isPaused= true;
    var dstPath :String = "";


    override fun setLayoutResourceId(): Int {
        return R.layout.activity_video_rotate
    }

    override fun needLoadingView(): Boolean {
        return false
    }

    override fun initAllViews() {
        setTopTitle("视频旋转",rightText = "保存")

        mMediaPath= intent.getStringExtra(IntentKey.VIDEO_PATH)

        mMediaInfo = MediaInfo(mMediaPath);
        var prepared  = mMediaInfo?.prepare()?:throw NullPointerException("")
        // On a failed probe the dialog is shown and the surface listener is never installed, so no
        // playback can start.
        if(!prepared){
            showHintDialog();
            isPrepare = false
            return
        }else{
            isPrepare = true
        }
        screenWidth = resources.displayMetrics.widthPixels // 屏幕宽度

        mVideoPlaySurface.setSurfaceTextureListener(object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {

                surfaceShow = Surface(surface)
                // Runs 500 ms later and checks isDestroyed, since the activity may be gone by
                // then; isPlay=false loads the video showing its first frame, paused.
                Handler().postDelayed({ if (!isDestroyed) play(isPlay = false)}, 500)
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {

            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                surfaceShow?.release()
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

            }
        })
    }

    override fun initViewsListener() {
        mVideoPauseIv.setOnClickListener(this)
        mChooseLeftBtn.setOnClickListener (this)
        mChooseRightBtn.setOnClickListener (this)

        mSeekBar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}

            // Pausing and calling updateUI(true) stops the progress loop, so it does not move the
            // thumb while the user drags.
            override fun onStartTrackingTouch(seekBar: SeekBar) {

                if(mediaPlayer != null){
                    mediaPlayer?.pause()
                }
                updateUI(true);
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if(mediaPlayer != null ){
                    var seek = seekBar.progress;
                        // Percentage times duration gives milliseconds: progress 50 with vDuration
                        // 8.0 gives 0.5 × 8.0 × 1000 = 4000 ms.
                        var   time =  (seek/100.0f * (mMediaInfo?.vDuration?:throw NullPointerException("")) *1000).toLong()
                        mediaPlayer?.seekTo(time.toInt());
                        mediaPlayer?.start();
                        updateUI(false)
                }
            }

        })

    }

    /**
     * 提示不支持当前视频格式
     */
    private fun showHintDialog() {

        AlertDialog.Builder(this).setTitle("提示").setMessage("抱歉,暂时不支持当前视频格式")
            .setPositiveButton("确定", DialogInterface.OnClickListener { _, _ -> }).show()
    }

    /**
     * 播放指定路径的视频. 如果isPlay 是false,只显示第一帧并否暂停. 为true时,自动播放.
     *
     */
    fun play(path: String = mMediaPath, isPlay: Boolean = true) {
        if(!isPrepare){
            return
        }
        // Any earlier player is stopped and released first, so only one player is attached to the
        // surface.
        if (mediaPlayer != null) {
            mediaPlayer?.stop();
            mediaPlayer?.release();
            mediaPlayer = null;
        }
        mediaPlayer = MediaPlayer()
        mediaPlayer?.reset()
        mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
        // At the end the player rewinds to 0, the bar resets and the paused icon shows; the loop
        // stops.
        mediaPlayer?.setOnCompletionListener(object: MediaPlayer.OnCompletionListener{
            override fun onCompletion(mp: MediaPlayer?) {
                mediaPlayer?.seekTo(0);
                mSeekBar.progress = 0
                updateUI(true)
            }
        })
        try {
            mediaPlayer?.setDataSource(path)
            mediaPlayer?.setSurface(surfaceShow)
            mediaPlayer?.prepare()

            // The frame size is read after prepare() and handed to the render view, then a layout
            // pass is requested.
            mVideoPlaySurface.setDispalyRatio(0)
            val vw =   mediaPlayer?.videoWidth ?: 0
            val vh = mediaPlayer?.videoHeight ?: 0

            mVideoPlaySurface.setVideoSize(vw, vh)
            mVideoPlaySurface.requestLayout();

            // Starting before the optional pause is what displays the first frame when isPlay is
            // false.
            mediaPlayer?.start()
            if(isPlay) {
                updateUI(false)
            }else{
                mediaPlayer?.pause()
                updateUI(true)
            }

        } catch (e: Exception) {
            e.printStackTrace()
            // Any error in data source, surface or prepare ends up in this message dialog.
            showHintDialog(this@VideoRotateActivity,"系统的MediaPlayer无法播放此视频, 请联系我们.")
        }

    }

    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id){
            R.id.mVideoPauseIv->{ //播放/暂停
                // With no player yet, for example before the delayed first play, a tap creates one
                // and starts playback.
                if(mediaPlayer == null){
                    play()
                }else{
                    if(mediaPlayer?.isPlaying?:throw NullPointerException("")) {
                        mediaPlayer?.pause()
                        updateUI(true)
                    }else{
                        mediaPlayer?.start()
                        updateUI(false)
                    }
                }
            }
            R.id.mChooseLeftBtn -> { //向左旋转
                if(!isPrepare){
                    return
                }
                // Going left from 0 wraps to 360 before subtracting, so 0 becomes 270; from 90 it
                // gives 0.
                if(angle <= 0){
                    angle = 360
                }

                angle -= 90

                // Only the view is rotated; the file itself is unchanged until save.
                mVideoPlaySurface.rotation = angle.toFloat() ;

            }

            R.id.mChooseRightBtn -> { //向右旋转
                if(!isPrepare){
                    return
                }
                // Going right from 360 wraps to 0 first, so the result is 90 again.
                if(angle >= 360){
                    angle = 0
                }
                angle += 90
                mVideoPlaySurface.rotation = angle.toFloat() ;

            }
            R.id.mBaseRightTitleTv ->{ //保存
                if(!isPrepare){
                    return
                }
                showQQWaitDialog();

                var videoEditor = VideoEditor();

                // The metadata edit runs on a coroutine so it does not block the UI; the copy,
                // broadcast and dialog are posted back with runOnUiThread.
                GlobalScope.launch {
                    dstPath =  videoEditor.executeSetVideoMetaAngle(mMediaPath,angle)

                    runOnUiThread(kotlinx.coroutines.Runnable {
                        // The result is copied to DCIM, and a media-scanner broadcast is sent for
                        // the copy so that gallery apps can find it.
                        val dcimPath  =  FileUtil.copyFileToDCIM(dstPath)

                        sendBroadcast(
                            Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(File(dcimPath))
                            )
                        )
                        dismissQQDialog("保存成功")
                    })
                }
            }
        }

    }

    private fun updateUI(isPause: Boolean) {
        if(isPause) {
            mVideoPauseIv.setImageResource(R.drawable.lansong_video_pause)
            loopHandle.removeCallbacks(loopRunnable) ;

        }else{
            mVideoPauseIv.setImageResource(R.drawable.lansong_video_play)
            loopHandle.post(loopRunnable);
        }
        isPaused = isPause ;
    }

    private val loopHandle = Handler();

    /**
     * Progress is position divided by duration, times 100: 3000 ms of 12000 ms gives 25. The
     * runnable reposts itself every 100 ms while isPaused is false.
     */
    private val loopRunnable = object : Runnable {
        override fun run() {
            if( mediaPlayer != null && mSeekBar != null){
                val currentPosition = mediaPlayer?.currentPosition?.toLong()
                val totalDuration = mediaPlayer?.duration?.toFloat()
                val progress = if (totalDuration != null) currentPosition?.div(totalDuration) else null

                mSeekBar.progress = (progress?.times(100))?.toInt() ?: 0

            }
            if(loopHandle != null && !isPaused){
                loopHandle.postDelayed(this, 100)
            }
        }
    }

    override fun onPause(){
        super.onPause();
        // updateUI(true) stops the progress loop before the player is paused.
        updateUI(true);

        if(mediaPlayer != null){
            if(mediaPlayer?.isPlaying?:throw NullPointerException("")){
                mediaPlayer?.pause()
            }
        }
    }

    override fun onDestroy() {
        // The player is stopped and released before super.onDestroy().
        if(mediaPlayer != null){
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
        }
        super.onDestroy()
    }
}
