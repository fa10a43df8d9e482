/*
 * Builds storage paths on the device. The root is a GaoSiEx folder on mounted external storage,
 * otherwise the app's internal files directory, and the picture path nests CameraPicture under
 * that root. Each call creates any folder that is missing.
 */
package com.activity.gaosi;

import android.os.Environment;
import android.util.Log;

import com.MaApplication;

import java.io.File;

public class GsUtils
{

	public static final String TAG = "GaoSiEx";
	/** 修改通道名称 */
	public static final int CMD_MODIFY_CHNNAME = 2464;

	/**
	 * 获取抓拍图片的目录路径
	 * 
	 * @return 返回目录路径
	 */
	public static String getCameraPicturePath()
	{
		// With external storage mounted this yields the external root plus /GaoSiEx/CameraPicture,
		// and getRootPath creates the parent first.
		String filePath = getRootPath() + "/CameraPicture";
		File directory = new File(filePath);
		
		if (!directory.exists())
		{
			directory.mkdirs();
		}
		return filePath;
	}

	/**
	 * 获取SD卡根(或APK数据)路径
	 * 
	 * @return 返回SD卡根路径或APK文件数据存储路径
	 */
	public static String getRootPath()
	{
		String strRootPath = "";
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{	// 存在SD卡
			strRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + TAG;
		} else {	// 否则使用APK文件数据存储路径
			strRootPath = getApkDataFilePath();
		}
		// 确定路径是否存在
		File m_RootPath = new File(strRootPath);
		if (!m_RootPath.exists())
		{
			Log.i(GsUtils.TAG, "Root path not exists");
			m_RootPath.mkdirs();
		}
		return strRootPath;
	}

	/**
	 * 获取APK文件数据存储路径
	 * 
	 * @return 返回APK文件数据存储路径
	 */
	public static String getApkDataFilePath()
	{
		return MaApplication.getContext().getFilesDir().toString();
	}

}
