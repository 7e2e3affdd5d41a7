/*
 * A bottom sheet offers two cut options, forwards the tapped one to a VideoCutOnClickListener and
 * then closes itself. The listener is a public property that can be assigned directly or through
 * setVideoCutOnClickListener, and it must be set before a tap for the choice to reach anyone.
 */
package app.galtevex.cn.lansong.dialog

import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import app.galtevex.cn.R

class VideoCutBottomDialog : BottomSheetDialogFragment(), View.OnClickListener {
    var onClickListener: VideoCutOnClickListener? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.lansong_dialog_video_cut, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<TextView>(R.id.mVideoCutImageTv).setOnClickListener(this)
        this.view!!.findViewById<TextView>(R.id.mVideoCutTimeTv).setOnClickListener(this)
    }


    fun setVideoCutOnClickListener(onClickListener: VideoCutOnClickListener) {
        this.onClickListener = onClickListener
    }

    /**
     * Each branch calls the listener before dismiss, so the callback runs while the sheet is still
     * shown; with no listener set, a tap only closes the sheet.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.mVideoCutTimeTv -> {
                onClickListener?.videoCutTimeOnClick()
                dismiss()

            }
            R.id.mVideoCutImageTv -> {
                onClickListener?.videoCutImageOnClick()
                dismiss()
            }
        }
    }

    interface VideoCutOnClickListener {
        fun videoCutTimeOnClick()
        fun videoCutImageOnClick()
    }
}
