package com.tech.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * Log tags are m_strCustomTagPrefix + "_" + the caller's simple class name. The prefix is shared
 * and static for the whole process.
 */
public class LogUtil {

	public static String m_strCustomTagPrefix = "";
	private static final int LOG_MAXLENGTH = 2000;

	public static void setCustomTagPrefix(String strCustomTagPrefix){ 
		m_strCustomTagPrefix = strCustomTagPrefix;
	}

	public static StackTraceElement getCallerStackTraceElement(){
		// Depth 4 assumes Android's stack holds exactly one LogUtil method (d, e, i, v or w)
		// between this call and the real caller. Calls routed through dLong and eLong are
		// therefore tagged as LogUtil. A JVM's stack has no VMStack frame, so on a short thread
		// stack the last frame, the caller, is taken instead of running past the end.
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		return stackTrace[Math.min(4, stackTrace.length - 1)]; 
	} 

	private static String generateTag(StackTraceElement stackTraceElement){
		String strCallerClazzName = stackTraceElement.getClassName();
		strCallerClazzName = strCallerClazzName.substring(strCallerClazzName.lastIndexOf(".")+1);
		String strTag = String.format("%s", strCallerClazzName);
		return m_strCustomTagPrefix +"_" + strTag;
	}

	public static void d(String strContent){
		StackTraceElement stackTraceElement = getCallerStackTraceElement();
		String strTag = generateTag(stackTraceElement);
		Log.d(strTag, strContent);
	}
	
	public static void e(String strContent){
		StackTraceElement stackTraceElement = getCallerStackTraceElement();
		String strTag = generateTag(stackTraceElement);
		Log.e(strTag, strContent);
	}
	
	public static void i(String strContent){
		StackTraceElement stackTraceElement = getCallerStackTraceElement();
		String strTag = generateTag(stackTraceElement);
		Log.i(strTag, strContent);
	}
	
	public static void v(String strContent){
		StackTraceElement stackTraceElement = getCallerStackTraceElement();
		String strTag = generateTag(stackTraceElement);
		Log.v(strTag, strContent);
	}
	
	public static void w(String strContent){
		StackTraceElement stackTraceElement = getCallerStackTraceElement();
		String strTag = generateTag(stackTraceElement);
		Log.w(strTag, strContent);
	}
	
	public static void dLong(final String strMsg) {
		// A null or empty message logs nothing.
		if (!TextUtils.isEmpty(strMsg)) {
			int s32StrLength = strMsg.length();
			int s32Start = 0;
			int s32End = LOG_MAXLENGTH;
			// Output is split into 2000-char chunks; for example, 4500 chars become 0-2000,
			// 2000-4000 and 4000-4500. The 100-pass cap means anything past 200,000 chars is
			// dropped.
			for (int i = 0; i < 100; i++) {
				// 剩下的文本还是大于规定长度则继续重复截取并输出
				if (s32StrLength <= s32End) {
					d(strMsg.substring(s32Start, s32StrLength));
					break;
				} else {
					d(strMsg.substring(s32Start, s32End));
					s32Start = s32End;
				    s32End += LOG_MAXLENGTH;
				}
			}
		}
	}
	
	public static void eLong(final String strMsg) {
		if (!TextUtils.isEmpty(strMsg)) {
			int s32StrLength = strMsg.length();
			int s32Start = 0;
			int s32End = LOG_MAXLENGTH;
			// Same chunking and 200,000-char cap as dLong, but written at error level.
			for (int i = 0; i < 100; i++) {
				// 剩下的文本还是大于规定长度则继续重复截取并输出
				if (s32StrLength <= s32End) {
					e(strMsg.substring(s32Start, s32StrLength));
					break;
				} else {
					e(strMsg.substring(s32Start, s32End));
					s32Start = s32End;
				    s32End += LOG_MAXLENGTH;
				}
			}
		}
	}
}
