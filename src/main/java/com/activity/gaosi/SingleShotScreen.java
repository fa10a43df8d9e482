/*
 * Grabs one still frame per channel from a native video player handle and keeps it as a Bitmap,
 * which is also saved to a file. The constructor opens the handle, registers this object for
 * callbacks and starts with a default image. setChInfo passes the network info and loads a saved
 * file if one exists. play starts live playback only on the first load or after refresh, and arms
 * a 5-second stop timer. A type 1 callback copies the frame, stops playback, saves the image and
 * notifies the handler.
 */
package com.activity.gaosi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.MaApplication;
import com.seldeto.api.NetCore;
import com.jalrino.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

public class SingleShotScreen {
	private TaskStop						m_taskStop;						// 停止任务
	private Timer							m_timer;						// 定时器
	private long							m_s64Player;					// 播放句柄
	private StructChInfo					m_stChInfo;						// 通道信息
	private volatile Bitmap					m_bmpImage;						// 图片资源
	private String							m_strStatus;					// 状态
	private Handler							m_handler;						// Handler
	private String							m_strCameraPicPath;				// 图片路径
	private String							m_strFithPath;					// 完整路径
	/**
	 * True while no picture exists yet; play does nothing while it is false.
	 */
	private boolean 						m_bIsFirst = true;				// 是否加载
	
	public SingleShotScreen(){
		m_strCameraPicPath 	= GsUtils.getCameraPicturePath();
		m_s64Player = NetCore.VPOpenHandle(5);
		NetCore.VPSetCallBack(m_s64Player, this);
		// 缺省图片
		m_bmpImage = BitmapFactory.decodeResource(MaApplication.getContext().getResources(), R.drawable.video_default_bg);
	}
	
	// 设置通道信息
	public void setChInfo(StructChInfo stChInfo){
		m_stChInfo = stChInfo;
		try {
			ByteArrayOutputStream baos = m_stChInfo.getNetInfo().getByteArrayOutputStream();
			NetCore.VPSetNetInfo(m_s64Player, baos.toByteArray(), baos.size());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// A device id "ab" on channel 3 gives "<camera dir>/ab_3.jpg".
		m_strFithPath = m_strCameraPicPath + "/" + m_stChInfo.getNetInfo().getId() + String.format("_%d.jpg", m_stChInfo.getNetInfo().getCh());
		File file 				= new File(m_strFithPath);
		if(file.exists()) {
			m_bmpImage = BitmapFactory.decodeFile(m_strFithPath); 
			m_bIsFirst = false;
		}
	}
	// 获取通道信息
	public StructChInfo getChInfo(){
		return m_stChInfo;
	}
	// 设置Handler
	public void setHandler(Handler handler){
		m_handler = handler;
	}
	// 设置状态
	public void setStatus(String strStatus){
		m_strStatus = strStatus;
	}
	// 获取状态
	public String getStatus(){
		return m_strStatus;
	}
	// 获取Bitmap
	public Bitmap getBitmap(){
		return m_bmpImage;
	}
	// 开始播放
	public void play(){
		if(m_bIsFirst){
			if(!NetCore.VPIsPlay(m_s64Player)){
				NetCore.VPStartPlayReal(m_s64Player);
				// 开启定时器
				m_taskStop = new TaskStop();
				// Cancels the previous timer so only one stop is pending.
				if(m_timer != null){
					m_timer.cancel();
				}
				m_timer = new Timer(true);
				// Playback is stopped after 5000 ms even if no frame arrived.
				m_timer.schedule(m_taskStop, 5000);
			}
			m_bIsFirst = false;
		}
	}
	
	// 刷新
	public void refresh(){
		m_bIsFirst = true;
		play();
	}
	
	public void VPCallBack(int s32Type, int s32Arg){
		if(s32Type == 1){
			int s32Width 	= NetCore.VPGetWidth(m_s64Player);
			int s32Height 	= NetCore.VPGetHeight(m_s64Player);
			// 创建图片
			Bitmap bmpImage = Bitmap.createBitmap(s32Width, s32Height, Bitmap.Config.ARGB_8888);  
	        // Four bytes per pixel to match ARGB_8888; for example, 640×360 needs 921,600 bytes.
	        byte b[] 		= new byte[s32Width * s32Height * 4];
	        NetCore.VPGetShotScreenBgr(m_s64Player, b, b.length);
	        ByteBuffer buffer = ByteBuffer.wrap(b);
	        bmpImage.copyPixelsFromBuffer(buffer);			// 渲染
	        m_bmpImage = bmpImage;
	        // 停止播放
	        NetCore.VPStopPlayReal(m_s64Player);
	        // 保存图片
	        saveImage(m_bmpImage);
	        // 发送消息
	        if(m_handler != null){
	            // The message is empty; the receiver is expected to read getBitmap again.
	            m_handler.sendMessage(new Message());
	        }
		}
	}
	
	private void saveImage(Bitmap bitmap){
		File file 				= new File(m_strFithPath);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				out.flush();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void destroy(){
		// A zero handle is skipped, so there is nothing to stop or close.
		if(m_s64Player != 0){
			if(m_taskStop != null){
				m_taskStop.cancel();
			}
			if(m_timer != null){
				m_timer.cancel();
			}
			if(NetCore.VPIsPlay(m_s64Player)){
				NetCore.VPStopPlayReal(m_s64Player);
			}
			NetCore.VPCloseHandle(m_s64Player);
		}
	}
	
	private class TaskStop extends TimerTask {
		@Override
		public void run() {
			// 停止播放
			NetCore.VPStopPlayReal(m_s64Player);
		}
	}
}
