/*
 * Previews a video on a TextureView with MediaPlayer, re-encodes it through VideoEditor at one of
 * three bitrate factors, and copies the chosen file to DCIM on Save. initAllViews probes the file
 * with MediaInfo, and only on success installs a surface listener that later calls play paused.
 * play rebuilds the player; its prepared callback sizes the view and sets the initial play or
 * pause state. updateUI switches the icon and starts or stops loopRunnable, which polls the
 * playback position into the seek bar every 100 ms while the shared isPaused flag is false.
 * compression runs on GlobalScope and stores its output in dstPath, which Save reads.
 */
package app.galtevex.cn.lansong.activity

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
import android.app.AlertDialog

import app.galtevex.cn.R
import app.galtevex.cn.constant.IntentKey
import app.galtevex.cn.lansong.base.BaseLansongActivity
import app.galtevex.cn.util.FileUtil

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.lansosdk.videoeditor.MediaInfo
import com.lansosdk.videoeditor.VideoEditor

import java.io.File

import kotlinx.android.synthetic.main.activity_video_compression.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class VideoCompressionActivity : BaseLansongActivity() {

    private val TAG = "VideoAddCoverActivity"

    override fun needLoadingView(): Boolean = false

    override fun setLayoutResourceId(): Int = R.layout.activity_video_compression

    /**
     * Gates both play and Save; it stays false when MediaInfo cannot parse the file, so neither
     * does anything.
     */
    private var isPrepare = false
    private var mediaPlayer: MediaPlayer? = null
    var surfaceShow: Surface? = null
    private var screenWidth: Int = 0

    private var mMediaPath = ""
    private var mMediaInfo:MediaInfo? = null
    /**
     * Stays empty until a compression succeeds; Save then falls back to copying mMediaPath
     * unchanged.
     */
    private var dstPath = ""


    override fun initAllViews() {
        setTopTitle("视频压缩", rightText = "保存")

        mMediaPath = intent.getStringExtra(IntentKey.VIDEO_PATH)
        mMediaInfo =  MediaInfo(mMediaPath)
        // When prepare fails, the surface listener is never installed, so no Surface is made and
        // play is never reached from here.
        val infoRet = mMediaInfo!!.prepare()
        if (!infoRet) {
            showHintDialog()
            isPrepare = false
        } else {
            isPrepare = true
            this.screenWidth = resources.displayMetrics.widthPixels

            mVideoPlaySurface.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(surf: SurfaceTexture, width: Int, height: Int) {
                    surfaceShow = Surface(surf)
                    // Waits 500 ms before building the player, and the isDestroyed check keeps a
                    // player from being created after the activity has finished.
                    Handler().postDelayed({
                        if (!isDestroyed) play(isPlay = false)
                    }, 500)
                }

                override fun onSurfaceTextureSizeChanged(surf: SurfaceTexture, width: Int, height: Int) {}

                override fun onSurfaceTextureDestroyed(surf: SurfaceTexture): Boolean {
                    // Returning true lets the TextureView release its SurfaceTexture itself.
                    surfaceShow?.release()
                    return true
                }

                override fun onSurfaceTextureUpdated(surf: SurfaceTexture) {

                }
            }
        }
    }

    override fun initViewsListener() {
        mVideoPauseIv.setOnClickListener(this)

        mThreePercentBtn.setOnClickListener(this)
        mFivePercentBtn.setOnClickListener(this)
        mEightPercentBtn.setOnClickListener(this)

        mSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            // Pausing and stopping the poll loop during a drag keeps loopRunnable from moving the
            // thumb under the user's finger.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                if (mediaPlayer != null) {
                    mediaPlayer?.pause()
                }
                updateUI(pause = true)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

                if (mediaPlayer != null) {
                    val percent = seekBar.progress / 100.0f
                    // Treats vDuration as seconds, since seekTo takes milliseconds: progress 40
                    // with vDuration 12.5 gives 0.4 × 12.5 × 1000 = 5000 ms.
                    val seekPos = (percent * mMediaInfo!!.vDuration * 1000.0f).toLong()
                    mediaPlayer?.seekTo(seekPos.toInt())
                    mediaPlayer?.start()
                    updateUI(pause = false)
                }
            }
        })
    }


    private fun showHintDialog() {
        AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("抱歉,暂时不支持当前视频格式")
                .setPositiveButton("确定") { _, _ -> }
                .show()
    }


    /**
     * Each call stops and releases any existing player and builds a new one, so only one
     * MediaPlayer holds surfaceShow at a time.
     */
    fun play(path: String = mMediaPath, isPlay: Boolean = true) {
        if (!isPrepare) {
            return
        }
        if (mediaPlayer != null) {
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
        }

        mediaPlayer = MediaPlayer()
        mediaPlayer?.reset()
        mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
        // On completion the player rewinds to 0 and shows the paused state, so the next tap on the
        // pause icon replays from the start.
        mediaPlayer?.setOnCompletionListener {
            mediaPlayer?.seekTo(0)
            mSeekBar.progress = 0
            updateUI(pause = true)
        }

        try {
            mediaPlayer?.setDataSource(path)
            mediaPlayer?.setSurface(surfaceShow)
            mediaPlayer?.setOnPreparedListener {
                mVideoPlaySurface.setDispalyRatio(0)
                mediaPlayer?.videoWidth?.let { videoWidth ->
                    mediaPlayer?.videoHeight?.let { videoHeight ->
                        mVideoPlaySurface.setVideoSize(videoWidth, videoHeight)
                    }
                }
                mVideoPlaySurface.requestLayout()
                // The player is always started first; when isPlay is false it is paused straight
                // away, leaving the preview stopped at the beginning.
                mediaPlayer?.start()
                if (isPlay) {
                    updateUI(pause = false)
                } else {
                    updateUI(pause = true)
                    mediaPlayer?.pause()
                }
            }
            // Preparation is asynchronous, so the listener above runs later; only errors thrown
            // while setting the source or surface reach the catch.
            mediaPlayer?.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
            showHintDialog(this@VideoCompressionActivity,
                    "系统的MediaPlayer无法播放此视频, 请联系我们.")
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.mBaseRightTitleTv -> {
                if (!isPrepare) {
                    return
                }
                // The copy below runs synchronously on the UI thread between showing and
                // dismissing the wait dialog.
                showQQWaitDialog()

                if (StringUtils.isEmpty(dstPath)) {
                    dstPath = mMediaPath
                }
                val newPath = FileUtil.copyFileToDCIM(dstPath)
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(newPath))))
                dismissQQDialog("保存成功")
            }

            // Each button passes its factor straight to compression: 0.8, 0.5 or 0.3.
            R.id.mEightPercentBtn -> compression(0.8f)
            R.id.mFivePercentBtn -> compression(0.5f)
            R.id.mThreePercentBtn -> compression(0.3f)
            R.id.mVideoPauseIv -> {
                // A null player means playback has not been set up yet, so the tap builds one and
                // starts playing.
                if (mediaPlayer == null) {
                    play()
                } else if (mediaPlayer!!.isPlaying) {
                    mediaPlayer?.pause()
                    updateUI(pause = true)
                } else {
                    mediaPlayer?.start()
                    updateUI(pause = false)
                }
            }
        }
    }

    /**
     * Read by loopRunnable to decide whether to post itself again; it starts true, so nothing
     * polls until playback begins.
     */
    private var isPaused = true
    private fun updateUI(pause: Boolean) {
        if (pause) {
            mVideoPauseIv.setImageResource(R.drawable.lansong_video_pause)
            loopHandle.removeCallbacks(loopRunnable)
        } else {
            mVideoPauseIv.setImageResource(R.drawable.lansong_video_play)
            loopHandle.post(loopRunnable)
        }
        isPaused = pause
    }


    /**
     * 压缩视频码率.
     */
    private fun compression(compressPercent:Float = 0f) {
        // A fresh editor is used for every request, and it is passed to setLansongProgress before
        // the work starts.
        val editor = VideoEditor()
        setLansongProgress(editor)
        showToast("压缩码率： $compressPercent")
        GlobalScope.launch{
            val result = editor.executeVideoCompress(mMediaPath, compressPercent)
            // Written from the coroutine's thread, and only on success. Until then, Save copies
            // the earlier dstPath or the source video.
            if (!StringUtils.isEmpty(result)) dstPath = result
            runOnUiThread{
                ToastUtils.showShort(if (StringUtils.isEmpty(result)) "压缩失败" else "压缩成功")
            }
        }
    }


    private val loopHandle = Handler()
    /**
     * Maps the position to 0–100: at 3000 ms into a 12000 ms video, 3000 / 12000 = 0.25 sets
     * progress to 25. A null duration makes the value 0.
     */
    private val loopRunnable = object : Runnable {
        override fun run() {
            if (mediaPlayer != null) {
                if (mSeekBar != null) {
                    val currPosition = mediaPlayer?.currentPosition?.toLong()
                    val percent = mediaPlayer?.duration?.toFloat()?.let { currPosition?.div(it) }
                    mSeekBar.progress =((percent ?:0f) * 100).toInt()
                }
            }
            // The loop continues only while isPaused is false, so updateUI(true) ends it both here
            // and through removeCallbacks.
            if (loopHandle != null && !isPaused) {
                loopHandle.postDelayed(this, 100)
            }
        }
    }


    override fun onPause() {
        super.onPause()
        // Marks the player paused so the poll loop stops while the activity is not visible.
        updateUI(pause = true)
        if (null!= mediaPlayer &&  mediaPlayer!!.isPlaying) {
            mediaPlayer?.pause()
        }
    }

    override fun onDestroy() {
        // Releasing the player here frees the decoder. play will build a new player if it is
        // called again.
        if (mediaPlayer != null) {
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
        }
        super.onDestroy()
    }
}
