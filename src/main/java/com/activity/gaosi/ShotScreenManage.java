/*
 * Process-wide registry of SingleShotScreen objects. It keeps them both in insertion order, for
 * lookups by position, and in a map keyed by device-channel string. getSingleton creates the
 * single instance lazily with double-checked locking on a volatile field. add writes to both
 * collections, and clear destroys every listed object before emptying both.
 */
package com.activity.gaosi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShotScreenManage {
	private static volatile ShotScreenManage m_singleton;

	private List<SingleShotScreen>				m_listSingleShotScreen;	// 截图列表播放
	private HashMap<String, SingleShotScreen>	m_hpSingleShotScreen;	// 播放HashMap
	
	private ShotScreenManage(){
		init();
	}
	
	public static ShotScreenManage getSingleton(){
		if(m_singleton == null){
			synchronized (ShotScreenManage.class) {
				if(m_singleton == null){
					m_singleton = new ShotScreenManage();
				}
			}
		}
		return m_singleton;
	}

	private void init(){
		m_listSingleShotScreen = new ArrayList<SingleShotScreen>();
		m_hpSingleShotScreen = new HashMap<String, SingleShotScreen>();
	}
	
	public void add(String strDevIdCh, SingleShotScreen singleShotScreen){
		// A duplicate key replaces the map entry, but the list keeps both objects, so size counts
		// both and clear destroys both.
		m_hpSingleShotScreen.put(strDevIdCh, singleShotScreen);
		m_listSingleShotScreen.add(singleShotScreen);
	}
	
	// 获取数量
	public int size(){
		return m_listSingleShotScreen.size();
	}
	
	// 按位置获取截图对象
	public SingleShotScreen get(int s32Position){
		return m_listSingleShotScreen.get(s32Position);
	}
	// 按设备通道获取截图对象
	public SingleShotScreen get(String strDevIdCh){
		return m_hpSingleShotScreen.get(strDevIdCh);
	}
	// 判断是否存在
	public boolean isExist(String strDevIdCh){
		return m_hpSingleShotScreen.containsKey(strDevIdCh);
	}
	
	// 清空
	public void clear(){
		// 销毁所有截图对象
		for(int s32Count = 0; s32Count < m_listSingleShotScreen.size(); s32Count ++){
			// Each native player handle is released before the references are dropped.
			m_listSingleShotScreen.get(s32Count).destroy();
		}
		m_listSingleShotScreen.clear();
		m_hpSingleShotScreen.clear();
	}

}
