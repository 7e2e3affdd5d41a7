package app.galtevex.cn.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** Inflates setLayoutResouceId, then runs initAllViews and initViewsListener once the view exists. */
abstract class BaseFragment : Fragment(), View.OnClickListener {

    abstract fun setLayoutResouceId(): Int

    /** True shows the host's wait dialog while the page starts. */
    abstract fun needLoading(): Boolean

    abstract fun initAllViews()

    abstract fun initViewsListener()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(setLayoutResouceId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (needLoading()) {
            (activity as? BaseActivity)?.showQQWaitDialog()
        }
        initAllViews()
        initViewsListener()
    }

    override fun onClick(v: View) {
    }
}
