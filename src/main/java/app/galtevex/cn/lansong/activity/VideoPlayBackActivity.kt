/*
 * Plays one video file on a TextureView with a play/pause button and a seek bar, and can reverse
 * it through the Lansong VideoEditor and save it to the gallery. initAllViews reads the path from
 * the intent and probes it with MediaInfo. Only a successful probe sets isPrepare, and play,
 * reverse and save all check that flag. Once the surface exists, play loads the file paused after
 * a delay. updateUI is the one place that sets isPaused and starts or cancels loopRunnable, which
 * moves the seek bar while playing. After a successful reverse, dstPath holds the output, and
 * playback and saving both use it.
 */
package app.galtevex.cn.lansong.activity

import android.content.DialogInterface
import android.app.AlertDialog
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

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.lansosdk.videoeditor.MediaInfo
import com.lansosdk.videoeditor.VideoEditor

import java.io.File

import kotlinx.android.synthetic.main.activity_video_play_back.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class VideoPlayBackActivity : BaseLansongActivity() {

    private val TAG = "VideoPlayBackActivity"

    private var mediaPlayer : MediaPlayer? = null
    private var screenWidth = 0
    /**
     * Stays false when MediaInfo cannot prepare the file, which turns play, reverse and save into
     * early returns.
     */
    private var isPrepare = false
    private var mMediaInfo : MediaInfo? = null

    var mMediaPath = "";                  //要显示的视频路径
    /**
     * Empty until a reverse succeeds. While empty, save falls back to mMediaPath; once it differs
     * from mMediaPath, a second reverse is refused.
     */
    var dstPath = ""
    var surfaceShow: Surface? = null

    /**
     * Mirrors the last updateUI call; loopRunnable reposts itself only while this is false.
     */
    private var isPaused = true
    private val loopHandle = Handler()

    override fun needLoadingView(): Boolean {
        return false
    }

    override fun setLayoutResourceId(): Int {
        return R.layout.activity_video_play_back
    }

    override fun initAllViews() {
        setTopTitle("视频倒序", 0, "保存", 0,0,0,
            0,View.VISIBLE,View.VISIBLE)
        mMediaPath = intent.getStringExtra(IntentKey.VIDEO_PATH)
        mMediaInfo = MediaInfo(mMediaPath)
        // On failure this returns before the surface listener is set, so no surface callback ever
        // calls play for an unsupported file.
        if (!mMediaInfo!!.prepare()) {
            showHintDialog()
            isPrepare = false
            return
        }else{
            isPrepare = true
        }
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        mVideoPlaySurface.setSurfaceTextureListener(object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                surfaceShow = Surface(surface);
                // Loads the file 500 ms after the surface appears, with isPlay = false so it stays
                // paused; the isDestroyed check drops the call if the activity ended in the
                // meantime.
                Handler().postDelayed(Runnable {
                    if (!isDestroyed) play(isPlay = false)
                }, 500)
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                surfaceShow?.release()
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            }
        })
    }

    override fun initViewsListener() {
        mVideoPauseIv.setOnClickListener(this)
        mPlayBackBtn.setOnClickListener(this)
        mSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                if (mediaPlayer != null) {
                    mediaPlayer?.pause()
                }
                updateUI(true)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (mediaPlayer != null) {
                    // The bar value is read as a percentage, matching loopRunnable which writes
                    // position/duration times 100. The factor 1000 turns vDuration into
                    // milliseconds for seekTo: a value of 50 with vDuration 8 gives 0.5 * 8 * 1000
                    // = 4000 ms.
                    val progress = seekBar.progress / 100f
                    val time = progress * mMediaInfo!!.vDuration * 1000
                    mediaPlayer?.seekTo(time.toLong().toInt())
                    mediaPlayer?.start()
                    updateUI(false)
                }
            }
        })
    }

    private fun showHintDialog() {
        AlertDialog.Builder(this)
            .setTitle("提示")
            .setMessage("抱歉,暂时不支持当前视频格式")
            .setPositiveButton("确定"){dialog: DialogInterface?, which: Int ->

        }.show()
    }

    /**
     * Each call stops and releases any previous player and builds a new one, so switching from the
     * source to the reversed file is just another call with a different path. With isPlay false
     * the player is started and then paused at once.
     */
    fun play(path: String = mMediaPath, isPlay : Boolean = true) {
        if (!isPrepare) return

        if (mediaPlayer != null) {
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
        }
        mediaPlayer = MediaPlayer()
        mediaPlayer?.reset()
        mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)

        try {
            // At the end of the clip this rewinds to 0, clears the bar and switches to the paused
            // state, so the next button press plays from the start.
            mediaPlayer?.setOnCompletionListener(MediaPlayer.OnCompletionListener {
                mediaPlayer?.seekTo(0)
                mSeekBar.progress = 0
                updateUI(true)
            })

            mediaPlayer?.setDataSource(path)
            mediaPlayer?.setSurface(surfaceShow)
            mediaPlayer?.prepare()

            mVideoPlaySurface.setDispalyRatio(0)

            //注意,对于通过mediaPlayer来播放的,  获取视频的长宽是mediaPlayer.getVideoHeight();
            if (mediaPlayer != null) {
                val videoWidth = mediaPlayer!!.videoWidth
                val videoHeight = mediaPlayer!!.videoHeight
                mVideoPlaySurface.setVideoSize(videoWidth, videoHeight)
            }
            mVideoPlaySurface.requestLayout()
            mediaPlayer?.start()

            if (isPlay){
                updateUI(false)
            }else{
                mediaPlayer?.pause()
                updateUI(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure in setDataSource, prepare or start lands here. The message goes through
            // the base class's two-argument showHintDialog, not the private one above.
            showHintDialog(this, "系统的MediaPlayer无法播放此视频, 请联系我们.")
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id){
            // 标题栏右侧的"保存"按钮
            R.id.mBaseRightTitleTv ->{
                if (!isPrepare)
                    return
                // The copy runs on the main thread between the wait dialog and its dismissal. The
                // media scanner broadcast makes the copied file show up for gallery apps.
                showQQWaitDialog()
                if (StringUtils.isEmpty(dstPath)) {
                    dstPath = mMediaPath
                }
                val videoPath = FileUtil.copyFileToDCIM(dstPath)
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(videoPath))))
                dismissQQDialog("保存成功")
            }
            R.id.mVideoPauseIv ->{
                // The player is still null if the surface has not yet triggered play; play()
                // itself returns at once when the file failed to prepare.
                if (mediaPlayer == null){
                    play()
                }else{
                    if (mediaPlayer!!.isPlaying){
                        mediaPlayer?.pause()
                        updateUI(true)
                    }else{
                        mediaPlayer?.start()
                        updateUI(false)
                    }
                }
            }
            R.id.mPlayBackBtn -> {
                if (!isPrepare)
                    return
                // Once a reverse has produced a separate file, another reverse is refused with a
                // toast.
                if (!StringUtils.isEmpty(dstPath) && dstPath != mMediaPath) {
                    ToastUtils.showShort("视频已经倒序")
                    return
                }

                val videoEditor = VideoEditor()
                setLansongProgress(videoEditor)
                // The reverse runs off the main thread, and playback goes back to the UI thread
                // because play touches views, unless the screen is gone by then. A failed reverse
                // keeps dstPath and shows the hint.
                GlobalScope.launch {
                    val result = videoEditor.executeVideoReverse(mMediaPath)
                    runOnUiThread {
                        if (isDestroyed) return@runOnUiThread
                        if (result == null) {
                            showHintDialog(this@VideoPlayBackActivity, "视频执行错误!,请查看打印信息或联系我们.")
                        } else {
                            dstPath = result
                            play(dstPath, false)
                        }
                    }
                }
            }
        }
    }

    /**
     * pause = true shows the lansong_video_pause image and cancels any pending seek-bar update;
     * false shows lansong_video_play and posts loopRunnable right away.
     */
    private fun updateUI(pause : Boolean){
        if (pause){
            mVideoPauseIv.setImageResource(R.drawable.lansong_video_pause)
            loopHandle.removeCallbacks(this.loopRunnable)
        }else{
            mVideoPauseIv.setImageResource(R.drawable.lansong_video_play)
            loopHandle.post(this.loopRunnable)
        }
        isPaused = pause
    }

    /**
     * Example: a position of 3000 ms in a 12000 ms clip gives 0.25, so the bar is set to 25. The
     * runnable then reposts itself every 100 ms until isPaused becomes true.
     */
    private val loopRunnable: Runnable = object : Runnable {
        override fun run() {
            if (mediaPlayer != null && mSeekBar != null) {
                val currentPlayerPosition = mediaPlayer?.currentPosition?.toLong()
                val duration = mediaPlayer?.duration
                var progress: Float? = null
                if (duration != null && currentPlayerPosition != null) {
                    progress = currentPlayerPosition / duration.toFloat()
                }
                mSeekBar.progress = if (progress != null) (progress * 100f).toInt() else 0
            }
            if (loopHandle != null && !isPaused) {
                loopHandle.postDelayed(this, 100)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // updateUI(true) is called before the player pause, so the seek-bar loop is stopped even
        // when nothing is playing.
        updateUI(true)
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer?.pause()
            }
        }
    }

    override fun onDestroy() {
        // The player is released before super.onDestroy. A reverse that finishes later sees
        // isDestroyed and does not call play.
        if (mediaPlayer != null) {
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
        }
        super.onDestroy()
    }
}
