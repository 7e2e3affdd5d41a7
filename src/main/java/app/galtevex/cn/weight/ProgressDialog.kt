/*
 * Non-cancelable DialogFragment that shows a message and a round progress indicator. The message
 * is read only in onViewCreated, so setMsg must be called before the view is built. setProgress
 * needs an existing view and throws before one exists. show and dismiss both commit while allowing
 * state loss, so they can still run after the host's state is saved.
 */
package app.galtevex.cn.weight

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.galtevex.cn.R
import app.galtevex.cn.lansong.weight.TextRoundProgress

/**
 * 带进度条的等待框
 */
class ProgressDialog : DialogFragment() {
    private var mMsg = ""

    fun setProgress(progress:Int){
        view!!.findViewById<TextRoundProgress>(R.id.dialogTrp).progress=progress
    }

    fun setMsg(msg:String="请稍后"){
        mMsg=msg
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_ls_progress, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.dialogMsgTv).text=mMsg
        // Set here once the view exists, so neither back presses nor outside taps close the
        // dialog.
        isCancelable = false
    }


    override fun show(manager: FragmentManager, tag: String) {
        // 通过反射清除 mDismissed 和 mShownByMe 标志
        try {
            // If either field is not found, the exception is only printed and the fragment is
            // still added below.
            val dialogFragmentClass = Class.forName("android.support.v4.app.DialogFragment")
            val field = dialogFragmentClass.getDeclaredField("mDismissed")
            field.setAccessible(true)
            field.set(this, false)
            val shownByMe = dialogFragmentClass.getDeclaredField("mShownByMe")
            shownByMe.setAccessible(true)
            shownByMe.set(this, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        ft.commitAllowingStateLoss()
    }

    override fun dismiss() {
        dismissAllowingStateLoss()
    }
}
