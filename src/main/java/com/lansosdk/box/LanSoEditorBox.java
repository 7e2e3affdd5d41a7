/*
 * Static helpers for the editing library: a version and device string, a CPU level probe, camera
 * and microphone checks, and temporary-directory settings passed on to FileUtil2.
 */
package com.lansosdk.box;

import android.content.Context;
import android.hardware.Camera;

import java.io.File;
import java.lang.reflect.Field;

public class LanSoEditorBox {
	
    /**
     * Bit in micPermissionFlags that marks a missing audio permission.
     */
    public static final byte NO_AUDIO_PERMISSION = 0x2;  
    
	public static String VERSION_BOX=VersionInfo.VERSION;

	
	public static String getBoxInfo() {
		return "LanSoEditorBox version:" + VERSION_BOX +
				"<--pixelRead:"+DeviceFlags.getPixelRead()+" getCPULevel:"+getCPULevel();
	}
 
	public static void unInit() {
		
	}

	/**
	 * 初始化的时候进行一次检测;
	 * @param ctx
	 */
	public static void init(Context ctx) {
		
		// Called for its probe; the level is not kept here.
		DeviceFlags.getCpuLevel();

	}
    
    public static int getCPULevel(){
    	return DeviceFlags.getCpuLevel();
    }
    
    static byte micPermissionFlags = 0x0;

	/**
	 * 检测摄像头是否能用.
	 */
	public static boolean cameraIsCanUse() {
		// The camera counts as usable only if camera 0 opens and a get/set of its parameters does
		// not throw.
		boolean canUse = true;
		Camera camera = null;
		try {
			camera = CameraHelper.openCamera(0);
			if (camera != null) {
				Camera.Parameters parameters = camera.getParameters();

				camera.setParameters(parameters);
			} else {
				canUse = false;
			}
		} catch (Exception e) {
			canUse = false;
		}
		if (canUse) {
			try {
				// Reads a private flag from the Camera object by reflection; if that field cannot
				// be read, the camera is still treated as usable.
				Field field = camera.getClass().getDeclaredField("mHasPermission");
				field.setAccessible(true);
				canUse = field.getBoolean(camera);
			} catch (Exception e) {
				canUse = true;
			}
		}
		try {
			if (camera != null) {
				CameraHelper.releaseCamera();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return canUse;
	}

	public static boolean checkMicPermission(Context ctx) {
		micPermissionFlags = 0x0;
		// The flags are cleared first and read only after the checker thread joins, so only bits
		// set during this check count.
		Thread thread = new Thread(new MicPermissionChecker());
		thread.start();
		try {
			thread.join();
		} catch (Exception e) {
		}
		return (micPermissionFlags & NO_AUDIO_PERMISSION) != NO_AUDIO_PERMISSION;
	}

	// File-path related operations.

	public static boolean fileExist(String path) {
		if (path == null)
			return false;

		File file = new File(path);
		// An empty file counts as missing.
		return file.exists() && file.length() > 0;
	}

	/**
	 * 获取临时文件夹.
	 * 
	 * @return 临时文件夹
	 */
	public static String getTempFileDir() {
		return FileUtil2.getTempDir();
	}

	/**
	 * 设置临时文件夹.
	 * @param tmpPath
	 */
	public static void setTempFileDir(String tmpPath) {
		FileUtil2.setTempDir(tmpPath);
	}

	public static void setTempFileDir(String path, String asset, String assetPath) {
		FileUtil2.setTempDir(path, asset, assetPath);
	}	

}
