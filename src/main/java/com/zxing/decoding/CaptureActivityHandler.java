package com.zxing.decoding;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.activity.defense.MaCaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zxing.camera.CameraManager;

import java.util.Collection;

/**
 * Runs the scan of MaCaptureActivity on the main thread: starts the preview, feeds single
 * preview frames to the decode thread until one holds a code, keeps the camera focusing, and hands
 * the decoded result to the activity. After a result the scan rests until
 * restartPreviewAndDecode.
 */
public final class CaptureActivityHandler extends Handler {

	private static final int MSG_AUTO_FOCUS = 10;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final MaCaptureActivity m_activity;
	private final DecodeThread m_decodeThread;
	private State m_state;

	/**
	 * The context is the scanning MaCaptureActivity; decodeFormats and characterSet may be null
	 * for the default formats and charset. The camera must be open.
	 */
	public CaptureActivityHandler(Context context, Collection<BarcodeFormat> decodeFormats, String strCharacterSet) {
		m_activity = (MaCaptureActivity) context;
		m_decodeThread = new DecodeThread(this, decodeFormats, strCharacterSet);
		m_decodeThread.start();
		m_state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case MSG_AUTO_FOCUS:
			// Focus again and again while waiting for a code.
			if (m_state == State.PREVIEW) {
				CameraManager.get().requestAutoFocus(this, MSG_AUTO_FOCUS);
			}
			break;
		case DecodeThread.MSG_DECODE_SUCCEEDED:
			if (m_state == State.PREVIEW) {
				m_state = State.SUCCESS;
				Bitmap barcode = message.getData() == null ? null
						: (Bitmap) message.getData().getParcelable(DecodeThread.BARCODE_BITMAP);
				m_activity.handleDecode((Result) message.obj, barcode);
			}
			break;
		case DecodeThread.MSG_DECODE_FAILED:
			// Nothing found in that frame: decode the next one.
			if (m_state == State.PREVIEW) {
				CameraManager.get().requestPreviewFrame(m_decodeThread.getHandler(), DecodeThread.MSG_DECODE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Stops the preview and the decode thread and waits for the thread to end. No result is
	 * delivered afterwards.
	 */
	public void quitSynchronously() {
		m_state = State.DONE;
		CameraManager.get().stopPreview();
		Message.obtain(m_decodeThread.getHandler(), DecodeThread.MSG_QUIT).sendToTarget();
		try {
			m_decodeThread.join(500L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(DecodeThread.MSG_DECODE_SUCCEEDED);
		removeMessages(DecodeThread.MSG_DECODE_FAILED);
		removeMessages(MSG_AUTO_FOCUS);
	}

	/**
	 * Scans again after a result: asks for a frame to decode, starts focusing and redraws the
	 * viewfinder. Does nothing while a scan is already running or after quitSynchronously.
	 */
	public void restartPreviewAndDecode() {
		if (m_state == State.SUCCESS) {
			m_state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(m_decodeThread.getHandler(), DecodeThread.MSG_DECODE);
			CameraManager.get().requestAutoFocus(this, MSG_AUTO_FOCUS);
			m_activity.drawViewfinder();
		}
	}
}
