/*
 * Builds a music picker from two sources: .m4r files in the app's assets root, then device audio
 * from MediaStore. Both lists go into one adapter, asset entries first. Tapping an item returns
 * that entity to the calling screen and closes the picker.
 */
package app.galtevex.cn.lansong.activity

import android.content.Intent
import android.provider.MediaStore
import app.galtevex.cn.R
import app.galtevex.cn.base.BaseActivity
import app.galtevex.cn.lansong.adapter.LocalMusicAdapter
import app.galtevex.cn.lansong.entity.LansongLocalMusicEntity
import com.blankj.utilcode.util.ToastUtils
import kotlinx.android.synthetic.main.activity_local_music.*
import java.io.IOException

class LocalMusicActivity : BaseActivity(), LocalMusicAdapter.OnItemClickListener {

    private var mAdapter: LocalMusicAdapter? = null

    override fun initAllViews() {
        setTopTitle("本地音乐")
        val assetsList = listM4rOfAssets()
        mAdapter = LocalMusicAdapter(assetsList)  //本地音乐数据适配器
        mAdapter?.addMusicEntityList(getLocalMusic());  //加载本地音乐数据
        mMusicListRecyclerView.adapter = mAdapter
        mAdapter?.setOnItemClickListener(this)
        // Checked only after both sources are loaded, so the toast shows only when assets and
        // device both give nothing.
        if (mAdapter?.getMusicEntityList()?.size == 0) {
            ToastUtils.showShort("暂无本地音乐")
        }
    }

    override fun initViewsListener() {

    }


    override fun onItemClick(data: LansongLocalMusicEntity) {
        val intent = Intent()
        intent.putExtra("result", data)
        // The caller gets result code 200 and reads the chosen entity from the "result" extra.
        setResult(200, intent)
        finish()
    }

    override fun needLoadingView(): Boolean {
        return false
    }

    override fun setLayoutResourceId(): Int {
        return R.layout.activity_local_music
    }


    private fun listM4rOfAssets(): ArrayList<LansongLocalMusicEntity> {
        val assetEntityList: ArrayList<LansongLocalMusicEntity> = ArrayList()
        // An empty path lists only the assets root; subfolders are not searched.
        val fileNames: Array<String>? = getFileM4rFromAssets("")
        if (fileNames != null) {
            val len = fileNames.size
            if (len != 0) {
                // Only the .m4r sound files of the root are music; fonts, keys and folders are not.
                for (i in 0 until len) {
                    if (!fileNames[i].endsWith(".m4r", true)) continue
                    // Asset entries have no file path or known length, so url is the marker
                    // "assets" and duration is zero.
                    val entity = LansongLocalMusicEntity(0L, fileNames[i], url = "assets", duration = 0L)
                    assetEntityList.add(entity)
                }
            }
        }
        return assetEntityList
    }


    private fun getFileM4rFromAssets(assetsPath: String): Array<String>? {
        var files: Array<String>? = null
        try {
            // On IOException this returns null, which listM4rOfAssets treats the same as an empty
            // assets folder.
            files = assets.list(assetsPath)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return files
    }

    private fun getLocalMusic(): ArrayList<LansongLocalMusicEntity> {
        // Rows come sorted by TITLE_KEY, so device songs keep that order in the list.
        val cursor = contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            null, null, null, MediaStore.Audio.Media.TITLE_KEY
        )
        val listMusic = ArrayList<LansongLocalMusicEntity>()
        //遍历
        if (cursor.moveToFirst())
            // Runs once per row; moveToNext is at the end of each pass. When there are no rows,
            // moveToFirst fails and the loop is skipped.
            for (i in 0 until cursor.count) {
                val name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)) //得到本地音乐中的歌名
                val singer = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)) //得到本地音乐中歌手
                val time = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)) //得到本地音乐中歌曲的时长
                val path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)) //得到本地音乐中歌曲的路径
                val isMusic = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC)) //得到本地音乐中歌曲是否是音乐文件，还是录音等

                //只保留音乐文件，且时长不少于30秒
                if (isMusic != 0 && time / 30000 >= 1)
                {
                    //自定义的实体
                    val entity = LansongLocalMusicEntity(0, name, singer, path, time)
                    listMusic.add(entity)
                }

                cursor.moveToNext()
            }
        // The cursor is closed only after every row has been read.
        cursor.close()
        return listMusic
    }

}
