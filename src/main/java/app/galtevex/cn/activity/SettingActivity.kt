/*
 * Screen without a loading view whose only behaviour is a back button that finishes the activity.
 */
package app.galtevex.cn.activity

import android.view.View
import app.galtevex.cn.R
import app.galtevex.cn.base.BaseActivity
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity() {
    override fun initViewsListener() {
        mBackIv.setOnClickListener(this)
    }

    // Clicks from any view other than mBackIv match no branch and do nothing.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.mBackIv -> finish()
        }
    }


    override fun initAllViews() {


    }

    override fun needLoadingView(): Boolean {
        return false
    }

    override fun setLayoutResourceId(): Int {
        return R.layout.activity_setting
    }


}
