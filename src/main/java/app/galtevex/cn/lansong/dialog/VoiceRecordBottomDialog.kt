/*
 * Shows a bottom sheet whose talk button hands every touch to VoiceRecorderView. When that view
 * reports a finished recording's path, the path goes to the listener if one is set, and the sheet
 * then closes.
 */
package app.galtevex.cn.lansong.dialog

import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.galtevex.cn.R
import app.galtevex.cn.lansong.weight.VoiceRecorderView

/**
 * Press-and-hold recording: the button's touches go to VoiceRecorderView; a finished recording is
 * handed to the listener and closes the sheet.
 */
class VoiceRecordBottomDialog : BottomSheetDialogFragment() {
    /**
     * This stays null until setRecordCompleteListener is called; a recording that finishes before
     * then still closes the sheet but is reported to no one.
     */
    private var recordCompleteListener: RecordCompleteListener? = null

    interface RecordCompleteListener {
        fun recordComplete(voiceFileName: String)
    }

    fun setRecordCompleteListener(listener: RecordCompleteListener) {
        recordCompleteListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.lansong_dialog_voice_record, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recorder = view.findViewById<VoiceRecorderView>(R.id.mVoiceRecorderView)
        // The lambda's value is what onPressToSpeakBtnTouch returns, and that Boolean tells the
        // touch system whether this view consumed the event.
        view.findViewById<View>(R.id.mPressToSpeakTv).setOnTouchListener { v, event ->
            recorder.onPressToSpeakBtnTouch(v, event) { path ->
                recordCompleteListener?.recordComplete(path)
                dismiss()
            }
        }
    }
}
