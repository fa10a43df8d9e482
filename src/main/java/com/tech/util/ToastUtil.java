/*
 * Shows a short centered toast from any thread by posting the work to a handler on the main
 * looper. Only the newest toast is kept: each call cancels the one still held in m_toast before
 * making its replacement, so rapid calls do not queue up.
 */
package com.tech.util;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.MaApplication;

public class ToastUtil {
	private static Handler m_handler;
	private static Toast m_toast;
	private static Object m_synObj;
	
	static
	{
		m_handler = new Handler(Looper.getMainLooper());
		m_synObj = new Object();
	}
	
	public static void showTips(final String string)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				m_handler.post(new Runnable() {
					@Override
					public void run() {
						synchronized(m_synObj)
						{
							if(m_toast != null)
								m_toast.cancel();
							m_toast = Toast.makeText(MaApplication.getContext(), string, Toast.LENGTH_SHORT);
							// Centered on screen, then shifted 100 dp down from the centre.
							m_toast.setGravity(Gravity.CENTER, 0, ViewUtil.dp2px(100));
							// Looks up the platform id of the toast's text view so its lines of
							// text can be centred as well.
							int s32ToastId = Resources.getSystem().getIdentifier("message", "id", "android");
							// A text toast has no view when the app targets API 30 or later.
							TextView tvToast = m_toast.getView() == null ? null : (TextView) m_toast.getView().findViewById(s32ToastId);
							if(tvToast != null)
								tvToast.setGravity(Gravity.CENTER);
							m_toast.show();
						}
					}
				});
			}
		}).start();

	}
	
	public static void showTips(int s32Id)
	{
		showTips(MaApplication.getContext().getString(s32Id));
	}
}
