/*
 * Decodes the packed 64-bit device type word of each device, turns numeric command and
 * acknowledgement codes into localized strings, and keeps the in-memory controlled-device list and
 * the database in step when a device's state, type, alias or privacy value changes. The check
 * methods each read one field of the word. The bits from 24 upward select the model, bits 8 to 15
 * hold a function or channel value, and the low byte marks an IPC. Single bits 16, 18, 19 and 23
 * act as flags. The update methods find the first list entry whose DevId matches, rewrite its
 * string fields, then write the same change through a new MaDataBase.
 */
package com.util;

import android.content.Context;

import com.MaApplication;
import com.database.MaDataBase;
import com.jalrino.R;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.List;

/**
 * Holds only static constants and static methods. The negative ack codes are the inputs that
 * getCmdResultJson understands, and the type codes are compared against the device word shifted
 * right by 24.
 */
public class DeviceUtil
{
	// 不支持
	private static final int ACK_ERROR_SUPPORT = -9;
	// 不支持四种以上格式
	private static final int ACK_ERROR_ARRAY_COUNT = -7;
	// 分时段时间格式错误
	private static final int ACK_ERROR_TIME_FORMAT = -5;
	// domain格式错误
	private static final int ACK_ERROR_DOMAIN_FORMAT = -6;
	// 字符串超过最大长度
	private static final int ACK_ERROR_STR_OVER_LENGTH = -2;
	// 数据小于最小值
	private static final int ACK_ERROR_INT_LOW_MIN = -4;
	// 数据大于最大值
	private static final int ACK_ERROR_INT_OVER_MAX = -3;
	// 返回错误
	private static final int ACK_ERROR_FAILURE = -1;
	// 超时
	private static final int ACK_ERROR_CODE_TIMEOUT = -8;

	
	// 设备类型常量
	private static final int DEV_TYPE_GSM = 0x60; // 大屏幕 

	private static final int DEV_TYPE_WIFI_HOST_GD = 0x93; // 湿手主机(大屏，内置电话卡，不连云平台）
	
	private static final int DEV_TYPE_GSM_WIFI = 0x62; // 湿手panel
	
	/**
	 * All three fish-eye codes are accepted by checkIsFishEye, and only the H.265 one is also
	 * accepted by checkIsH264AndH265.
	 */
	private static final int DEV_TYPE_FISH_EYE = 0x40; // 鱼眼
	private static final int DEV_TYPE_FISH_EYE_SOFT = 0x5F; // 软解鱼眼
	private static final int DEV_TYPE_FISH_EYE_SOFT_H265 = 0x92; // 软解h265鱼眼
	
	private static final int DEV_TYPE_SMART_GATEWAY = 0x20; // 网关
	private static final int DEV_TYPE_SMART_REMOTE = 0x32; // 遥控
	private static final int DEV_TYPE_SMART_ACCESS = 0x83; // 门禁
	
	private static final int DEV_TYPE_ANDROID_HOST = 0x1a; // 安卓主机
	
	private static final int DEV_TYPE_GS_S2 = 0x81; // S2 19，h.265， 定制版

	private static final int DEV_TYPE_GSM_EX = 0x30; //3G模块不支持报警
	private static final int DEV_TYPE_GSM_HIFI = 0x64; //大音箱
	private static final int DEV_TYPE_GSM_HIFI_MINI = 0x67; //小音箱
	private static final int DEV_TYPE_GSM_HIFI_VFD = 0x68; //WiFi+GSM 65 + VFD显示屏
	
	private static final int DEV_TYPE_GSM_WIFI_65 = 0x65; //65 WiFi+GSM
	private static final int DEV_TYPE_GSM_WIFI_66 = 0x66; //WiFi+GSM
	
	public static final int DEV_DECODE_MODE_SOFT = 0;
	public static final int DEV_DECODE_MODE_HARD = 1;

	/**
	 * These four codes, together with the soft-decoding H.265 fish-eye code, make up the set that
	 * checkIsH264AndH265 accepts.
	 */
	private static final int DEV_TYPE_IPC_H265 = 0x91; //普通IPC
	private static final int DEV_TYPE_IPC_400W_H265 = 0x93; //四百万IPC
	private static final int DEV_TYPE_IPC_DOORBELL_H265 = 0x94; //可视门铃
	private static final int DEV_TYPE_IPC_99_H265 = 0x99; //99 IPC
	
	/**
	 * Has the same value as the literal 0x63 that checkIsPanel also accepts.
	 */
	private static final int DEV_TYPE_GSM_MAX = 0x63; //WiFi MAX
	
	
	private static final int DEV_TYPE_IPC_GLNK = 0xe0; //华为IPC TECH_IPC_TYPE_GLNK
	private static final int DEV_TYPE_IPC_EN_ZHI = 0xe1; //昂智IPC

	private static final int DEV_TYPE_DVR_GD = 0x85;	 //DVR TECH_DEVICE_TYPE_DVR_GD_S608
	

	private static final int DEV_TYPE_DVR_JSON_B0 = 0xb0; // DVR TECH_DEVICE_TYPE_DVR_JSON_B0
	private static final int DEV_TYPE_DVR_JSON_B1 = 0xb1; // DVR TECH_DEVICE_TYPE_DVR_JSON_B1

	// 是否处于一键配置状态
	public static boolean checkOneKeySetting(long dwDevType)
	{
		// Bit 16 is the one-key flag. For example, 0x62010000 shifts to 0x6201, whose low bit is
		// 1, so the result is true. checkIsIpc uses this flag to reject devices in this state.
		dwDevType = dwDevType >> 16;
		return ((dwDevType & 0x00000001) == 0x00000001);
	}
	
	// 判断是否为sia协议
	public static boolean checkIsSia(long dwDevType)
	{
		// Bit 23 is the SIA flag. The mask keeps only that bit after the shift, so the model bits
		// above it never affect the result.
		dwDevType = dwDevType >> 23;
		return ((dwDevType & 0x00000001) == 0x00000001);
	}
	
	// 是否为拨被过模块
	public static boolean checkIsPanelBypassEx(long dwDevType)
	{
		// The function byte is bits 8 to 15. A panel model with function value 1 counts here:
		// 0x60000100 gives model 0x60 and function 1, so the result is true.
		long s64Function = dwDevType >> 8;
		return checkIsPanel(dwDevType) && (0x000000FF & s64Function) == 1;
	}
	
	// 判断是否为鱼眼
	public static boolean checkIsFishEye(long dwDevType)
	{
		// Shifting a long by 24 keeps every bit above 23, so these model comparisons match only
		// when bits 32 and up are zero. For example, 0x5F000000 shifts to 0x5F and matches the
		// soft-decoding fish-eye code.
		dwDevType = dwDevType >> 24;
		return dwDevType == DEV_TYPE_FISH_EYE || dwDevType == DEV_TYPE_FISH_EYE_SOFT
				|| dwDevType == DEV_TYPE_FISH_EYE_SOFT_H265;
	}
	
	// 判断是否为panel
	public static boolean checkIsPanel(long s64DevType) {
		// Accepts six model codes: 0x62, 0x60 and 0x30, plus the literals 0x63, 0x66 and 0x65,
		// which equal the max, 66 and 65 constants. The HiFi codes 0x64, 0x67 and 0x68 and the
		// host code 0x93 give false here.
		long dwDevType = s64DevType >> 24;
		return dwDevType == DEV_TYPE_GSM_WIFI || dwDevType == DEV_TYPE_GSM
				|| dwDevType == DEV_TYPE_GSM_EX  || dwDevType == 0x63 || dwDevType == 0x66 || dwDevType == 0x65;
	}
	
	public static boolean checkIsGsmPanel(long s64DevType) {
		long dwDevType = s64DevType >> 24;
		return dwDevType == DEV_TYPE_GSM;
	}
	
	/**
	 * strDevId must have at least three characters, or substring throws. Shift binds tighter than
	 * the mask, so the function is (dwDevType >> 8) & 0xFF, and the int cast cannot lose bits. For
	 * example, id ABC123 with 0x60000000 gives true, while 0x60000200 gives function 2 and false,
	 * as does any id starting with THO.
	 */
	public static boolean checkIsOldPanel(String strDevId, long dwDevType) {
		String strKeyword = strDevId.substring(0, 3);
		long s64SimpleDevType = dwDevType >> 24;
		int dwFunction = (int)(dwDevType >> 8 & 0x00FF);
		return s64SimpleDevType == DEV_TYPE_GSM && !("THO".equals(strKeyword)) && dwFunction == 0;
	}
	
	public static boolean checkIsWiFiPanel(long s64DevType) {
		long dwDevType = s64DevType >> 24;
		return dwDevType == DEV_TYPE_GSM_WIFI;
	}
	
	public static boolean checkIsMaxPanel(long s64DevType) {
		long dwDevType = s64DevType >> 24;
		return dwDevType == DEV_TYPE_GSM_MAX;
	}
	
	public static boolean checkIsHiFiPanel(long s64DevType) {
		long dwDevType = s64DevType >> 24;
		return dwDevType == DEV_TYPE_GSM_HIFI;
	}
	
	public static boolean checkIsHiFiMiniPanel(long s64DevType) {
		long dwDevType = s64DevType >> 24;
		return dwDevType == DEV_TYPE_GSM_HIFI_MINI;
	}
	
	public static boolean checkIsHiFiVfdPanel(long s64DevType) {
		long dwDevType = s64DevType >> 24;
		return dwDevType == DEV_TYPE_GSM_HIFI_VFD;
	}
	
	public static boolean checkIsWiFiGsm65Panel(long s64DevType) {
		long dwDevType = s64DevType >> 24;
		return dwDevType == DEV_TYPE_GSM_WIFI_65;
	}
	
	public static boolean checkIsWiFiGsm66Panel(long s64DevType) {
		long dwDevType = s64DevType >> 24;
		return dwDevType == DEV_TYPE_GSM_WIFI_66;
	}
	
	public static boolean checkIsWiFiGdHostPanel(long s64DevType)
	{
		long dwDevType = s64DevType >> 24;
		return dwDevType == DEV_TYPE_WIFI_HOST_GD;
	}

	public static boolean checkIsSmartRemote(long dwDevType)
	{
		dwDevType = (dwDevType >> 24);
		return dwDevType == DEV_TYPE_SMART_REMOTE;
	}
	
	public static boolean checkIsSmartGateway(long dwDevType)
	{
		dwDevType = (dwDevType >> 24);
		return dwDevType == DEV_TYPE_SMART_GATEWAY;
	}
	
	public static boolean checkIsSmartAccess(long dwDevType)
	{
		dwDevType = (dwDevType >> 24);
		return dwDevType == DEV_TYPE_SMART_ACCESS;
	}	
	
	public static boolean checkIsAndroidHost(long dwDevType)
	{
		dwDevType = (dwDevType >> 24);
		return dwDevType == DEV_TYPE_ANDROID_HOST;
	}
	
	
	public static boolean checkIsDvrGd(long dwDevType)
	{
		dwDevType = (dwDevType >> 24);
		return dwDevType == DEV_TYPE_DVR_GD;
	}
	
	public static boolean checkIsGsS2(long dwDevType)
	{
		dwDevType = (dwDevType >> 24);
		return dwDevType == DEV_TYPE_GS_S2;
	}

	// 是否为单路显示的panel
	public static boolean checkIsOneWiFiPanel(long s64DevType) {
		// Requires the exact WiFi panel code 0x62 and a function byte of 1, as in 0x62000100.
		long dwDevType = s64DevType >> 8;
		return checkIsWiFiPanel(s64DevType) && (0x000000FF & dwDevType) == 1;
	}
	
	// 是否为双路显示的panel
	public static boolean checkIsTwoPanel(long s64DevType) {
		// Unlike the one-channel check, this reads only the function byte and never tests the
		// model, so any word with 2 in bits 8 to 15 passes, for example 0x91000200.
		long dwDevType = s64DevType >> 8;
		return (0x000000FF & dwDevType) == 2;
	}
	
	// 是否为ipc
 	public static boolean checkIsIpc(long dwDevType)
 	{
 		// The low byte must be exactly 1 and the one-key flag at bit 16 must be clear. For
 		// example, 0x91000001 counts as an IPC, while 0x91010001 does not because bit 16 is set.
 		return (0x000000FF & dwDevType) == 1 && !checkOneKeySetting(dwDevType);
	}
 	
 	// 是否为A106
 	public static boolean checkIsA106(long dwDevType) {
		// Bit 18 flag, read the same way as the other single-bit flags and independent of the
		// model code.
		dwDevType = dwDevType >> 18;
		return (dwDevType & 0x00000001) == 1;
	}
 	
 	// h264和h265都支持
 	public static boolean checkIsH264AndH265(long s64DevType)
 	{
 		// Five model codes count as supporting both codecs: 0x91, 0x92, 0x93, 0x94 and 0x99.
 		long dwDevType = s64DevType >> 24;
		return dwDevType == DEV_TYPE_IPC_H265 || dwDevType == DEV_TYPE_FISH_EYE_SOFT_H265 || 
				dwDevType == DEV_TYPE_IPC_400W_H265 || dwDevType == DEV_TYPE_IPC_DOORBELL_H265
				|| dwDevType == DEV_TYPE_IPC_99_H265;
	}
 	
 	// 是否为可视门铃
 	public static boolean checkIsDoorBellH265(long s64DevType) {
		long dwDevType = s64DevType >> 24;
		return dwDevType == DEV_TYPE_IPC_DOORBELL_H265;
	}
 	
 	// 是否为99定制H265
 	public static boolean checkIs99H265(long s64DevType)
 	{
 		long dwDevType = s64DevType >> 24;
 		return dwDevType == DEV_TYPE_IPC_99_H265;
 	}
 	
 	// 是否为华为IPC
 	public static boolean checkIsGlnk(long s64DevType)
 	{
 		long dwDevType = s64DevType >> 24;
 		return dwDevType == DEV_TYPE_IPC_GLNK;
 	}
 	
 	// 是否为昂智IPC
 	public static boolean checkIsEnZhi(long s64DevType)
 	{
 		long dwDevType = s64DevType >> 24;
 		return dwDevType == DEV_TYPE_IPC_EN_ZHI;
 	}
 	
 	// 是否为Tech dvr b0
 	public static boolean checkIsDvrJsonB0(long s64DevType)
 	{
 		long dwDevType = s64DevType >> 24;
 		return dwDevType == DEV_TYPE_DVR_JSON_B0;
 	}
 	
 	// 是否为Tech dvr b1
 	public static boolean checkIsDvrJsonB1(long s64DevType)
 	{
 		long dwDevType = s64DevType >> 24;
 		return dwDevType == DEV_TYPE_DVR_JSON_B1;
 	}
 	
 	// 是否为3536d
 	public static boolean checkIs3536d(long s64DevType)
 	{
 		// Bit 19 flag. It is independent of the model code, so it can be set for any device type.
 		long dwDevType = s64DevType >> 19;
		return (dwDevType & 0x00000001) == 1;
 	}
 	
	// 获取返回命令字符串
    public static String getCmdResultString(String result)
    {
    	// The strings come from the application's resources, so the text follows the device's
    	// current locale.
    	Context context = MaApplication.getContext();
    	
    	int s32Err;
    	try{
    		// Integer.parseInt accepts only an optional sign and decimal digits, so a hex-looking
    		// code such as FF throws and is handled in the catch. A null input also throws here.
    		s32Err = Integer.parseInt(result);
    	}catch (Exception e) {
			// FF is the only non-numeric code with its own text. Any other value yields the
			// unknown text followed by the raw input, so null gives the unknown text followed by
			// null.
			if ("FF".equals(result)) {
				return context.getResources().getString(R.string.all_network_timeout);
			}
			return context.getResources().getString(R.string.cmd_result_unknown)+result;
		}
    	// Codes 0 to 36 each have their own cmd_result string. Leading zeros do no harm: 07 parses
    	// to 7 and picks cmd_result_07.
    	switch(s32Err)
        {
	    	case 0:
	    		result = context.getResources().getString(R.string.cmd_result_00);
	    		break;	
	    	case 1: 
	    		result = context.getResources().getString(R.string.cmd_result_01);
	    		break;
	    	case 2:
	    		result = context.getResources().getString(R.string.cmd_result_02);
	    		break;
	    	case 3: 
	    		result = context.getResources().getString(R.string.cmd_result_03);
	    		break;
	    	case 4: 
	    		result = context.getResources().getString(R.string.cmd_result_04);
	    		break;
	    	case 5: 
	    		result = context.getResources().getString(R.string.cmd_result_05); 
	    		break;
	    	case 6: 
	    		result = context.getResources().getString(R.string.cmd_result_06); 
	    		break;
	    	case 7: 
	    		result = context.getResources().getString(R.string.cmd_result_07); 
	    		break;
	    	case 8: 
	    		result = context.getResources().getString(R.string.cmd_result_08);
	    		break;
	    	case 9: 
	    		result = context.getResources().getString(R.string.cmd_result_09); 
	    		break;
	    	case 10: 
	    		result = context.getResources().getString(R.string.cmd_result_10);
	    		break;
	    	case 11: 
	    		result = context.getResources().getString(R.string.cmd_result_11);
	    		break;
	    	case 12: 
	    		result = context.getResources().getString(R.string.cmd_result_12); 
	    		break;
	    	case 13: 
	    		result = context.getResources().getString(R.string.cmd_result_13); 
	    		break;
	    	case 14: 
	    		result = context.getResources().getString(R.string.cmd_result_14); 
	    		break;
	    	case 15: 
	    		result = context.getResources().getString(R.string.cmd_result_15);
	    		break;
	    	case 16: 
	    		result = context.getResources().getString(R.string.cmd_result_16);
	    		break;
	    	case 17: 
	    		result = context.getResources().getString(R.string.cmd_result_17);
	    		break;
	    	case 18:
	    		result = context.getResources().getString(R.string.cmd_result_18);
	    		break;
	    	case 19: 
	    		result = context.getResources().getString(R.string.cmd_result_19);
	    		break;
	    	case 20: 
	    		result = context.getResources().getString(R.string.cmd_result_20);
	    		break;
	    	case 21: 
	    		result = context.getResources().getString(R.string.cmd_result_21);
	    		break;
	    	case 22: 
	    		result = context.getResources().getString(R.string.cmd_result_22);
	    		break;
	    	case 23: 
	    		result = context.getResources().getString(R.string.cmd_result_23); 
	    		break;
	    	case 24: 
	    		result = context.getResources().getString(R.string.cmd_result_24);
	    		break;
	    	case 25:
	    		result = context.getResources().getString(R.string.cmd_result_25);
	    		break;
	    	case 26:
	    		result = context.getResources().getString(R.string.cmd_result_26);
	    		break;
	    	case 27:
	    		result = context.getResources().getString(R.string.cmd_result_27);
	    		break;
	    	case 28: 
	    		result = context.getResources().getString(R.string.cmd_result_28);
	    		break;
	    	case 29: 
	    		result = context.getResources().getString(R.string.cmd_result_29);
	    		break;
	    	case 30: 
	    		result = context.getResources().getString(R.string.cmd_result_30);
	    		break;
	    	case 31: 
	    		result = context.getResources().getString(R.string.cmd_result_31); 
	    		break;
	    	case 32: 
	    		result = context.getResources().getString(R.string.cmd_result_32); 
	    		break;
	    	case 33: 
	    		result = context.getResources().getString(R.string.cmd_result_33);
	    		break;
	    	case 34:
	    		result = context.getResources().getString(R.string.cmd_result_34);
	    		break;
	    	case 35: 
	    		result = context.getResources().getString(R.string.cmd_result_35);
	    		break;
	    	case 36:
	    		result = context.getResources().getString(R.string.cmd_result_36);
	    		break;
    		default:
    			// result still holds the caller's text at this point, so 40 yields the unknown
    			// text followed by 40, and -1 the unknown text followed by -1.
    			result = context.getResources().getString(R.string.cmd_result_unknown)+result;	
    			break;
    	}
	    return result;
    }

    // 更新DevId相同的设备列表和数据库
    public static void updateState(String strDevId, int s32aAlarmState, int state, long s64DevType){
    	// Rewrites map entries in place in the list that MaApplication.getCtrlDevList returns.
    	// Every entry must carry a DevId value, or the equals call on it throws.
    	List<HashMap<String, Object>> listMap = MaApplication.getCtrlDevList();
    	for(int i = 0; i < listMap.size(); i++){
    		HashMap<String, Object> map = listMap.get(i);
        	// Only the first entry with a matching id is updated because of the break below. If no
        	// entry matches, neither the list nor the database changes.
        	if(map.get("DevId").equals(strDevId))
        	{
        		map.put("AlarmState", XmlDevice.changeS32ToStr(s32aAlarmState));
        		map.put("DevState", XmlDevice.changeS32ToStr(state));
        		// A type of 0 leaves the list's DevType as it was, while the database call below
        		// still receives the value as passed.
        		if (s64DevType != 0)
        		{
        			map.put("DevType", XmlDevice.changeS64ToStr(s64DevType));
        		}
        		// The database is written only after the list entry has changed, and at most once
        		// per call.
        		MaDataBase dataBase = new MaDataBase();
            	dataBase.updateDevState(strDevId, s32aAlarmState, state, s64DevType);
        		break;
        	}
    	}
    }
    
    // 更新DevId相同的设备列表和数据库
 	public static void updateState(String strDevId, long s64DevType, int s32SourceType) {
 		List<HashMap<String, Object>> listMap = MaApplication
 				.getCtrlDevList();
 		for (int i = 0; i < listMap.size(); i++) {
 			HashMap<String, Object> map = listMap.get(i);
 			if (map.get("DevId").equals(strDevId)) {
 				// Unlike the four-argument overload, this one always writes the type, even when it
 				// is 0, together with the source type.
 				map.put("DevType", XmlDevice.changeS64ToStr(s64DevType));
 				map.put("SourceType", XmlDevice.changeS32ToStr(s32SourceType));
 				MaDataBase dataBase = new MaDataBase();
 				dataBase.updateDevState(strDevId, s64DevType, s32SourceType);
 				break;
 			}
 		}
 	}
    
 	// 更新DevId相同的设备列表和数据库
    public static void updateAlarmState(String strDevId, int s32aAlarmState){
    	List<HashMap<String, Object>> listMap = MaApplication.getCtrlDevList();
    	for(int i = 0; i < listMap.size(); i++){
    		HashMap<String, Object> map = listMap.get(i);
        	if(map.get("DevId").equals(strDevId))
        	{
        		// Only the alarm field changes here; DevState and DevType keep their list values.
        		map.put("AlarmState", XmlDevice.changeS32ToStr(s32aAlarmState));
        		MaDataBase dataBase = new MaDataBase();
            	dataBase.updateDevAlarmState(strDevId, s32aAlarmState);
        		break;
        	}
    	}
    }
    
    // 更新DevId相同的设备列表和数据库
    public static void updateDevAlias(String strDevId, String strAlias){
    	List<HashMap<String, Object>> listMap = MaApplication.getCtrlDevList();
    	for(int i = 0; i < listMap.size(); i++){
    		HashMap<String, Object> map = listMap.get(i);
        	if(map.get("DevId").equals(strDevId))
        	{
        		// The alias is stored exactly as given, with no conversion, in both the list and
        		// the database.
        		map.put("DevAlias", strAlias);
        		MaDataBase dataBase = new MaDataBase();
            	dataBase.updateDevAlias(strDevId, strAlias);
        		break;
        	}
    	}
    }
    
    // 更新DevId相同的设备列表和数据库
    public static void updatePrivacy(String strDevId, int state){
    	List<HashMap<String, Object>> listMap = MaApplication.getCtrlDevList();
    	for(int i = 0; i < listMap.size(); i++){
    		HashMap<String, Object> map = listMap.get(i);
        	if(map.get("DevId").equals(strDevId))
        	{
        		// The state is converted once so the list and the database receive the same
        		// string. The other updates pass the raw int to the database instead.
        		String strState = XmlDevice.changeS32ToStr(state);
        		map.put("Privacy", strState);
        		MaDataBase dataBase = new MaDataBase();
        		dataBase.updateDevPrivacy(strDevId, strState);
        		break;
        	}
    	}
    }

	// 获取返回网络命令字符串
	public static String getCmdResultJson(int s32AckError) {
		// Maps each of the nine ack codes from -1 to -9 to its own string. Zero, positive values
		// and any other code fall back to the general failure text, the same as -1.
		String strError;
		switch (s32AckError) {
		case ACK_ERROR_ARRAY_COUNT:
			strError = MaApplication.getContext().getResources().getString(
					R.string.ack_error_array_count);
			break;
		case ACK_ERROR_CODE_TIMEOUT:
			strError = MaApplication.getContext().getResources().getString(
					R.string.ack_error_code_timeout);
			break;
		case ACK_ERROR_DOMAIN_FORMAT:
			strError = MaApplication.getContext().getResources().getString(
					R.string.ack_error_domain_format);
			break;
		case ACK_ERROR_FAILURE:
			strError = MaApplication.getContext().getResources().getString(
					R.string.ack_error_failure);
			break;
		case ACK_ERROR_INT_LOW_MIN:
			strError = MaApplication.getContext().getResources().getString(
					R.string.ack_error_int_low_min);
			break;
		case ACK_ERROR_INT_OVER_MAX:
			strError = MaApplication.getContext().getResources().getString(
					R.string.ack_error_int_over_max);
			break;
		case ACK_ERROR_STR_OVER_LENGTH:
			strError = MaApplication.getContext().getResources().getString(
					R.string.ack_error_str_over_length);
			break;
		case ACK_ERROR_SUPPORT:
			strError = MaApplication.getContext().getResources().getString(
					R.string.ack_error_support);
			break;
		case ACK_ERROR_TIME_FORMAT:
			strError = MaApplication.getContext().getResources().getString(
					R.string.ack_error_time_format);
			break;
		default:
			strError = MaApplication.getContext().getResources().getString(
					R.string.ack_error_failure);
			break;
		}
		return strError;
	}
}
