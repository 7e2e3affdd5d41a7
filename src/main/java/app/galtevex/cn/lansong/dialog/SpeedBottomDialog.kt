/*
 * A bottom sheet lets the user attach a recorded voice clip and a local music choice, then hands
 * both back to a listener. setItemType must be called before the view is created, because
 * onViewCreated reads type once to pick between the record button and the playback row, and it
 * also fills the music label. Recording goes through a VoiceRecordBottomDialog whose
 * recordComplete callback stores the file path and swaps in the playback row. Music selection
 * comes back through onActivityResult. The play toggle and onPause share one MediaPlayer, and
 * confirming passes voiceFilePath and musicInfo to SpeedItemSelection before dismissing.
 */
package app.galtevex.cn.lansong.dialog

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import app.galtevex.cn.R
import app.galtevex.cn.constant.RequestCode
import app.galtevex.cn.lansong.entity.LansongLocalMusicEntity
import app.galtevex.cn.util.LaunchUtil

import com.blankj.utilcode.util.ToastUtils
import com.zhy.android.percent.support.PercentRelativeLayout

class SpeedBottomDialog : BottomSheetDialogFragment(), View.OnClickListener,
    VoiceRecordBottomDialog.RecordCompleteListener {

    /**
     * Created on the first record tap and then reused, so later taps show the same instance with
     * its listener already set.
     */
    private var dialog: VoiceRecordBottomDialog? = null
    private var mItemSelectionListener: SpeedItemSelection? = null
    private var mPlayer: MediaPlayer? = null

    /**
     * 0 shows the record button and any other value shows the playback row; it is read only in
     * onViewCreated.
     */
    private var type = 0
    /**
     * Empty means no recording. It is set by setItemType or recordComplete, reset by mClearTv, and
     * passed unchanged to complete.
     */
    private var voiceFilePath = ""
    private var musicInfo: LansongLocalMusicEntity? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.lansong_dialog_speed_bottom, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Example: setItemType(1, path, null) hides mRecordingTv and shows mPlayLl, so a clip
        // recorded earlier can be played straight away.
        if (type == 0) {
            this.view!!.findViewById<TextView>(R.id.mRecordingTv).visibility = View.VISIBLE
            this.view!!.findViewById<PercentRelativeLayout>(R.id.mPlayLl).visibility = View.GONE
        } else {
            this.view!!.findViewById<TextView>(R.id.mRecordingTv).visibility = View.GONE
            this.view!!.findViewById<PercentRelativeLayout>(R.id.mPlayLl).visibility =
                View.VISIBLE
        }
        if (musicInfo != null) {
            this.view!!.findViewById<TextView>(R.id.mMusicTv).text =
                musicInfo?.title + musicInfo?.artist
        }

        this.view!!.findViewById<TextView>(R.id.mRecordingTv).setOnClickListener(this)
        this.view!!.findViewById<TextView>(R.id.mPlayTv).setOnClickListener(this)
        this.view!!.findViewById<TextView>(R.id.mClearTv).setOnClickListener(this)
        this.view!!.findViewById<TextView>(R.id.mMusicTv).setOnClickListener(this)
        this.view!!.findViewById<TextView>(R.id.mCompleteTv).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.mClearTv -> {
                voiceFilePath = ""
                view!!.findViewById<TextView>(R.id.mRecordingTv).visibility = View.VISIBLE
                view!!.findViewById<PercentRelativeLayout>(R.id.mPlayLl).visibility =
                    View.GONE
            }
            R.id.mMusicTv -> {
                // The chosen entity comes back through onActivityResult, matched on the same
                // MUSIC_SELECT code.
                LaunchUtil.startLocalMusicActivity(this, RequestCode.MUSIC_SELECT)
            }
            R.id.mRecordingTv -> {
                if (dialog == null) {
                    dialog = VoiceRecordBottomDialog()
                    dialog?.setRecordCompleteListener(this)
                }
                dialog?.show(activity?.supportFragmentManager, "voice_record")
            }
            R.id.mPlayTv -> {
                // The tap toggles playback: while playing, the player is stopped, released and
                // dropped; otherwise a new player is built for voiceFilePath. Errors such as an
                // empty or unreadable path show the exception message as a toast.
                if (mPlayer != null && mPlayer!!.isPlaying) {
                    try {
                        mPlayer?.stop()
                        mPlayer?.release()
                        mPlayer = null
                    } catch (e: Exception) {
                        ToastUtils.showShort(e.message)
                    }
                } else {
                    try {
                        // A finished or failed player is released before the next one.
                        mPlayer?.release()
                        mPlayer = MediaPlayer()
                        mPlayer?.setDataSource(voiceFilePath)
                        // prepare is synchronous, so start can follow it directly.
                        mPlayer?.prepare()
                        mPlayer?.start()
                    } catch (e: Exception) {
                        ToastUtils.showShort(e.message)
                    }
                }
            }
            R.id.mCompleteTv -> {
                // If no listener is set, the sheet only closes.
                mItemSelectionListener?.complete(voiceFilePath, musicInfo)
                dismiss()
            }
        }
    }

    fun setItemSelectionListener(itemSelection: SpeedItemSelection) {
        mItemSelectionListener = itemSelection
    }

    fun setItemType(type: Int, voiceFilePath: String, musicInfo: LansongLocalMusicEntity?) {
        this.type = type
        this.voiceFilePath = voiceFilePath
        this.musicInfo = musicInfo
    }

    /**
     * Called by VoiceRecordBottomDialog, so later play and complete taps use the new path.
     */
    override fun recordComplete(voiceFileName: String) {
        voiceFilePath = voiceFileName
        view!!.findViewById<TextView>(R.id.mRecordingTv).visibility = View.GONE
        view!!.findViewById<PercentRelativeLayout>(R.id.mPlayLl).visibility = View.VISIBLE
    }

    interface SpeedItemSelection {
        fun complete(
            voiceFileName: String = "",
            musicInfo: LansongLocalMusicEntity?
        )
    }

    override fun onPause() {
        super.onPause()
        // Stopping on pause keeps audio from going on after the sheet leaves the foreground; a
        // player that has finished but is not playing is left for the next play tap to release.
        if (mPlayer != null && mPlayer!!.isPlaying) {
            try {
                mPlayer?.stop()
                mPlayer?.release()
                mPlayer = null
            } catch (e: Exception) {
                ToastUtils.showShort(e.message)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // MUSIC_SELECT is the request code passed to startLocalMusicActivity. This sets only the
        // title, while onViewCreated shows the title followed by the artist.
        if (requestCode == RequestCode.MUSIC_SELECT) {
            // A null intent leaves musicInfo null, and the label then shows no title.
            musicInfo = data?.getSerializableExtra("result") as LansongLocalMusicEntity?
            view!!.findViewById<TextView>(R.id.mMusicTv).text = musicInfo?.title
        }
    }
}
