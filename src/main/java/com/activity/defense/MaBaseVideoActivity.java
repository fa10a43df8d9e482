/*
 * Base for video preview screens. Subclasses must supply the device type, name, id, privacy flag,
 * and audio state and control. Every other hook has an empty body or returns an empty string,
 * false, zero or null, so a subclass overrides only what its device supports.
 */
package com.activity.defense;

import android.content.pm.ActivityInfo;

import com.tech.struct.StructAlarmInfo;
import com.tech.struct.StructDeviceClassify;
import com.view.VideoBaseView;

import glnk.media.GlnkPlayer;

import java.util.ArrayList;
import java.util.List;

//视频预览相关类
public abstract class MaBaseVideoActivity extends MaBaseFragmentActivity {

	public abstract long getDevType();

	public abstract String getDevName();

	public abstract String getDevId();

	public abstract void setDevPrivacy(boolean privacy);

	public abstract boolean isDevPrivacy();
	
	public abstract boolean isOpenAudio();
	
	public abstract void ctrlAudio(boolean open);

	public String getP2pId() {
		return "";
	}

	public String getP2pUserPwd() {
		return "";
	}

	public boolean isShareDev() {
		return false;
	}
	
	public boolean isGSM() {
		return false;
	}
	
	public void videoShotScreen() {
	}
	
	public void videoRecord() {
	}
	
	public void startTalkback() {
	}
	
	public boolean isLandScape() {
		return false;
	}

	public VideoBaseView getVideoView() {
		return null;
	}

	public GlnkPlayer getGlnkPlayer() {
		return null;
	}
	
	public void setLandScapeEn(boolean isEn) {
	}
	
	/**
	 * Sensor orientations let the device turn between both landscape or both portrait directions,
	 * replacing the fixed portrait set in the base onCreate.
	 */
	public void enterFullScreen() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}
	
	public void exitFullScreen() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); //屏幕方向有传感器控制
	}
	
	public List<StructDeviceClassify> getSwitchData() {
		return null;
	}
	
	public int getVideoChs() {
		return 0;
	}
	
	public void setSelectCh(int idx) {
	}
	
	public int getSourceType() {
		return 0;
	}
	
	public ArrayList<StructAlarmInfo> getAlarmInfos() {
		return null;
	}

}
