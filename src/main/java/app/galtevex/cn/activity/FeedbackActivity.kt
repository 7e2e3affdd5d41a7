/*
 * Shows a screen whose back button closes it, and whose two views mQQTv and mWeChatTv act as a
 * pair. Clicking either one selects it and deselects the other.
 */
package app.galtevex.cn.activity

import android.view.View
import app.galtevex.cn.R
import app.galtevex.cn.base.BaseActivity
import kotlinx.android.synthetic.main.activity_feedback.*

class FeedbackActivity : BaseActivity() {
    override fun needLoadingView(): Boolean {
        return false
    }

    override fun setLayoutResourceId(): Int {
        return R.layout.activity_feedback
    }

    override fun initViewsListener() {
        mBackIv.setOnClickListener(this)

        mQQTv.setOnClickListener(this)
        mWeChatTv.setOnClickListener(this)

        // mQQTv starts selected, which is the same state the click handler sets when mQQTv is
        // clicked.
        mWeChatTv.isSelected = false
        mQQTv.isSelected = true
    }

    override fun initAllViews() {


    }

    // Each branch for the two views clears one flag and then sets the other, so exactly one of
    // them stays selected.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.mBackIv -> finish()
            R.id.mQQTv -> {
                mWeChatTv.isSelected = false
                mQQTv.isSelected = true
            }
            R.id.mWeChatTv -> {
                mQQTv.isSelected = false
                mWeChatTv.isSelected = true
            }
        }
    }

}
