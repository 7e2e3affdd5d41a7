/*
 * Previews a video file whose path arrives in the launching intent, playing it with Android's
 * MediaPlayer on a TextureView, with a play/pause button, a 0–100 seek bar and a save action that
 * copies the file to DCIM. getAttribute probes the file with MediaInfo, and only a successful
 * probe lets the surface callback start play, 300 ms after the texture becomes available. updateUI
 * switches the button icon and starts or stops loopRunnable, which polls the player every 100 ms
 * to move the seek bar. The isPaused flag is shared between updateUI and loopRunnable.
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
import android.widget.Toast
import android.app.AlertDialog

import app.galtevex.cn.R
import app.galtevex.cn.constant.IntentKey
import app.galtevex.cn.lansong.base.BaseLansongActivity
import app.galtevex.cn.util.FileUtil

import com.lansosdk.videoeditor.MediaInfo
import com.lansosdk.videoplayer.VPlayer
import com.lansosdk.videoplayer.VideoPlayer

import kotlinx.android.synthetic.main.activity_video_preview.*

import java.io.File

@Suppress("UNUSED_PARAMETER")
class VideoPreviewActivity : BaseLansongActivity() {

    private val TAG = "VideoPreviewActivity"
    private var mMediaPath: String = ""            //传递过来的视频文件路径.
    private var mediaPlayer: MediaPlayer? = null

    private var vplayer: VPlayer? = null

    private var mMediaInfo: MediaInfo? = null
    /**
     * Written only by updateUI; loopRunnable reads it to decide whether to schedule itself again.
     */
    private var isPaused = true

    private var screenWidth = 0
    private var screenHeight = 0

    private val loopHandle = Handler()
    /**
     * Holds the result of MediaInfo.prepare; when false, the surface callback never calls play, so
     * mediaPlayer stays null.
     */
    var isSupport = false

    override fun initAllViews() {
        setTopTitle("视频预览", 0, "保存")
    }

    override fun initViewsListener() {
        mVideoPauseIv.setOnClickListener(this)
        mSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            // Polling stops while the user drags, so loopRunnable cannot move the thumb under the
            // finger.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                if (mediaPlayer != null) {
                    mediaPlayer?.pause()
                }
                updateUI(true)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (mediaPlayer != null) {
                    // Maps the bar's 0–100 range to milliseconds, treating vDuration as seconds:
                    // progress 50 gives 0.5, and with vDuration 12.0 that is 0.5 × 12.0 × 1000 =
                    // 6000 ms.
                    val progress = seekBar.progress / 100f
                    val millis = (progress * mMediaInfo!!.vDuration * 1000).toLong()

                    mediaPlayer?.seekTo(millis.toInt())
                    mediaPlayer?.start()
                    updateUI(false)
                }
            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            }
        })

    }

    override fun getAttribute(intent: Intent) {
        super.getAttribute(intent)
        mMediaPath = intent.getStringExtra(IntentKey.VIDEO_PATH)

        val metrics = resources.displayMetrics
        screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels


        // Runs before the surface listener is attached, so mMediaInfo is set by the time the seek
        // handler dereferences it.
        mMediaInfo = MediaInfo(mMediaPath)
        if (mMediaInfo!!.prepare() == false) {
            showHintDialog()
            isSupport = false
        } else
            isSupport = true

        mVideoPlaySurface.surfaceTextureListener = object : TextureView.SurfaceTextureListener {

            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {

                if (isSupport) {
                    // The isDestroyed check stops playback from starting if the activity finishes
                    // during the 300 ms delay.
                    Handler().postDelayed(Runnable {
                        if (!isDestroyed) play(Surface(surface))
                    }, 300)
                }
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.mVideoPauseIv -> {
                // mediaPlayer is null when the probe failed, so tapping the button shows the same
                // hint instead of acting.
                if (mediaPlayer == null) {
                    showHintDialog()
                    return
                }
                if (mediaPlayer?.isPlaying == true) {
                    mediaPlayer?.pause()
                    updateUI(true)
                } else {
                    mediaPlayer?.start()
                    updateUI(false)
                }
            }
            R.id.mBaseRightTitleTv -> {
                showQQWaitDialog()
                // The media scanner broadcast on the copied path lets gallery apps index the new
                // file.
                val path = FileUtil.copyFileToDCIM(mMediaPath)

                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(path!!))))
                dismissQQDialog("保存成功")
            }
        }
    }

    private fun showHintDialog() {
        AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("抱歉,暂时不支持当前视频格式")
                .setPositiveButton("确定") { dialog, which -> }.show()
    }

    /*
     *  播放视频.
     */
    fun play(surface: Surface) {

        if (mMediaPath == null) {
            return
        }
        // If play runs again, for example on a new surface, the previous player is released first
        // so only one decoder is held.
        if (mediaPlayer != null) {
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
        }
        mediaPlayer = MediaPlayer()
        mediaPlayer?.reset()
        mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
        // Rewinds and shows the paused state without releasing the player, so the play button
        // restarts from the beginning.
        mediaPlayer?.setOnCompletionListener {
            mediaPlayer?.seekTo(0)

            mSeekBar.progress = 0
            updateUI(true)
        }

        try {

            // The data source and surface are set before the synchronous prepare; videoWidth and
            // videoHeight are only meaningful after prepare returns.
            mediaPlayer?.setDataSource(mMediaPath)
            mediaPlayer?.setSurface(surface)
            mediaPlayer?.prepare()

            mVideoPlaySurface.setDispalyRatio(0)

            mediaPlayer?.let {
                mVideoPlaySurface.setVideoSize(it.videoWidth, it.videoHeight)
            }
            mVideoPlaySurface.requestLayout()
            mediaPlayer?.start()
            updateUI(false)

        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure during setup lands here; the created player remains assigned to
            // mediaPlayer.
            showHintDialog(this, "系统的MediaPlayer无法播放此视频, 请联系我们.")
        }
    }

    /*
     * 使用VPlayer播放视频, 播放完成后循环.
     */
    private fun startVPlayer(surface: Surface) {
        // Prepares asynchronously; the surface, view size and looping are applied only in
        // onPrepared, with sizes taken from MediaInfo rather than from the player.
        vplayer = VPlayer(this)
        vplayer?.setVideoPath(mMediaPath)
        vplayer?.setOnPreparedListener(object : VideoPlayer.OnPlayerPreparedListener {
            override fun onPrepared(videoPlayer: VideoPlayer) {
                vplayer?.setSurface(surface)
                mVideoPlaySurface.setDispalyRatio(0)
                if (mMediaInfo != null) {
                    mVideoPlaySurface.setVideoSize(mMediaInfo!!.width, mMediaInfo!!.height)
                }
                mVideoPlaySurface.requestLayout()
                vplayer?.start()
                vplayer?.setLooping(true)
            }
        })

        vplayer?.setOnCompletionListener(object : VideoPlayer.OnPlayerCompletionListener {
            override fun onCompletion(videoPlayer: VideoPlayer) {
                Toast.makeText(this@VideoPreviewActivity, "视频播放完成", Toast.LENGTH_SHORT).show()
            }
        })
        vplayer?.prepareAsync()
    }

    /**
     * true shows the paused icon and removes pending polls; false shows the playing icon and posts
     * one poll, which then reschedules itself.
     */
    private fun updateUI(isPause: Boolean) {
        if (isPause) {
            mVideoPauseIv.setImageResource(R.drawable.lansong_video_pause)
            loopHandle.removeCallbacks(loopRunnable)
        } else {
            mVideoPauseIv.setImageResource(R.drawable.lansong_video_play)
            loopHandle.post(loopRunnable)
        }
        isPaused = isPause
    }

    private val loopRunnable = object : Runnable {
        override fun run() {

            if (mediaPlayer != null && mSeekBar != null) {

                // Example: position 3000 ms and duration 12000 ms give 0.25, so the bar shows 25;
                // a null rate falls back to 0.
                val pos = mediaPlayer?.currentPosition?.toFloat()
                val duration = mediaPlayer?.duration?.toFloat()

                val rate = duration?.let {
                    pos?.div(it)
                }
                mSeekBar.progress = rate?.times(100)?.toInt() ?: 0
            }

            // Removing the callbacks stops only an already posted run; this flag also stops a run
            // in progress from posting again.
            if (loopHandle != null && !isPaused) {
                loopHandle.postDelayed(this, 100)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Playback is not resumed automatically on return, so the user must press play again.
        updateUI(true)
        if (mediaPlayer != null) {
            if (mediaPlayer?.isPlaying == true) {
                mediaPlayer?.pause()
            }
        }
    }

    override fun onDestroy() {
        // The player is released before the superclass teardown.
        if (mediaPlayer != null) {
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
        }
        super.onDestroy()
    }

    override fun needLoadingView() = false

    override fun setLayoutResourceId() = R.layout.activity_video_preview

}
