/*
 * Plays the video whose path comes from the intent on a DrawPad view, and lets the user mute its
 * original sound and add a voice file or local music. After a 500 ms delay, startPlayVideo builds
 * a VPlayer; once it is prepared, initDrawPad sizes and starts the pad, and addVideoLayer sends
 * the player's frames into a layer texture. A choice from the bottom dialog or the mute toggle
 * runs startAudioLayer. It drops the player, mixes the audio while showing a progress dialog,
 * stores the output in dstPath and replays from it.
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
import com.lansosdk.videoeditor.AudioPadExecute
import com.lansosdk.videoeditor.MediaInfo
import com.lansosdk.videoplayer.VPlayer

import kotlinx.android.synthetic.main.activity_video_change_voice.*

class VideoChangeVoiceActivity : BaseLansongActivity(), SpeedBottomDialog.SpeedItemSelection {

    private val TAG = "VideoSpeedActivity"

    // Every mix starts from this source path, never from an earlier mix output.
    private var mVideoPath = ""
    // Empty means no voice has been chosen; this also selects dialog item type 0 or 1.
    private var voiceFilePath = ""
    // Output of the last finished mix; stays empty until one completes.
    private var dstPath = ""
    private var mPlayer: VPlayer? = null
    private var videoLayer: VideoLayer? = null
    // False when the source could not be probed; startPlayVideo and onClick then do nothing.
    private var isPrepare: Boolean = false
    private var audioExecute: AudioPadExecute? = null
    private var dialog: SpeedBottomDialog? = null
    // Applied to the original track on the next mix only.
    private var isMute = false
    private var musicInfo: LansongLocalMusicEntity? = null
    private var progressDialog: LSOProgressDialog? = null
    // Its aDuration scales mix progress in startAudioLayer.
    private var mInfo: MediaInfo? = null

    override fun needLoadingView(): Boolean {
        return false
    }

    override fun setLayoutResourceId(): Int {
        return R.layout.activity_video_change_voice
    }

    override fun initAllViews() {
        setTopTitle("视频换声音", 0, "预览", 0, 0, 0, 0, View.VISIBLE, View.VISIBLE)
        mVideoPath = intent.getStringExtra(IntentKey.VIDEO_PATH)
        mInfo = MediaInfo(mVideoPath)
        // If the probe fails, a hint is shown and no player is ever built.
        if (mInfo!!.prepare()) {
            isPrepare = true
            // The isDestroyed check stops a player from starting after the screen has closed
            // during the delay.
            Handler().postDelayed({
                if (!isDestroyed) startPlayVideo(mVideoPath)
            }, 500)
        } else {
            showHintDialog(this, "抱歉,暂时不支持当前视频格式")
            isPrepare = false
        }
    }

    override fun initViewsListener() {
        mSpeedAddMusicBtn.setOnClickListener(this)
        mSpeedCloseOrOpenBtn.setOnClickListener(this)
        mVideoPauseIv.setOnClickListener(this)
    }

    private fun startPlayVideo(videoPath: String = "") {
        if (StringUtils.isEmpty(videoPath) || !isPrepare) return
        mPlayer = VPlayer(applicationContext)
        mPlayer?.setVideoPath(videoPath)
        // initDrawPad must wait for this callback because the layer needs the player's video size;
        // each new player after a mix repeats this path.
        mPlayer?.setOnPreparedListener {
            initDrawPad()
        }
        mPlayer?.setOnSeekCompleteListener { Log.i(TAG, "onseekcompleted---------------") }
        mPlayer?.setOnCompletionListener { updateUI(true) }
        mPlayer?.prepareAsync()
    }

    /**
     * 初始化DrawPad, 需要播放的视频, 必须等{@link #mPlayer}准备完成时候, 才能知道分辨率等信息, 才能添加播放层.
     */
    private fun initDrawPad() {
        val videoInfo = MediaInfo(mVideoPath)
        if (videoInfo.prepare()) {
            mPlayerView?.setUpdateMode(DrawPadUpdateMode.ALL_VIDEO_READY, 25)
            // The pad is always 480x480 whatever the source size, and the layer is added only if
            // startDrawPad succeeds.
            mPlayerView?.setDrawPadSize(480, 480) { _, _ ->
                if (mPlayerView?.startDrawPad()!!) {
                    addVideoLayer()
                }
            }
        }
    }

    /**
     * 这里只添加1个视频层.
     */
    private fun addVideoLayer() {
        val width = mPlayer?.videoWidth
        val height = mPlayer?.videoHeight
        // If either dimension is unknown, no layer is made and the player is never started.
        videoLayer = if (width != null && height != null) {
            mPlayerView?.addMainVideoLayer(width, height, null)
        } else {
            null
        }
        if (videoLayer != null) {
            // The player decodes into the layer's texture, so the surface is set before start.
            mPlayer?.setSurface(Surface(videoLayer?.videoTexture))
            mPlayer?.start()
            updateUI(false)
        }
    }

    private fun updateUI(pause: Boolean) {
        if (pause) {
            mVideoPauseIv.setImageResource(R.drawable.lansong_video_pause)
        } else {
            mVideoPauseIv.setImageResource(R.drawable.lansong_video_play)
        }
    }

    override fun onClick(v: View) {
        // While a mix runs, mPlayer is null, so every click, including preview, is ignored.
        if (mPlayer == null || !isPrepare) return
        when (v.id) {
            R.id.mVideoPauseIv -> {
                if (mPlayer?.isPlaying() == true) {
                    mPlayer?.pause()
                    updateUI(true)
                } else {
                    mPlayer?.start()
                    updateUI(false)
                }
            }

            R.id.mBaseRightTitleTv -> {
                // Before any mix has finished, the original video is previewed.
                if (StringUtils.isEmpty(dstPath)) dstPath = mVideoPath
                LaunchUtil.startVideoPreviewActivity(this, dstPath)
            }

            R.id.mSpeedAddMusicBtn -> {
                if (dialog == null) {
                    dialog = SpeedBottomDialog()
                    dialog?.setItemSelectionListener(this)
                }
                // The current voice path and music are passed back so the dialog can show the
                // earlier choice.
                if (StringUtils.isEmpty(voiceFilePath)) {
                    dialog?.setItemType(0, voiceFilePath, musicInfo)
                } else {
                    dialog?.setItemType(1, voiceFilePath, musicInfo)
                }
                dialog?.show(supportFragmentManager, "speed")
            }

            R.id.mSpeedCloseOrOpenBtn -> {
                // The label text is the toggle state, so it must match these exact strings. Each
                // toggle remixes with the current voice and music.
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
        }
    }

    override fun complete(voiceFileName: String, musicInfo: LansongLocalMusicEntity?) {
        voiceFilePath = voiceFileName
        this.musicInfo = musicInfo
        // If both are cleared, nothing is remixed and the old dstPath stays in use.
        if (!StringUtils.isEmpty(voiceFilePath) || musicInfo != null) {
            startAudioLayer()
        }
    }

    private fun startAudioLayer() {
        // The player, playing or paused, is torn down before mixing. startPlayVideo builds a fresh
        // VPlayer once the mix completes.
        if (mPlayer != null && mPlayer?.isPlaying() == true) {
            mPlayer?.stop()
        }
        mPlayer?.release()
        mPlayer = null
        audioExecute = AudioPadExecute(application, mVideoPath)
        audioExecute?.mainSource?.setMute(isMute)
        audioExecute?.setOnAudioPadProgressListener { pad: AudioPad?, currentTimeUs: Long ->
            val progress = currentTimeUs / 1000000f / mInfo!!.aDuration
            showProgress(progress)
        }
        audioExecute?.setOnAudioPadCompletedListener { dstPath: String ->
            audioExecute?.stop()
            audioExecute?.release()
            audioExecute = null
            this.dstPath = dstPath
            hideProgressDialog()
            startPlayVideo(this.dstPath)
        }
        if (!StringUtils.isEmpty(voiceFilePath)) {
            // A voice and music can both be layered onto the same mix.
            audioExecute?.addAudioLayer(voiceFilePath, false)
        }
        if (musicInfo != null && !StringUtils.isEmpty(musicInfo?.url)) {
            audioExecute?.addAudioLayer(musicInfo?.url, false)
        }
        audioExecute?.start()
    }

    private fun showProgress(progress: Float) {
        // The dialog is created on the first progress callback, not when the mix starts.
        if (progressDialog == null) {
            progressDialog = LSOProgressDialog()
            progressDialog?.show(this)
        }
        // The value is rounded to a percent; 0.996 becomes 100 and is not sent, so the dialog
        // keeps its last value under 100 until it is hidden.
        val numProgress = Math.round((progress * 100))
        if (numProgress < 100) progressDialog?.setProgress(numProgress)
    }

    private fun hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog?.release()
            progressDialog = null
        }
    }

    override fun onResume() {
        super.onResume()
        // An existing player restarts on resume even if the user had paused it before leaving.
        if (mPlayer != null) {
            mPlayer?.start()
            updateUI(false)
        }
    }

    override fun onPause() {
        super.onPause()
        if (mPlayer != null && mPlayer?.isPlaying() == true) {
            mPlayer?.pause()
        }
        // The icon is set to paused even when no player exists.
        updateUI(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mPlayerView != null) {
            mPlayerView?.stopDrawPad()
        }
        // A mix still running is dropped, so its completion builds no player for a closed screen.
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
        // The result goes to the bottom dialog; if it was never created, the result reaches only
        // the superclass.
        dialog?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }
}
