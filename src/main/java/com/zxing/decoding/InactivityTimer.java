package com.zxing.decoding;

import android.app.Activity;
import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Closes the scanning screen when nothing has been scanned for five minutes, so a forgotten
 * scanner does not keep the camera and the screen on. Each onActivity starts the five minutes
 * again.
 */
public final class InactivityTimer {

	private static final long INACTIVITY_DELAY_SECONDS = 5 * 60L;

	private final Activity m_activity;
	private final ScheduledExecutorService m_executorService = Executors
			.newSingleThreadScheduledExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable runnable) {
					Thread thread = new Thread(runnable);
					// Does not keep the process alive.
					thread.setDaemon(true);
					return thread;
				}
			});
	private ScheduledFuture<?> m_future;

	public InactivityTimer(Context context) {
		m_activity = (Activity) context;
		onActivity();
	}

	public synchronized void onActivity() {
		cancel();
		if (!m_executorService.isShutdown()) {
			m_future = m_executorService.schedule(new Runnable() {
				@Override
				public void run() {
					m_activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							m_activity.finish();
						}
					});
				}
			}, INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
		}
	}

	public synchronized void shutdown() {
		cancel();
		m_executorService.shutdownNow();
	}

	private void cancel() {
		if (m_future != null) {
			m_future.cancel(true);
			m_future = null;
		}
	}
}
