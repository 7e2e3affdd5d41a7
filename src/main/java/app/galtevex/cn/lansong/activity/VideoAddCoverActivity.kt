/*
 * Plays a video whose path comes from the intent and lets the user put a picture at its start as a
 * cover, then save the result to the gallery. MediaInfo checks the file first, and the result is
 * stored in isPrepare, which gates playback, cover choice and saving. Once the TextureView's
 * surface is ready, play() builds a MediaPlayer on it. A 100 ms handler loop keeps the seek bar in
 * step while isPaused is false. A successful crop result is saved as a file and merged into the
 * video on a background coroutine. The merged file becomes dstPath and is reloaded paused, and
 * saving copies it, or the untouched source, to DCIM.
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
import app.galtevex.cn.R
import app.galtevex.cn.constant.IntentKey
import app.galtevex.cn.constant.RequestCode
import app.galtevex.cn.lansong.base.BaseLansongActivity
import app.galtevex.cn.util.BitmapUtil
import app.galtevex.cn.util.FileUtil
import com.blankj.utilcode.util.StringUtils
import com.lansosdk.videoeditor.MediaInfo
import com.lansosdk.videoeditor.VideoEditor
import java.io.File
import kotlinx.android.synthetic.main.activity_video_add_cover.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/***
 * 视频添加封面
 */
class VideoAddCoverActivity : BaseLansongActivity() {
    private val TAG = "VideoAddCoverActivity"
    /**
     * Filled from a required intent extra, so a missing extra makes the !! below throw.
     */
    var mMediaPath = ""
    var surfaceShow: Surface? = null
    /**
     * Stays empty until a cover has been merged, and saving then falls back to mMediaPath.
     */
    var dstPath = ""
    //媒体播放器
    private var mediaPlayer: MediaPlayer? = null
    //判断是否准备成功
    private var isPrepare = false
    //保存的视频信息
    private var mMediaInfo: MediaInfo? = null

    //视频是否暂停
    private var isPaused = true

    override fun setLayoutResourceId(): Int {
        return R.layout.activity_video_add_cover
    }

    override fun needLoadingView(): Boolean {
        return false
    }

    override fun initAllViews() {
        setTopTitle("视频加封面", 0, "保存", 0, 0, 0, 0, View.VISIBLE, View.VISIBLE)
        mMediaPath = intent.getStringExtra(IntentKey.VIDEO_PATH)!!

        //创建媒体信息类
        mMediaInfo = MediaInfo(mMediaPath)
        //准备,返回准备结果
        var isSucc: Boolean? = mMediaInfo?.prepare()
        // The value is nullable only because of the ?. call, and mMediaInfo was assigned just
        // above.
        if (isSucc == null) {
            throw  NullPointerException()
        }
        // On failure no surface listener is installed, so play() never runs from here, and the
        // false flag makes the save and cover buttons do nothing.
        if (!isSucc) {//验证当前的视频
            showHintDialog("抱歉,暂时不支持当前视频格式")
            isPrepare = false
        } else {
            isPrepare = true
            mVideoPlaySurface.setSurfaceTextureListener(object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                    surfaceShow = Surface(surface)

                    // Waits 500 ms before the first load and skips it if the activity is already
                    // destroyed; isPlay = false only shows the first frame.
                    Handler().postDelayed(Runnable {
                        if (!isDestroyed) play(isPlay = false)
                    }, 500)
                }

                override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                }

                // Returning true lets the TextureView release its SurfaceTexture, and the Surface
                // wrapping it is released here as well.
                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                    surfaceShow?.release()
                    return true
                }

                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
                }
            })
        }
    }

    //媒体播放器的seekBar的进度条
    private val loopHandle = Handler()
    /**
     * Converts playback position into a 0–100 progress value; for example 1500 ms of a 6000 ms
     * duration gives 0.25 and progress 25. A null player or bar leaves the progress unchanged.
     */
    private val loopRunnable = object : Runnable {
        override fun run() {
            if (mediaPlayer != null && mSeekBar != null) {
                var curPosition = mediaPlayer?.currentPosition?.toLong()
                var totalDura = mediaPlayer?.duration?.toFloat()
                var currentRatio: Float? = null
                if (curPosition != null && totalDura != null) {
                    currentRatio = curPosition / totalDura
                }
                mSeekBar!!.progress = if (currentRatio != null) {
                    (currentRatio * 100).toInt()
                } else {
                    0
                }
            }

            // Reposts itself only while playing; updateUI(true) removes any pending post, which
            // ends the loop.
            if (loopHandle != null && !isPaused) {
                loopHandle.postDelayed(this, 100)
            }
        }
    }

    override fun initViewsListener() {
        mVideoPauseIv.setOnClickListener(this)
        mChooseCoverBtn.setOnClickListener(this)
        //播放视频进度条变化监听
        mSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

            }

            // Pauses and stops the loop while dragging so the loop cannot move the thumb under the
            // user's finger.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                if (mediaPlayer != null) {
                    mediaPlayer?.pause()
                }
                updateUI(true)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (mediaPlayer != null) {
                    // Maps percent to milliseconds using MediaInfo's duration in seconds; progress
                    // 40 on a 12.5 s video gives 0.4 × 12.5 × 1000 = 5000 ms.
                    val ratio = seekBar.progress / 100.0f
                    val duration: Float? = mMediaInfo?.vDuration
                    if (duration == null) {
                        throw NullPointerException()
                    }
                    val current = (ratio * duration * 1000).toLong()
                    mediaPlayer?.seekTo(current.toInt())
                    mediaPlayer?.start()
                    updateUI(false)
                }
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.mBaseRightTitleTv -> {//保存
                if (!isPrepare) {
                    return
                }
                // The copy and media-scan broadcast run synchronously on the UI thread between
                // showing and dismissing the wait dialog.
                showQQWaitDialog()
                if (StringUtils.isEmpty(dstPath)) {
                    dstPath = mMediaPath
                }
                //保存到相册
                val path: String? = FileUtil.copyFileToDCIM(dstPath)
                // The scan broadcast makes the copied file show up in the gallery.
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(path))))
                dismissQQDialog("保存成功")
            }
            R.id.mChooseCoverBtn -> {//选择封面
                if (!isPrepare) {
                    return
                }
                // The video's size is handed to the album picker, and nothing is launched if
                // MediaInfo gives no size.
                val w = mMediaInfo?.width?.toFloat()
                val h = mMediaInfo?.height?.toFloat()
                if (w != null && h != null) {
                    callAlbumForLansong(0, true, w, h, false)
                }
            }
            R.id.mVideoPauseIv -> {//播放,暂停
                // A tap before the delayed first load creates the player and starts it playing.
                if (mediaPlayer == null) {
                    play()
                } else {
                    val playing: Boolean? = mediaPlayer?.isPlaying
                    if (playing == null) {
                        throw  NullPointerException()
                    }
                    if (playing) {
                        mediaPlayer?.pause()
                        updateUI(true)

                    } else {
                        mediaPlayer?.start()

                        updateUI(false)
                    }
                }
            }
        }
    }

    //更新播放/暂停按钮的ui
    private fun updateUI(pause: Boolean) {
        // Because post() runs the loop later, isPaused is already false when it first checks
        // whether to repost.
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
     * Stops the progress loop and pauses playback when the activity leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        updateUI(true)
        if (mediaPlayer != null) {
            val playing: Boolean? = mediaPlayer?.isPlaying
            if (playing == null) {
                throw  NullPointerException()
            } else if (playing) {
                mediaPlayer?.pause()
            }
        }
    }

    /**
     * Stops and releases the player before the base class tears down.
     */
    override fun onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
        }
        super.onDestroy()
    }

    /**
     * Each call discards any existing player and builds a new one, so switching to the merged
     * video reuses this path. It returns at once when the source failed the MediaInfo check.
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
        // At the end, playback rewinds to zero, the bar resets and the loop stops.
        mediaPlayer?.setOnCompletionListener { mp ->
            mediaPlayer?.seekTo(0)
            mSeekBar.progress = 0
            updateUI(true)
        }
        try {
            mediaPlayer?.setDataSource(path)
            mediaPlayer?.setSurface(surfaceShow)
            // The display ratio and video size are set on the view and a relayout is requested so
            // the surface fits the real dimensions.
            mediaPlayer?.setOnPreparedListener { mp ->
                mVideoPlaySurface.setDispalyRatio(0)
                mediaPlayer?.videoWidth?.let { videoWidth ->
                    mediaPlayer?.videoHeight?.let { videoHeight ->
                        mVideoPlaySurface.setVideoSize(videoWidth, videoHeight)
                    }
                }
                mVideoPlaySurface.requestLayout()
                // Playback is always started so that a frame is decoded; when isPlay is false it
                // is paused straight after, which leaves the first frame on screen.
                mediaPlayer?.start()

                if (isPlay) {//需要播放
                    updateUI(false)
                } else {//不需要播放,只显示第一帧
                    updateUI(true)
                    mediaPlayer?.pause()
                }
            }
            // Preparation is asynchronous and continues in the listener above; errors from
            // setDataSource fall to the catch.
            mediaPlayer?.prepareAsync()

        } catch (e: Exception) {
            e.printStackTrace()
            showHintDialog("系统的MediaPlayer无法播放此视频, 请联系我们.")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful crop result is handled; the cropped bitmap is written to a file first.
        if (requestCode == RequestCode.CROP_IMAGE && resultCode == RESULT_OK) {
            showQQWaitDialog("替换中")
            // 把选中的封面图保存为文件
            val picPath = BitmapUtil.saveBitmapFile(mFinalBitmap)

            val videoEditor = VideoEditor()

            // The merge runs off the main thread, and its result is handled back on the UI thread,
            // where it is ignored if the activity was destroyed meanwhile.
            GlobalScope.launch {
                // Inserts the saved picture into the source video over the times 0 to 0.03 passed
                // here; a null result means the edit failed.
                val result = videoEditor.executeAddPitureAtTime(mMediaPath, picPath, 0f, 0.03f)

                runOnUiThread {
                    if (isDestroyed) return@runOnUiThread
                    if (result == null) {
                        dismissQQDialog("视频执行错误!,请查看打印信息或联系我们.")
                        return@runOnUiThread
                    }
                    // The merged file becomes the save target and is loaded paused on its first
                    // frame.
                    dstPath = result
                    play(path = dstPath, isPlay = false)
                    dismissQQDialog("更换成功")
                }
            }
        }
    }
}
