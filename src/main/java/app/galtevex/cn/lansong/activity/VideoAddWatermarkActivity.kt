/*
 * Plays a video in a TextureView through a MediaPlayer, lets the user place image stickers over
 * it, and writes them into a new copy of the video. getAttribute checks the file with MediaInfo
 * and installs the surface listener. Once the surface exists, play prepares the player in a paused
 * state and addViewLayer sizes the sticker layer to match the surface. The seek bar and the pause
 * button drive the player through updateUI, which starts or stops a 100 ms loop that moves the
 * seek bar. On save, each sticker's bitmap and centre are scaled from view pixels to video pixels
 * and passed to VideoOneDo, whose completion callback copies the result to DCIM and requests a
 * media scan.
 */
package app.galtevex.cn.lansong.activity

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.SeekBar

import app.galtevex.cn.R
import app.galtevex.cn.constant.IntentKey
import app.galtevex.cn.constant.RequestCode
import app.galtevex.cn.lansong.base.BaseLansongActivity
import app.galtevex.cn.util.FileUtil

import com.blankj.utilcode.util.ToastUtils
import com.lansosdk.videoeditor.LansongWatermarkEntity
import com.lansosdk.videoeditor.MediaInfo
import com.lansosdk.videoeditor.VideoOneDo
import com.lansosdk.videoeditor.onVideoOneDoCompletedListener

import kotlinx.android.synthetic.main.activity_video_add_watermark.*

import java.io.File

class VideoAddWatermarkActivity : BaseLansongActivity() {

    private val TAG = "VideoAddWatermarkActivity"
    private var mediaPlayer: MediaPlayer? = null
    private var mMediaInfo: MediaInfo? = null
    /**
     * Set from the intent in getAttribute; play and the save path both read it.
     */
    private var mMediaPath = ""

    override fun needLoadingView(): Boolean {
        return false
    }

    override fun setLayoutResourceId(): Int {
        return R.layout.activity_video_add_watermark
    }

    override fun initAllViews() {
        setTopTitle("添加水印", rightText = "保存")
    }

    override fun initViewsListener() {
        mVideoPauseIv.setOnClickListener(this)
        mAddWaterMarkBtn.setOnClickListener(this)
        signTv.setOnClickListener(this)
        mSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                mediaPlayer?.apply {
                    pause()
                }
                updateUI(true)
            }

            // Nothing happens unless a player exists, so seeking before the surface is ready has
            // no effect.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                mediaPlayer?.apply {

                    // Progress runs 0..100, the same scale loopRunnable writes. vDuration is
                    // multiplied by 1000 to get milliseconds, so progress 25 on an 8.0 duration
                    // seeks to 0.25 * 8 * 1000 = 2000 ms.
                    val p = seekBar.progress / 100f

                    val seekTime = (p * mMediaInfo?.vDuration!! * 1000).toLong()
                    mediaPlayer?.seekTo(seekTime.toInt())
                    mediaPlayer?.apply {
                        start()
                    }
                    updateUI(false)
                }
            }
        })
    }


    override fun getAttribute(intent: Intent) {
        super.getAttribute(intent)
        mMediaPath = intent.getStringExtra(IntentKey.VIDEO_PATH)
        mMediaInfo = MediaInfo(mMediaPath)
        // If prepare fails, isSupport stays false, the surface listener never calls play, and
        // mediaPlayer stays null, so the pause button only shows the hint dialog.
        if (!mMediaInfo?.prepare()!!) {
            showHintDialog()
            isSupport = false
        } else {
            isSupport = true
        }
        mVideoPlaySurface.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {

            }

            override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture?) {

            }

            // Returning true lets the TextureView release the SurfaceTexture.
            override fun onSurfaceTextureDestroyed(bmp: SurfaceTexture?): Boolean {
                return true
            }

            override fun onSurfaceTextureAvailable(bmp: SurfaceTexture?, width: Int, height: Int) {
                if (isSupport) {
                    // Playback starts 300 ms after the surface appears. The isDestroyed check
                    // skips play if the activity closed during that wait. Passing false leaves the
                    // video paused on open.
                    Handler().postDelayed({
                        bmp?.takeIf { !isDestroyed }?.apply {
                            play(Surface(this), false)
                        }
                    }, 300)
                }
            }
        }
    }

    /**
     * Read by onSurfaceTextureAvailable to decide whether a player is created at all.
     */
    var isSupport = false


    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.mVideoPauseIv -> {
                if (mediaPlayer == null) {
                    showHintDialog()
                    return
                }
                mediaPlayer?.apply {
                    // Toggles playback, and updateUI keeps the icon and the seek-bar loop in step
                    // with the new state.
                    if (this?.isPlaying!!) {
                        mediaPlayer?.apply {
                            pause()
                        }
                        updateUI(true)
                    } else {
                        mediaPlayer?.apply {
                            start()
                        }
                        updateUI(false)
                    }
                }
            }
            R.id.signTv -> {
                // The album is opened with the video's centre point; for a 1280x720 video that is
                // 640, 360.
                var mx = mMediaInfo?.width?.toFloat()?.div(2)
                var my = mMediaInfo?.height?.toFloat()?.div(2)
                mx?.let { x ->
                    my?.let { y ->
                        callAlbumForLansong(0, true, x, y, false)
                    }
                }
            }
            R.id.mAddWaterMarkBtn -> {
                // With no stickers, saving stops at a toast and no processing starts.
                if (mAddWaterMarkView.bank == null || mAddWaterMarkView.bank.size == 0) {
                    ToastUtils.showShort("请添加水印")
                    return
                }
                VideoOneDo(this@VideoAddWatermarkActivity, mMediaPath).apply {

                    setLogo(ArrayList<LansongWatermarkEntity>().apply {
                        for (i in 0 until mAddWaterMarkView.bank.size) {
                            // The sticker's matrix is baked into the bitmap so scale and rotation
                            // match the screen, then scaled from view pixels to video pixels like
                            // the position. Position is taken separately from the dstRect centre
                            // below.
                            val bitmap = scaleImage(mAddWaterMarkView.bank.get(i).bitmap, Matrix(mAddWaterMarkView.bank.get(i).matrix).apply {
                                // The sticker matrix is followed by a view-to-video scale. For a
                                // 1280-wide video on a 640-wide surface, the x factor is 2.
                                postScale(mMediaInfo!!.width / mVideoPlaySurface.width.toFloat(), mMediaInfo!!.height / mVideoPlaySurface.height.toFloat())
                            })
                            mAddWaterMarkView.bank.get(i).apply {
                                var startMx: Float? = null
                                var startMy: Float? = null
                                // Map the sticker center from view coordinates to video coordinates
                                this.dstRect?.apply {
                                    // The centre is mapped with the same ratio as the bitmap. A
                                    // dstRect centre x of 320 on a 640-wide surface becomes 640 in
                                    // a 1280-wide video.
                                    val wc = this.centerX()
                                    mVideoPlaySurface?.apply {
                                        val rw = mMediaInfo?.width?.div(this.width.toFloat())
                                        startMx = rw?.times(wc)
                                    }
                                }
                                this.dstRect?.apply {
                                    val hc = this.centerY()
                                    mVideoPlaySurface?.apply {
                                        val rh = mMediaInfo?.height?.div(this.height.toFloat())
                                        startMy = rh?.times(hc)
                                    }
                                }
                                // An entity is built only when both coordinates were computed, so
                                // a sticker without a dstRect is left out of the output.
                                var entity: LansongWatermarkEntity? = null
                                startMx?.let { x ->
                                    startMy?.let { y ->
                                        entity = LansongWatermarkEntity(bitmap, x, y, -1)
                                    }
                                }
                                entity?.apply {
                                    add(this)
                                }
                            }

                        }
                    })
                    setOnVideoOneDoCompletedListener(object : onVideoOneDoCompletedListener {
                        override fun onCompleted(videoOneDo: VideoOneDo?, path: String?) {
                            // The output is copied into DCIM, and the scan broadcast makes the
                            // copy show up in media apps before the wait dialog closes.
                            val dcimPath = FileUtil.copyFileToDCIM(path)
                            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(dcimPath))))
                            dismissQQDialog("保存成功")
                        }
                    })
                    // The wait dialog opens only if processing started; otherwise an error dialog
                    // is shown and the completion callback does not apply.
                    if (start()) {
                        showQQWaitDialog()
                    } else {
                        showHintDialog(this@VideoAddWatermarkActivity, "视频执行错误!,请查看打印信息或联系我们.")
                    }
                }
            }
        }
    }

    private fun showHintDialog() {
        AlertDialog.Builder(this).setTitle("提示")
            .setMessage("抱歉,暂时不支持当前视频格式").setPositiveButton("确定", { dialog, _ ->

            }).show()
    }

    /**
     * Draws the whole bitmap through the matrix with filtering on. A null bitmap gives null.
     */
    private fun scaleImage(bm: Bitmap?, matrix: Matrix?): Bitmap? {
        return bm?.let {
            Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true)
        }
    }

    /**
     * Waits for the next pre-draw, after play has called requestLayout, so the surface size is
     * final. The listener removes itself so it runs only once. It then makes the sticker layer
     * exactly the surface's size and centres it, which the save path relies on when it divides by
     * the surface width and height.
     */
    private fun addViewLayer() {
        mVideoPlaySurface?.apply {
            this.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    mVideoPlaySurface.viewTreeObserver.removeOnPreDrawListener(this)
                    val lp = mAddWaterMarkLayout.getLayoutParams() as RelativeLayout.LayoutParams
                    lp.width = mVideoPlaySurface.width
                    lp.height = mVideoPlaySurface.height

                    lp.addRule(RelativeLayout.CENTER_IN_PARENT)
                    mAddWaterMarkLayout.setLayoutParams(lp)
                    return true
                }
            })
        }
    }

    private val loopHandle = Handler()
    /**
     * Any earlier player is stopped and released first, so only one player holds the surface at a
     * time.
     */
    fun play(surface: Surface, isPlay: Boolean = true) {
        if (mMediaPath == null)
            return
        mediaPlayer?.apply {
            stop()
            release()
            mediaPlayer = null
        }
        mediaPlayer = MediaPlayer()
        mediaPlayer?.apply {
            reset()
        }

        mediaPlayer?.apply {
            setAudioStreamType(AudioManager.STREAM_MUSIC)
        }
        mediaPlayer?.apply {
            // At the end of playback the player rewinds to 0, the seek bar resets, and the UI
            // switches to paused, which stops the progress loop.
            setOnCompletionListener {
                mediaPlayer?.apply {

                    seekTo(0)
                }
                mSeekBar?.progress = 0
                updateUI(true)
            }
        }
        try {
            mediaPlayer?.apply {
                setDataSource(mMediaPath)
            }

            mediaPlayer?.apply {
                setSurface(surface)
            }
            mediaPlayer?.apply {
                prepare()
            }
            mVideoPlaySurface?.apply {
                setDispalyRatio(0)
                mediaPlayer?.apply {
                    mVideoPlaySurface.setVideoSize(videoWidth, videoHeight)
                }
            }

            mVideoPlaySurface?.apply {
                requestLayout()
            }

            // The player is started even when isPlay is false and then paused right away, so it
            // ends up positioned and paused.
            mediaPlayer?.apply {
                start()
            }
            if (isPlay) {
                updateUI(false)
            } else {
                mediaPlayer?.apply {
                    pause()
                }
                updateUI(true)
            }
            addViewLayer()
        } catch (e: Exception) {
            e?.apply {
                printStackTrace()
            }
            showHintDialog(
                this@VideoAddWatermarkActivity,
                "系统的MediaPlayer无法播放此视频, 请联系我们."
            )
        }

    }

    /**
     * Checked by loopRunnable before it reposts itself; updateUI keeps it current.
     */
    private var isPaused = true

    /**
     * Paused shows lansong_video_pause and removes any pending loop run. Playing shows
     * lansong_video_play and posts the loop at once.
     */
    private fun updateUI(paused: Boolean) {
        if (paused) {
            mVideoPauseIv?.setImageResource(R.drawable.lansong_video_pause)
            loopHandle?.removeCallbacks(loopRunnable)
        } else {
            mVideoPauseIv?.setImageResource(R.drawable.lansong_video_play)
            loopHandle?.apply {
                post(loopRunnable)
            }
        }
        isPaused = paused
    }

    private val loopRunnable = object : Runnable {
        override fun run() {
            if (mediaPlayer != null && mSeekBar != null) {
                val currpos =
                    mediaPlayer?.currentPosition?.toLong()
                val duration =
                    mediaPlayer?.duration?.toFloat()
                // Position divided by duration gives a fraction. 3000 ms of 12000 ms gives 0.25,
                // which sets progress to 25. A null result sets 0.
                val playTime = duration?.let { currpos?.div(it) }
                mSeekBar?.progress = playTime?.times(100)?.toInt() ?: 0
            }
            // The loop reposts every 100 ms only while not paused, so after updateUI(true) it
            // stops on its own even if one run was already queued.
            if (loopHandle != null && !isPaused)
                loopHandle.postDelayed(this, 100)
        }
    }

    /**
     * Leaving the screen always stops the loop and pauses a playing video. Playback is not resumed
     * automatically.
     */
    override fun onPause() {
        super.onPause()
        updateUI(true)

        mediaPlayer?.apply {
            if (isPlaying == true) {
                pause()
            }
        }
    }

    /**
     * The player is released before the base class tears down so the surface is no longer in use.
     */
    override fun onDestroy() {
        mediaPlayer?.apply {
            stop()
            release()
        }
        mediaPlayer = null
        super.onDestroy()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            RequestCode.CROP_IMAGE -> {
                // Only a successful CROP_IMAGE result adds a sticker, using the inherited
                // mFinalBitmap.
                if (resultCode == RESULT_OK) mAddWaterMarkView.addBitImage(mFinalBitmap)
            }
        }
    }

}
