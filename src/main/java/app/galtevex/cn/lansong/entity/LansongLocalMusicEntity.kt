/*
 * Serializable record of one local audio track; url is the only required argument, and the rest
 * default to zero or placeholder text.
 */
package app.galtevex.cn.lansong.entity

import java.io.Serializable

/**
 * 手机的本地音频
 */
class LansongLocalMusicEntity(
    var id: Long = 0,//android所在数据库的id
    var title: String = "未知音乐", //音乐的标题
    var artist: String = "未知歌手", //演唱者
    var url: String, //路径
    var duration: Long = 0//时长
) : Serializable {


    companion object {
        private const val serialVersionUID = 1067527130721881364L
    }
}
