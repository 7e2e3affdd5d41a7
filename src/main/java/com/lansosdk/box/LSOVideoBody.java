/*
 * Checks a video file with BoxMediaInfo and copies its size, rotation, duration, audio presence
 * and rounded frame rate into public fields. The constructor throws when the file cannot be read,
 * has no video, or is shorter than 0.5 s.
 */
package com.lansosdk.box;

import java.io.IOException;

/**
 * 视频的Body.
 */

public class LSOVideoBody {
	/**
	 * 视频文件路径.
	 */
	public String videoPath;
	/**
	 * 视频的宽高
	 */
	public int width, height;
	/**
	 * 视频的帧率,无小数点
	 */
	public int frameRate;
	/**
	 * 视频的时长;单位秒
	 */
	public float vDurationS;
	/**
	 * 此视频是否有音频
	 */
	public boolean hasAudio;
	/**
	 * 如果有音频,此字段是音频的时长.
	 */
	public float aDurationS;
	/**
	 * 视频的旋转角度;
	 */
	public float rotateAngle;

	private long handle = 0l;
	/**
	 * @param path 路径不能为空或者不存在.
	 * @throws IOException 当有任何错误的时候throw.
	 */
	public LSOVideoBody(String path) throws IOException {
		info = new BoxMediaInfo(path);
		if (!info.prepare() || !info.isHaveVideo() || info.vDuration < 0.5f) {
			throw new IOException("video path error. " + path);
		}else {
			videoPath = path;
			
			width = info.getWidth();
			height = info.getHeight();
			rotateAngle = info.vRotateAngle;
			vDurationS = info.vDuration;
			hasAudio = info.isHaveAudio();
			// Rounded to nearest, e.g. 29.97 becomes 30; getFrameRate returns the unrounded value
			// from info.
			frameRate =(int) (info.vFrameRate + 0.5f);
			if (hasAudio) {
				// Left at 0 when the file has no audio.
				aDurationS = info.aDuration;
			}
		}
	}

	/**
	 * 获取此视频的时长,如果有音频,时长主要已视频的时长为准.
	 * @return 秒
	 */
	public float getDurationS() {
		return vDurationS;
	}

	/**
	 * 获取此视频帧率
	 * @return
	 */
	public float getFrameRate() {
		return info.vFrameRate;
	}

	public BoxMediaInfo info;

	public void loading() {

	}
}
