/*
 * Hosts two fragments in R.id.content, switches between them from two tabs, and starts the
 * LanSoEditor SDK. initFragment adds both fragments with mineFragment hidden. selectCurrent shows
 * one fragment, hides the other, marks the matching tab as selected and stores the index in
 * currentPosition. Pressing back twice within two seconds exits the app.
 */
package app.galtevex.cn.activity

import app.galtevex.cn.AppManager
import app.galtevex.cn.R
import app.galtevex.cn.base.BaseActivity
import com.blankj.utilcode.util.ToastUtils
import com.example.administrator.myapplication.fragment.HomeMineFragment
import com.example.administrator.myapplication.fragment.HomeVideoFragment
import com.lansosdk.videoeditor.LanSoEditor
import kotlinx.android.synthetic.main.activity_home.*

class MainActivity : BaseActivity() {

    private var currentPosition: Int = 0
    private var videoFragment: HomeVideoFragment = HomeVideoFragment()
    private var mineFragment: HomeMineFragment = HomeMineFragment()


    // Holds the time of the last back press that showed the toast. It starts at 0, so the first
    // press always shows the toast.
    private var mExitTime: Long = 0

    override fun needLoadingView(): Boolean {
        return false
    }

    override fun setLayoutResourceId(): Int {
        return R.layout.activity_home
    }

    override fun initViewsListener() {
        ll_home_video.setOnClickListener { selectCurrent(0) }
        ll_home_mine.setOnClickListener { selectCurrent(1) }
        selectCurrent(currentPosition)
    }

    override fun initAllViews() {

        LanSoEditor.initSDK(applicationContext, "sheng2_LanSongSDK_android.key")
        initFragment()
    }

    private fun initFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.content, videoFragment)
        // Adding mineFragment hidden means only videoFragment is visible once this transaction
        // commits.
        transaction.add(R.id.content, mineFragment).hide(mineFragment)

        transaction.commit()

    }

    private fun selectCurrent(i: Int) {
        currentPosition = i
        val transaction = supportFragmentManager.beginTransaction()

        // Any index other than 0 or 1 commits an empty transaction and only changes
        // currentPosition.
        when (i) {
            0 -> {
                transaction.show(videoFragment).hide(mineFragment)
                ll_home_video.isSelected = true
                ll_home_mine.isSelected = false
            }
            1 -> {
                transaction.hide(videoFragment).show(mineFragment)
                ll_home_video.isSelected = false
                ll_home_mine.isSelected = true
            }

        }
        transaction.commit()
    }





    override fun onBackPressed() {
        // The strict comparison means a gap of exactly 2000 ms exits. For example, after a toast
        // at 9000 ms, a press at 10000 ms exits. A press at 12000 ms instead shows the toast again
        // and resets the time.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            ToastUtils.showShort("再按一次退出程序")

            mExitTime = System.currentTimeMillis()
        } else {
            AppManager.getInstance().AppExit(this)
        }

    }
}
