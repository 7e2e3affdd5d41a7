/*
 * Shows a video from the intent's path on a TextureView, lets the user pick a span on a thumbnail
 * strip, cuts that span into a new file and can copy the result into the gallery. MediaInfo must
 * report the file as supported before any view wiring, frame extraction or playback runs. Frames
 * come from EditModeVideo on an AsyncTask and fill the strip's LinearLayout, while the
 * ThumbnailView border positions are turned into seconds for VideoEditor. The cut path in dstPath
 * then drives replay and saving. onPause and the frame task share the activity lock around the
 * editor, and onPause drops the player so the next tap builds a new one.
 */
package app.galtevex.cn.lansong.activity

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.AsyncTask
import android.os.Handler
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import app.galtevex.cn.R
import app.galtevex.cn.constant.IntentKey
import app.galtevex.cn.lansong.base.BaseLansongActivity
import app.galtevex.cn.lansong.weight.ThumbnailView
import app.galtevex.cn.util.FileUtil

import com.blankj.utilcode.util.StringUtils
import com.lansosdk.videoeditor.EditModeVideo
import com.lansosdk.videoeditor.MediaInfo
import com.lansosdk.videoeditor.TextureRenderView
import com.lansosdk.videoeditor.VideoEditor

import java.io.File
import java.io.IOException

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class VideoCutActivity : BaseLansongActivity() {
    private val TAG = "VideoCutActivity"
    /**
     * Filled on the AsyncTask's worker thread and read on the main thread in onPostExecute; null
     * when the editor was already released or extraction returned nothing.
     */
    internal var bitmaps: ArrayList<Bitmap>? = null
    var videoPath: String = ""
    /**
     * Empty until a cut succeeds; replay and save fall back to videoPath while it is empty.
     */
    var dstPath: String = ""
    private var editVideoMode: EditModeVideo? = null
    private var mSurface: Surface? = null
    private val MIN_CUT_DURATION = 3.0f// 最小裁剪时间3s
    private val MAX_COUNT_RANGE = 15//这里定义你共需要几张截图
    var mediaPlayer: MediaPlayer? = null
    var mediaInfo: MediaInfo? = null
    /**
     * Result of MediaInfo.prepare(); startPlay returns at once when it is false, so an unsupported
     * file never reaches MediaPlayer.
     */
    private var isPrepare: Boolean = false
    override fun setLayoutResourceId(): Int {
        return R.layout.activity_video_cut
    }

    override fun needLoadingView(): Boolean {
        return false
    }

    override fun initAllViews() {
        setTopTitle("视频剪切", 0, "保存", 0, 0, 0, 0, View.VISIBLE, View.VISIBLE)
        videoPath = intent.getStringExtra(IntentKey.VIDEO_PATH)
        mediaInfo = MediaInfo(videoPath)
        // Nothing below the check runs on failure: no listeners, no editor and no thumbnails, only
        // the hint dialog.
        isPrepare = mediaInfo!!.prepare()//先判断视频是否支持
        if (isPrepare) {
            initView()
            editVideoMode = EditModeVideo(application, videoPath)
            // Frame extraction starts 300 ms after setup instead of immediately.
            Handler().postDelayed(Runnable {
                initThumbs()
            }, 300)
            mediaInfo?.let {
                findViewById<ThumbnailView>(R.id.mVideoCutThumbnailView).setMinInterval(
                    MIN_CUT_DURATION,
                    it.vDuration
                )
            }
        } else {
            showHintDialog(this, "抱歉,暂时不支持当前视频格式")
        }
    }

    override fun initViewsListener() {
        findViewById<ImageView>(R.id.mVideoPauseIv).setOnClickListener(this)
    }

    private fun initView() {

        findViewById<TextureRenderView>(R.id.mVideoPlaySurface).setSurfaceTextureListener(object :
            TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                // Playback only starts for files MediaInfo reports as having a video track, so
                // audio-only input never gets a Surface.
                if (mediaInfo!!.isHaveVideo) {
                    mSurface = Surface(surface)
                    //开始播放视频,重新开始
                    startPlay()
                }
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {

            }

            // Returning true lets the TextureView release the SurfaceTexture; the Surface made on it
            // is released here.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                mSurface?.release()
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

            }
        })
        findViewById<ThumbnailView>(R.id.mVideoCutThumbnailView).setOnScrollBorderListener(object :
            ThumbnailView.OnScrollBorderListener {
            override fun OnScrollBorder(leftInterval: Float, rightInterval: Float) {
                // Playback is held while a border is being dragged; the cut made when scrolling
                // stops restarts it.
                mediaPlayer?.pause()

            }

            override fun onScrollStateChange() {
                val editor = VideoEditor()
                setLansongProgress(editor)
                // GlobalScope.launch with no dispatcher runs on Dispatchers.Default, so the cut
                // runs off the main thread.
                GlobalScope.launch {
                    // Border offsets are pixels in the strip, scaled by the video duration: with a
                    // 900 px strip, borders at 300 and 600 and vDuration 30, start is 10 and
                    // durationFloat is 10.
                    val start =
                        findViewById<ThumbnailView>(R.id.mVideoCutThumbnailView).leftInterval / findViewById<LinearLayout>(
                            R.id.mVideoCutLl
                        ).width * mediaInfo!!.vDuration
                    val durationFloat =
                        (findViewById<ThumbnailView>(R.id.mVideoCutThumbnailView).rightInterval -
                                findViewById<ThumbnailView>(R.id.mVideoCutThumbnailView).leftInterval) /
                                findViewById<LinearLayout>(R.id.mVideoCutLl).width * mediaInfo!!.vDuration

                    // A null result from the editor ends the coroutine and leaves dstPath and the
                    // current playback unchanged.
                    dstPath = editor.executeCutVideo(videoPath, start, durationFloat) ?: return@launch

                    runOnUiThread {
                        startPlay(dstPath)
                    }
                }
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.mVideoPauseIv -> {
                // onPause releases the player, so a tap afterwards plays the current file again.
                if (mediaPlayer == null) {
                    // Replays the latest cut if there is one, otherwise the source.
                    startPlay(if (StringUtils.isEmpty(dstPath)) videoPath else dstPath)
                } else if (mediaPlayer!!.isPlaying) {
                    mediaPlayer?.pause()
                    updateUI(true)
                } else {
                    mediaPlayer?.start()
                    updateUI(false)
                }
            }
            R.id.mBaseRightTitleTv -> {
                showQQWaitDialog()
                // Without a cut the source itself is copied, and dstPath keeps the source path
                // from then on.
                if (StringUtils.isEmpty(dstPath)) {
                    dstPath = videoPath
                }
                val destPath: String = FileUtil.copyFileToDCIM(dstPath)
                //通知图库更新
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(destPath))))
                dismissQQDialog("保存成功")
            }
        }
    }

    /**
     * Callers always get a new player: any existing one is stopped and released first, so two
     * players never hold the same Surface.
     */
    fun startPlay(path: String = videoPath, isPlay: Boolean = true) {
        if (!isPrepare) return
        if (mediaPlayer != null) {
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
        }
        mediaPlayer = MediaPlayer()
        mediaPlayer?.reset()
        mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
        // At the end the player rewinds to the start but does not restart, and the icon switches
        // to the paused state.
        mediaPlayer!!.setOnCompletionListener {
            mediaPlayer?.seekTo(0)
            updateUI(true)
        }
        try {
            mediaPlayer!!.setDataSource(path)
            // mSurface is only set once the texture is available; until then the player has no
            // output surface.
            mediaPlayer!!.setSurface(mSurface)
            mediaPlayer!!.setOnPreparedListener {
                // The render view is resized to the decoded frame size before playback, and
                // requestLayout applies the new size.
                findViewById<TextureRenderView>(R.id.mVideoPlaySurface).setDispalyRatio(0)
                mediaPlayer?.let { player ->
                    val videoWidth = player.videoWidth
                    mediaPlayer?.let {
                        findViewById<TextureRenderView>(R.id.mVideoPlaySurface).setVideoSize(videoWidth, it.videoHeight)
                    }
                }
                findViewById<TextureRenderView>(R.id.mVideoPlaySurface).requestLayout()
                mediaPlayer?.start()
                // With isPlay false the player is started and then paused at once, with the paused
                // icon shown.
                if (isPlay) {
                    updateUI(false)
                } else {
                    updateUI(true)
                    mediaPlayer?.pause()
                }
            }
            // Preparation is asynchronous; the prepared listener above starts playback. An
            // IOException from setDataSource is only printed, and that player is never prepared.
            mediaPlayer!!.prepareAsync()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * The single button shows one drawable while paused and another while playing.
     */
    private fun updateUI(isPause: Boolean) {
        if (isPause) {
            findViewById<ImageView>(R.id.mVideoPauseIv).setImageResource(R.drawable.jixu)
        } else findViewById<ImageView>(R.id.mVideoPauseIv).setImageResource(R.drawable.zanting)
    }

    private inner class GetThumbsAsyncTask : AsyncTask<Any, Any, Boolean>() {
        @Synchronized
        override fun doInBackground(vararg params: Any): Boolean? {
            // Under the activity's lock, so onPause cannot release the editor mid-extraction.
            bitmaps = synchronized(this@VideoCutActivity) { editVideoMode?.getVideoFrames(MAX_COUNT_RANGE) }//这里定义你共需要几张截图
            // The return value is unused; onPostExecute only looks at bitmaps.
            return null
        }

        override fun onPostExecute(aBoolean: Boolean?) {
            super.onPostExecute(aBoolean)
            if (bitmaps != null && bitmaps!!.size > 0) {
                // The strip is split evenly by integer division: 1000 px over 15 frames gives 66
                // px each, leaving 10 px unfilled on the right.
                val imageViewWidth = findViewById<LinearLayout>(R.id.mVideoCutLl).width / bitmaps!!.size
                for (index in bitmaps!!.indices) {
                    val imageview = ImageView(this@VideoCutActivity)
                    val lp = ViewGroup.LayoutParams(imageViewWidth, ViewGroup.LayoutParams.MATCH_PARENT)
                    imageview.layoutParams = lp
                    // The grey background shows behind any frame whose bitmap fails to fill its
                    // view.
                    imageview.setBackgroundColor(Color.parseColor("#666666"))
                    // FIT_XY stretches each frame to its slot, ignoring aspect ratio.
                    imageview.scaleType = ImageView.ScaleType.FIT_XY
                    imageview.setImageBitmap(bitmaps!![index])
                    findViewById<LinearLayout>(R.id.mVideoCutLl).addView(imageview)
                }
            }
        }
    }

    private fun initThumbs() {
        GetThumbsAsyncTask().execute()
    }

    override fun onPause() {
        super.onPause()
        // Uses the same lock as doInBackground, so the editor is never released while frames are
        // read. Once it is null, later extraction yields no bitmaps and the strip stays empty.
        synchronized(this) {
            editVideoMode?.release()
            editVideoMode = null
        }
        mediaPlayer?.stop()
        mediaPlayer?.release()
        // A null player is the signal in onClick to build a new player instead of resuming.
        mediaPlayer = null
    }
}
