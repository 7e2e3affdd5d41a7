/*
 * Fragment built from fragment_home_mine that routes taps on four views. Three of them open
 * SettingActivity, FeedbackActivity or OpenVipActivity, and the invite row opens a dialog. The
 * fragment itself is the click listener for all four views, and it registers itself in
 * initViewsListener.
 */
package com.example.administrator.myapplication.fragment

import android.app.Dialog
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.galtevex.cn.R
import app.galtevex.cn.activity.FeedbackActivity
import app.galtevex.cn.activity.OpenVipActivity
import app.galtevex.cn.activity.SettingActivity
import app.galtevex.cn.base.BaseFragment
import com.zhy.android.percent.support.PercentLinearLayout

class HomeMineFragment : BaseFragment() {



    override fun setLayoutResouceId(): Int {
        return R.layout.fragment_home_mine
    }

    override fun initAllViews() {

    }

    override fun initViewsListener() {
        // Each lookup uses view!!, so this throws if it is called before the layout is inflated.
        view!!.findViewById<LinearLayout>(R.id.mSettingLl).setOnClickListener(this)
        view!!.findViewById<PercentLinearLayout>(R.id.mProblemReportLayout).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.mOpenVipTv).setOnClickListener(this)
        view!!.findViewById<PercentLinearLayout>(R.id.mInviteLayout).setOnClickListener(this)
    }

    override fun needLoading(): Boolean {
        return false
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.mSettingLl ->startActivity(Intent(activity,SettingActivity::class.java))
            R.id.mProblemReportLayout ->startActivity(Intent(activity,FeedbackActivity::class.java))
            R.id.mOpenVipTv ->startActivity(Intent(activity,OpenVipActivity::class.java))
            R.id.mInviteLayout ->showInviteDialog()
        }
    }


    /**
     * 弹出邀请好友对话框
     */
    private fun showInviteDialog():Dialog {
        // Inflated with a null parent, so the layout's root params are ignored and the window
        // width set below decides the size.
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_invite, null)
        val imageView = contentView.findViewById<ImageView>(R.id.mCloseIv)
        val dialog = Dialog(activity)
        dialog.setContentView(contentView)
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        imageView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
        dialog.show()
        val screenWidth = resources.displayMetrics.widthPixels
        val lp = dialog.window!!.attributes
        // Width is 80% of the screen width, truncated; on a 1080px-wide screen, 1080 × 0.8 =
        // 864px. It is changed after show() and written back to the window below.
        lp.width = (screenWidth.toDouble() * 0.8).toInt()
        dialog.setCanceledOnTouchOutside(false)
        dialog.window!!.attributes = lp
        return dialog
    }
}
