/*
 * Screen whose back button closes it. During setup it makes the mTitleHideRl background fully
 * transparent.
 */
package app.galtevex.cn.activity

import android.graphics.Color
import android.view.View
import app.galtevex.cn.R
import app.galtevex.cn.base.BaseActivity
import kotlinx.android.synthetic.main.activity_open_vip.*

class OpenVipActivity : BaseActivity() {
    override fun needLoadingView(): Boolean {
        return false
    }

    override fun setLayoutResourceId(): Int {
        return R.layout.activity_open_vip
    }


    override fun initAllViews() {
        // An alpha of 0 makes the white invisible, so whatever lies behind mTitleHideRl shows
        // through.
        mTitleHideRl.setBackgroundColor(Color.argb(0, 255, 255, 255))

    }

    override fun initViewsListener() {
        mBackIv.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.mBackIv -> finish()
        }
    }

}
