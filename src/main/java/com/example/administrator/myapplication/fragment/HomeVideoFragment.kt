/*
 * Turns each tool entry on the page into a pick-then-open flow. A tap records which tool screen is
 * waiting and opens a single-video picker. The picker's answer then opens that screen with the
 * chosen video's file path. pendingTool is the only state carried from the tap to the answer.
 */
package com.example.administrator.myapplication.fragment

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import app.galtevex.cn.R
import app.galtevex.cn.base.BaseFragment
import app.galtevex.cn.constant.RequestCode
import app.galtevex.cn.lansong.activity.VideoAddCoverActivity
import app.galtevex.cn.lansong.activity.VideoAddWatermarkActivity
import app.galtevex.cn.lansong.activity.VideoChangeVoiceActivity
import app.galtevex.cn.lansong.activity.VideoCompressionActivity
import app.galtevex.cn.lansong.activity.VideoCutActivity
import app.galtevex.cn.lansong.activity.VideoPlayBackActivity
import app.galtevex.cn.lansong.activity.VideoRotateActivity
import app.galtevex.cn.lansong.activity.VideoSpeedActivity
import app.galtevex.cn.util.FileUtil
import app.galtevex.cn.util.LaunchUtil
import app.galtevex.cn.weight.MyGlideEngine
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

/** The video tools: each entry picks one video and opens its tool's screen with it. */
class HomeVideoFragment : BaseFragment() {

    /**
     * Each entry's view id maps to its tool screen, and the keys are also the ids that get the
     * click listener, so one new pair wires a new entry.
     */
    private val tools = mapOf(
        R.id.mVideoCutTv to VideoCutActivity::class.java,
        R.id.mVideoCompressTv to VideoCompressionActivity::class.java,
        R.id.mVideoPlayBackTv to VideoPlayBackActivity::class.java,
        R.id.mVideoRotateTv to VideoRotateActivity::class.java,
        R.id.mVideoSpeedTv to VideoSpeedActivity::class.java,
        R.id.mVideoChangeVoiceTv to VideoChangeVoiceActivity::class.java,
        R.id.mVideoAddCoverTv to VideoAddCoverActivity::class.java,
        R.id.mVideoAddWatermarkTv to VideoAddWatermarkActivity::class.java
    )

    /** The tool waiting for the picked video. */
    private var pendingTool: Class<out Activity>? = null

    override fun setLayoutResouceId(): Int = R.layout.fragment_home_video

    override fun needLoading(): Boolean = false

    override fun initAllViews() {
    }

    override fun initViewsListener() {
        for (id in tools.keys) {
            // The view exists at this point because BaseFragment calls this from onViewCreated.
            view!!.findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View) {
        // For an id that is not a tool, the method returns before the assignment, so the earlier
        // pending tool stays.
        pendingTool = tools[v.id] ?: return
        // The picker offers videos only, allows a single choice, and sends its answer back to this
        // fragment under RequestCode.VIDEO_SELECT.
        Matisse.from(this)
            .choose(MimeType.ofVideo())
            .showSingleMediaType(true)
            .theme(R.style.Matisse_Dracula)
            .countable(true)
            .maxSelectable(1)
            .gridExpectedSize(resources.getDimensionPixelSize(R.dimen.grid_expected_size))
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .thumbnailScale(0.85f)
            .imageEngine(MyGlideEngine())
            .forResult(RequestCode.VIDEO_SELECT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val tool = pendingTool
        // Another request, a cancelled pick, a missing intent or no waiting tool all end here
        // without opening anything.
        if (requestCode != RequestCode.VIDEO_SELECT || resultCode != Activity.RESULT_OK || data == null || tool == null) {
            return
        }
        // Only the first picked item is used, and an empty result ends here.
        val uri = Matisse.obtainResult(data).firstOrNull() ?: return
        LaunchUtil.startVideoActivity(activity, tool, FileUtil.getFilePathByUri(activity, uri))
    }
}
