/*
 * Previews a video at an adjustable playback speed, lets the user mute its original sound or mix
 * in a voice file or chosen music, and exports a speed-changed copy. Start-up checks the media
 * info and, half a second later, builds a VPlayer. Once the player is prepared, the draw pad is
 * sized and started, and a main video layer is added whose texture becomes the player's output
 * surface. Any audio change releases the player, runs an AudioPadExecute over the source video,
 * stores the result in dstPath and plays that file instead. Export applies the shared speed to
 * dstPath, or to the source when no audio edit has run.
 */
package app.galtevex.cn.lansong.activity

import android.content.Intent
import android.os.Handler
import android.util.Log
import android.view.Surface
import android.view.View

import app.galtevex.cn.R
import app.galtevex.cn.constant.IntentKey
import app.galtevex.cn.lansong.base.BaseLansongActivity
import app.galtevex.cn.lansong.dialog.LSOProgressDialog
import app.galtevex.cn.lansong.dialog.SpeedBottomDialog
import app.galtevex.cn.lansong.entity.LansongLocalMusicEntity
import app.galtevex.cn.util.LaunchUtil

import com.blankj.utilcode.util.StringUtils
import com.lansosdk.box.AudioPad
import com.lansosdk.box.DrawPadUpdateMode
import com.lansosdk.box.VideoLayer
import com.lansosdk.box.onAudioPadProgressListener
import com.lansosdk.videoeditor.AudioPadExecute
import com.lansosdk.videoeditor.MediaInfo
import com.lansosdk.videoeditor.VideoEditor
import com.lansosdk.videoplayer.VPlayer
import com.lansosdk.videoplayer.VideoPlayer
import com.xw.repo.BubbleSeekBar

import kotlinx.android.synthetic.main.activity_lansong_speed.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class VideoSpeedActivity : BaseLansongActivity(), BubbleSeekBar.OnProgressChangedListener,
    SpeedBottomDialog.SpeedItemSelection {

    private val TAG = "VideoSpeedActivity"

    private var mVideoPath: String = ""
    private var voiceFilePath: String = ""

    private var mPlayer: VPlayer? = null

    private var videoLayer: VideoLayer? = null

    private var audioExecute: AudioPadExecute? = null

    private var progressDialog: LSOProgressDialog? = null

    private var isDestroying: Boolean = false

    /**
     * Output of the last completed audio pad run; it stays empty until one finishes.
     */
    var dstPath = ""

    private var isMute: Boolean = false

    private var mInfo: MediaInfo? = null

    /**
     * Shared by the seek bar, every newly built player and the export, so the chosen speed
     * survives player rebuilds.
     */
    var speed = 1f

    override fun setLayoutResourceId(): Int {
        return R.layout.activity_lansong_speed
    }

    override fun initAllViews() {
        setTopTitle("视频变速")
        // The !! throws if the launching intent carries no video path.
        mVideoPath = intent.getStringExtra(IntentKey.VIDEO_PATH)!!
        mInfo = MediaInfo(mVideoPath)
        // Playback is scheduled only when the media info prepares; otherwise mPlayer stays null
        // and onClick ignores every click.
        if(mInfo!!.prepare()){
            Handler().postDelayed({
                // The isDestroyed check keeps the delayed task from starting a player after the
                // screen has closed.
                if (!isDestroyed) startPlayVideo(mVideoPath)
            }, 500)
        }
    }

    override fun initViewsListener() {
        mSpeedBubbleSeekBar.setOnProgressChangedListener(this)
        mSpeedCloseOrOpenBtn.setOnClickListener(this)
        mSpeedAddMusicBtn.setOnClickListener(this)
        mSpeedStartPlayBtn.setOnClickListener(this)
    }

    override fun needLoadingView(): Boolean {
        return false;
    }

    /**
     * 启动播放视频
     */
    private fun startPlayVideo(videoPath: String ="") {
        mPlayer = VPlayer(applicationContext)
        mPlayer?.setVideoPath(videoPath)
        mPlayer?.setOnPreparedListener(object : VideoPlayer.OnPlayerPreparedListener {
            override fun onPrepared(player: VideoPlayer) {
                initDrawPad()
            }
        })
        mPlayer?.setOnSeekCompleteListener(object : VideoPlayer.OnPlayerSeekCompleteListener {
            override fun onSeekComplete(player: VideoPlayer) {
                Log.i(TAG, "onseekcompleted---------------")
            }
        })

        // The speed is set before prepareAsync, so a player rebuilt after an audio edit starts at
        // the current speed instead of 1.
        mPlayer?.setSpeedEnable()
        mPlayer?.setSpeed(speed)

        mPlayer?.setOnCompletionListener(object : VideoPlayer.OnPlayerCompletionListener {
            override fun onCompletion(player: VideoPlayer) {
                if (mPlayerView != null && mPlayerView.isRunning()) {
                    mPlayerView?.stopDrawPad()
                }
            }
        })
        mPlayer?.prepareAsync();
    }

    /**
     * 初始化画板,并开始画板
     */
    private fun initDrawPad() {
        val pInfo = MediaInfo(mVideoPath)
        if (pInfo.prepare()) {
            // The pad is always 480 by 480, whatever the video's size.
            mPlayerView?.setUpdateMode(DrawPadUpdateMode.ALL_VIDEO_READY, 25)
            mPlayerView?.setDrawPadSize(480, 480) { _, _ ->
                if (mPlayerView?.startDrawPad()!!) {
                    // The layer is added only inside the size callback, and only if startDrawPad
                    // reports success.
                    addVideoLayer()
                }
            }
        }
    }

    private fun addVideoLayer() {
        val videoWidth = mPlayer?.getVideoWidth();
        val videoHeight = mPlayer?.getVideoHeight();
        // If either dimension is null, no layer is created, so the player gets no surface and is
        // never started.
        videoLayer = if (videoWidth != null && videoHeight != null) mPlayerView?.addMainVideoLayer(
            videoWidth,
            videoHeight,
            null
        ) else null
        if (videoLayer != null) {
            // The player decodes into the layer's texture, which is how frames reach the pad.
            mPlayer?.setSurface(Surface(videoLayer?.videoTexture));
            mPlayer?.start()
            mPlayer?.setLooping(true)
        }
    }

    override fun onClick(v: View) {
        if(mPlayer==null){
            return
        }
        when (v.id) {
            R.id.mBaseRightTitleTv->{
                val editor = VideoEditor()
                setLansongProgress(editor)
                // Without an audio edit there is no processed file yet, so the source video is used
                val sourcePath = if (dstPath.isEmpty()) mVideoPath else dstPath
                // The speed change runs off the main thread, and only the launch of the preview
                // screen returns to the UI thread.
                GlobalScope.launch {
                    val path = editor.executeAdjustVideoSpeed(sourcePath,speed)
                    runOnUiThread{
                        LaunchUtil.startVideoPreviewActivity(this@VideoSpeedActivity,path)
                    }
                }
            }
            R.id.mSpeedAddMusicBtn -> {
                // The dialog is created once and reused, so its listener and state carry across
                // openings.
                if(dialog==null) {
                    dialog = SpeedBottomDialog()
                    dialog?.setItemSelectionListener(this)
                }
                // Type 0 is passed while no voice file has been recorded, and type 1 once one
                // exists.
                if (StringUtils.isEmpty(voiceFilePath)) {
                    dialog?.setItemType(0,voiceFilePath,musicInfo)
                } else {
                    dialog?.setItemType(1,voiceFilePath,musicInfo)
                }
                dialog?.show(supportFragmentManager,"speed")
            }
            R.id.mSpeedCloseOrOpenBtn -> {
                // The button text itself holds the mute state, and both branches rebuild the audio
                // through startAudioLayer.
                if (mSpeedCloseOrOpenBtn.text == "关闭原声") {
                    mSpeedCloseOrOpenBtn.text = "打开原声"
                    isMute = true
                    startAudioLayer()
                } else {
                    mSpeedCloseOrOpenBtn.text = "关闭原声"
                    isMute = false
                    startAudioLayer()
                }
            }
            R.id.mSpeedStartPlayBtn -> {
                if (mPlayer?.isPlaying() == true) {
                    mPlayer?.pause()
                    mSpeedStartPlayBtn.text = "播放"
                } else {
                    mPlayer?.start()
                    mSpeedStartPlayBtn.text = "暂停"
                }
            }
        }
    }

    override fun onProgressChanged(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean) {
        // Speed is stored for every change, but the live player is updated only for user drags.
        speed = progressFloat;
        if(fromUser){
            if(mPlayer!=null) {
                mPlayer?.setSpeedEnable()
                mPlayer?.setSpeed(progressFloat)
            }
        }
    }

    override fun getProgressOnActionUp(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float) {

    }

    override fun getProgressOnFinally(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean) {

    }

    /**
     * The pad reruns only when there is a voice file or music; clearing both leaves the previous
     * dstPath in place.
     */
    override fun complete(voiceFileName: String, musicInfo: LansongLocalMusicEntity?) {
        this.voiceFilePath = voiceFileName
        this.musicInfo = musicInfo
        if(!StringUtils.isEmpty(voiceFilePath)||musicInfo!=null){
            startAudioLayer()
        }
    }

    private fun showProgress(percent: Float){
        if (progressDialog == null) {
            progressDialog = LSOProgressDialog()
            progressDialog?.show(this)
        }

        // For example, a fraction of 0.456 becomes 46; 0.996 rounds to 100 and is not sent to the
        // dialog.
        val value = Math.round(percent * 100)
        if (value < 100)
            progressDialog?.setProgress(value)
    }

    private fun hideProgressDialog(){
        if(progressDialog!=null){
            progressDialog?.release()
            progressDialog=null
        }
    }

    private var dialog: SpeedBottomDialog?=null

    private var musicInfo:LansongLocalMusicEntity?=null

    private fun startAudioLayer() {
        // Playback, playing or paused, is released before the pad runs, and the new player started
        // on completion takes over.
        if (mPlayer?.isPlaying() == true) {
            mPlayer?.stop()
        }
        mPlayer?.release()
        // While mPlayer is null, onClick returns early, so clicks are ignored until the pad
        // finishes and a new player exists.
        mPlayer = null

        // The pad always reads the original video, so each run applies mute, voice and music
        // afresh rather than on top of an earlier dstPath.
        audioExecute = AudioPadExecute(application,mVideoPath);

        audioExecute?.getMainSource()?.setMute(isMute)

        audioExecute?.setOnAudioPadProgressListener(object :onAudioPadProgressListener{
            override fun onProgress(pad: AudioPad?, timeUs: Long) {
                var curr  = timeUs / 1000000f;
                // Elapsed microseconds are turned into seconds and divided by the source's
                // aDuration; for example, 5,000,000 µs against an aDuration of 10 gives 0.5.
                var percent = curr/ (mInfo!!.aDuration);
                showProgress(percent)
            }
        })
        audioExecute?.setOnAudioPadCompletedListener(object : AudioPadExecute.onAudioPadExecuteCompletedListener{
            override fun onCompleted(destPath: String?) {
                audioExecute?.stop()
                audioExecute?.release()
                audioExecute = null;

                // The !! throws if the pad reports a null output path.
                dstPath = destPath!!

                hideProgressDialog()
                // The rebuilt player prepares and then runs initDrawPad again, adding a new main
                // layer for the edited file.
                startPlayVideo(dstPath)
            }
        })

        if(!StringUtils.isEmpty(voiceFilePath)) {
            // The voice file and the music can both be added, so both may be mixed into the same
            // output.
            audioExecute?.addAudioLayer(voiceFilePath, false);
        }

        if(musicInfo!=null){
            if(!StringUtils.isEmpty(musicInfo?.url)) {
                audioExecute?.addAudioLayer(musicInfo?.url, false)
            }
        }

        audioExecute?.start()
    }

    override fun onResume() {
        super.onResume()
        // Resuming always restarts playback and shows the pause label, even if the user had paused
        // before leaving.
        if (mPlayer != null) {
            mPlayer?.start()
            mSpeedStartPlayBtn.text = "暂停"
        }
    }

    override fun onPause() {
        super.onPause()
        if (mPlayer?.isPlaying() == true) {
            mPlayer?.pause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        isDestroying = true
        // The pad is stopped first, so that the player's texture is no longer being drawn when the
        // player is released below.
        if (mPlayerView != null) {
            mPlayerView?.stopDrawPad()
        }
        // A pad still running is dropped, so its completion builds no player for a closed screen.
        audioExecute?.stop()
        audioExecute?.release()
        audioExecute = null
        hideProgressDialog()

        if (mPlayer != null) {
            mPlayer?.stop()
            mPlayer?.release()
            mPlayer = null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results go to the bottom dialog first; it exists only after the music button has been
        // tapped at least once.
        dialog?.onActivityResult(requestCode,resultCode,data)
        super.onActivityResult(requestCode, resultCode, data)
    }
}
