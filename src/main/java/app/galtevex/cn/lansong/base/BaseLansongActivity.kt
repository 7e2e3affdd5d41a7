/*
 * Base activity that opens the Matisse picker for images or videos, can send the first picked
 * image through UCrop, and leaves the results in fields for subclasses to read.
 * callAlbumForLansong stores the crop flags and target size, which onActivityResult and
 * startCropForLansong read later. Picked images are appended to mFiles and picked videos to
 * mVideoFileList. A successful crop fills mFinalCropFile and mFinalBitmap. The activity is also
 * the video editor's progress listener: setLansongProgress opens a dialog, and onProgress updates
 * it and closes it at 100.
 */
package app.galtevex.cn.lansong.base

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.support.v4.app.ActivityCompat
import android.util.Log

import app.galtevex.cn.R
import app.galtevex.cn.base.BaseActivity
import app.galtevex.cn.constant.RequestCode
import app.galtevex.cn.util.FileUtil
import app.galtevex.cn.weight.MyGlideEngine
import app.galtevex.cn.weight.ProgressDialog

import com.lansosdk.videoeditor.VideoEditor
import com.lansosdk.videoeditor.onVideoEditorProgressListener
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import com.yalantis.ucrop.model.AspectRatio
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

abstract class BaseLansongActivity : BaseActivity(), onVideoEditorProgressListener {
    /**
     * Target crop width and height in pixels. They cap UCrop's output, give the third aspect-ratio
     * option its values and set the size of mFinalBitmap.
     */
    private var mWidth = 0F
    private var mHeight = 0F
    private var mNeedCrop = false
    private var mLansong = false
    private var mAlbumList: List<Uri> = ArrayList<Uri>()
    private var mMaxCount = 1

    /**
     * mFiles and mVideoFileList are only appended to in this class, so results from repeated picks
     * pile up.
     */
    @JvmField
    var mFiles = ArrayList<File>()
    private var mFinalPicUri: Uri? = null
    var mVideoList: List<Uri> = ArrayList<Uri>()
    var mVideoFileList = ArrayList<File>()
    private var mFinalCropFile: File? = null
    open var mFinalBitmap: Bitmap? = null

    var mDialog: ProgressDialog? = null


    private fun startCropForLansong(uri: Uri) {
        // The crop destination is a JPEG in the app cache, named from the current time to the
        // second.
        val timestamp = SimpleDateFormat("yyyyMMddHHmmss").format(Date())
        val destinationUri = Uri.fromFile(File(cacheDir, "$timestamp.jpeg"))

        val uCrop = UCrop.of(uri, destinationUri)
        val options = UCrop.Options()
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL)
        options.setToolbarColor(ActivityCompat.getColor(this, R.color.colorPrimary))
        options.setStatusBarColor(ActivityCompat.getColor(this, R.color.colorPrimary))
        options.setFreeStyleCropEnabled(true)
        // The leading 2 is the index of the option selected at start, which is the third entry
        // built from mWidth and mHeight.
        options.setAspectRatioOptions(
            2,
            AspectRatio("1:1", 1F, 1F),
            AspectRatio("3:4", 3F, 4F),
            AspectRatio("原始比例", mWidth, mHeight),
            AspectRatio("3:2", 3F, 2F),
            AspectRatio("16:9", 16F, 9F)
        )
        options.setShowCropFrame(true)
        uCrop.withOptions(options)
        uCrop.withMaxResultSize(mWidth.toInt(), mHeight.toInt())
        // The result comes back to onActivityResult under CROP_IMAGE.
        uCrop.start(this, RequestCode.CROP_IMAGE)

    }

    fun callAlbumForLansong(
        maxCount: Int = 1,
        needCrop: Boolean = false,
        width: Float = 0f,
        height: Float = 0f,
        fromLansong: Boolean = false
    ) {
        // These values are kept in fields because the picker's result arrives later in
        // onActivityResult, which reads mNeedCrop, mWidth and mHeight there.
        mMaxCount = maxCount
        mNeedCrop = needCrop
        mLansong = fromLansong
        mWidth = width //最后裁出来的宽px
        mHeight = height //高px

        Matisse.from(this)
            .choose(MimeType.ofImage())//图片类型
            .showSingleMediaType(true)//自动根据选择的类型过滤
            .theme(R.style.Matisse_Dracula)//主题
            .countable(true)//true:选中后显示数字;false:选中后显示对号
            .maxSelectable(maxCount)//可选的最大数
            .gridExpectedSize(resources.getDimensionPixelSize(R.dimen.grid_expected_size))//图片显示表格的大小
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)//方向
            .thumbnailScale(0.85f)//缩放比例
            .imageEngine(MyGlideEngine())//图片加载方式，Glide4需要自定义实现
            .forResult(RequestCode.IMAGE_SELECT /*图片图库码*/)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            RequestCode.IMAGE_SELECT -> {
                if (data != null) {
                    mAlbumList = Matisse.obtainResult(data)
                    if (mNeedCrop) {
                        // Only the first selected image is cropped. Any others stay in mAlbumList
                        // and are not added to mFiles.
                        startCropForLansong(mAlbumList[0])
                    } else {
                        for (item in mAlbumList) {
                            mFiles.add(FileUtil.getFileByUri(item, this))
                        }
                    }
                } else {
                    // When the picker returns no intent, an entry is still appended, so the list
                    // grows by one for that result as well.
                    mFiles.add(File(""))
                }
            }

            RequestCode.VIDEO_SELECT -> {
                if (data != null) {
                    mVideoList = Matisse.obtainResult(data)
                    for (item in mVideoList) {
                        mVideoFileList.add(FileUtil.getFileByUri(item, this))
                    }
                } else {
                    mVideoFileList.add(File(""))
                }
            }

            RequestCode.CROP_IMAGE -> {
                // A failed crop answers with an error and no output, so only RESULT_OK is read.
                if (resultCode == RESULT_OK && data != null) {
                    mFinalPicUri = UCrop.getOutput(data)
                    val path = FileUtil.getFilePathByUri(this, mFinalPicUri)
                    mFinalCropFile = File(path)
                    // The decoded crop is stretched to exactly mWidth by mHeight, so the shape can
                    // change. For example, a 1200×900 crop with a 600×600 target becomes a 600×600
                    // bitmap.
                    mFinalBitmap =
                        Bitmap.createScaledBitmap(BitmapFactory.decodeFile(path), mWidth.toInt(), mHeight.toInt(), true)
                    // Shows the output width that UCrop reports, or -11 if that extra is absent.
                    showToast("width  ${data.getIntExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, -11)}")

                }
            }
        }


    }

    //相册 只有视频
    fun callVideo(maxCount: Int = 1) {
        // The picker below uses the maxCount argument directly; mMaxCount only records it.
        mMaxCount = maxCount

        Matisse.from(this)
            .choose(MimeType.ofVideo())//视频类型
            .showSingleMediaType(true)//自动根据选择的类型过滤
            .theme(R.style.Matisse_Dracula)//主题
            .countable(true)//true:选中后显示数字;false:选中后显示对号
            .maxSelectable(maxCount)//可选的最大数
            .gridExpectedSize(resources.getDimensionPixelSize(R.dimen.grid_expected_size))//图片显示表格的大小
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)//方向
            .thumbnailScale(0.85f)//缩放比例
            .imageEngine(MyGlideEngine())//图片加载方式，Glide4需要自定义实现
            .forResult(RequestCode.VIDEO_SELECT)
    }

    /**
     * The activity registers itself as the editor's listener before the dialog exists, and
     * onProgress guards with ?. in case progress arrives first. If showing the dialog throws, the
     * error is caught and only a toast is shown, while mDialog stays assigned.
     */
    fun setLansongProgress(editor: VideoEditor, msg: String = "请稍后...") {
        editor.setOnProgessListener(this)
        mDialog = ProgressDialog()
        mDialog?.setMsg(msg)
        try {
            mDialog?.show(supportFragmentManager, "Dialog")

        } catch (e: Exception) {
            showToast("ilig")
        }

    }

    /**
     * Each percent value is passed to the dialog. At 100 the dialog is dismissed and cleared, so
     * later calls do nothing until setLansongProgress creates a new dialog.
     */
    override fun onProgress(v: VideoEditor?, percent: Int) {
        Log.e("progress_test", percent.toString() + "         ~~~~")
        mDialog?.setProgress(percent)
        if (percent == 100) {
            mDialog?.dismiss()
            mDialog = null
        }
    }
}
