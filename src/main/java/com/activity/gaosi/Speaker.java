/*
 * Wraps a native audio handle. The constructor opens it and registers this object for callbacks,
 * and setNetInfo passes the serialized network info. destroy closes the handle and sets it to
 * zero. play, stop and setSilent open a new handle if it is zero, but init does not apply the
 * network info again.
 */
package com.activity.gaosi;

import android.content.Context;

import com.seldeto.api.NetCore;
import com.tech.struct.StructNetInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Speaker {
	// 播放句柄
	private long					m_s64Handle;		

	public Speaker(Context context){
		init();
	}
	
	private void init(){
		m_s64Handle = NetCore.SKOpenHandle(5);
		NetCore.SKSetCallBack(m_s64Handle, this);
	}
	
	public void setNetInfo(StructNetInfo stNetInfo){
		try {
			ByteArrayOutputStream baos = stNetInfo.getByteArrayOutputStream();
			NetCore.SKSetNetInfo(m_s64Handle, baos.toByteArray(), baos.size());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void SKCallBack(int s32Cmd, int s32Arg) {
		
	}
	// 开启播放
	public void play(){
		if(m_s64Handle == 0){
			init();
		}
		NetCore.SKStartPlay(m_s64Handle);
	}
	
	// 停止播放
	public void stop(){
		if(m_s64Handle == 0){
			init();
		}
		NetCore.SKStopPlay(m_s64Handle);
	}
	
	// 设置静音
	public void setSilent(boolean bIsSilent){
		if(m_s64Handle == 0){
			init();
		}
		NetCore.SKSetSilent(m_s64Handle, bIsSilent);
	}
	
	// 销毁
	public void destroy(){
		NetCore.SKCloseHandle(m_s64Handle);
		m_s64Handle = 0;
	}
}
