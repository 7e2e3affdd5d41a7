package app.galtevex.cn.base

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import app.galtevex.cn.AppManager
import app.galtevex.cn.R

/**
 * Sets the layout, then hands the intent to getAttribute and runs initAllViews and
 * initViewsListener, so each of them finds the views. Every screen is kept in AppManager's stack
 * while it lives.
 */
abstract class BaseActivity : AppCompatActivity(), View.OnClickListener {
    private var waitDialog: ProgressDialog? = null

    abstract fun setLayoutResourceId(): Int

    /** True shows the wait dialog while the screen starts. */
    abstract fun needLoadingView(): Boolean

    abstract fun initAllViews()

    abstract fun initViewsListener()

    open fun getAttribute(intent: Intent) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setLayoutResourceId())
        AppManager.getInstance().addActivity(this)
        if (needLoadingView()) {
            showQQWaitDialog()
        }
        getAttribute(intent)
        initAllViews()
        initViewsListener()
    }

    override fun onDestroy() {
        waitDialog?.dismiss()
        AppManager.getInstance().removeActivity(this)
        super.onDestroy()
    }

    override fun onClick(v: View) {
    }

    /**
     * Fills the shared title bar: back finishes the screen; the right button shows rightText (the
     * layout's word when empty) and calls onClick. A 0 style value keeps the layout's look.
     */
    fun setTopTitle(
        title: String,
        titleColor: Int = 0,
        rightText: String = "",
        rightTextColor: Int = 0,
        backIcon: Int = 0,
        rightIcon: Int = 0,
        background: Int = 0,
        backVisibility: Int = View.VISIBLE,
        rightVisibility: Int = View.VISIBLE
    ) {
        val backTv = findViewById<TextView>(R.id.mBaseBackTv)
        val titleTv = findViewById<TextView>(R.id.mBaseTitleTv)
        val rightTv = findViewById<TextView>(R.id.mBaseRightTitleTv)
        titleTv.text = title
        if (titleColor != 0) titleTv.setTextColor(titleColor)
        if (rightText.isNotEmpty()) rightTv.text = rightText
        if (rightTextColor != 0) rightTv.setTextColor(rightTextColor)
        if (backIcon != 0) backTv.setCompoundDrawablesWithIntrinsicBounds(backIcon, 0, 0, 0)
        if (rightIcon != 0) rightTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightIcon, 0)
        if (background != 0) findViewById<View>(R.id.mBaseTitleBar).setBackgroundColor(background)
        backTv.visibility = backVisibility
        rightTv.visibility = rightVisibility
        backTv.setOnClickListener { finish() }
        rightTv.setOnClickListener(this)
    }

    fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    fun showHintDialog(msg: String) {
        showHintDialog(this, msg)
    }

    fun showHintDialog(context: Context, msg: String) {
        AlertDialog.Builder(context)
            .setTitle("提示")
            .setMessage(msg)
            .setPositiveButton("确定", null)
            .show()
    }

    fun showQQWaitDialog(msg: String = "请稍后...") {
        waitDialog?.dismiss()
        waitDialog = ProgressDialog(this).apply {
            setMessage(msg)
            setCancelable(false)
            show()
        }
    }

    /** Closes the wait dialog and toasts msg. */
    fun dismissQQDialog(msg: String) {
        waitDialog?.dismiss()
        waitDialog = null
        showToast(msg)
    }
}
