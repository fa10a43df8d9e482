package com.zxing.camera;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * The camera of the QR scanner: opens the back camera onto the preview surface, hands single
 * preview frames and auto-focus results to a handler, and knows the scan frame, the square in the
 * middle of the camera area that the viewfinder draws and that decoding is cut to.
 */
public final class CameraManager {

	/** Time between two focus requests while scanning. */
	public static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

	private static CameraManager s_cameraManager;

	private final Context m_context;
	private Camera m_camera;
	private boolean m_bIsPreviewing;
	/** Clockwise turn that brings a preview frame upright on the screen: 0, 90, 180 or 270. */
	private int m_s32Rotation;
	/** Preview size as the camera delivers the frames (before turning them). */
	private Point m_pointPreviewSize;
	/** Size of the camera area on screen, in which the scan frame is placed. */
	private Point m_pointViewSize;
	private Rect m_rectFraming;

	private Handler m_handlerPreview;
	private int m_s32PreviewMessage;
	private Handler m_handlerAutoFocus;
	private int m_s32AutoFocusMessage;

	private CameraManager(Context context) {
		m_context = context;
	}

	public static void init(Application application) {
		if (s_cameraManager == null) {
			s_cameraManager = new CameraManager(application);
		}
	}

	public static CameraManager get() {
		return s_cameraManager;
	}

	/**
	 * Opens the camera onto the surface and fits the preview to the camera area layout. Throws
	 * IOException when there is no camera to open or the surface cannot take the preview.
	 */
	public void openDriver(SurfaceHolder surfaceHolder, RelativeLayout layoutCamera) throws IOException {
		if (m_camera == null) {
			m_camera = Camera.open();
			if (m_camera == null) {
				throw new IOException("No back camera");
			}
		}
		m_camera.setPreviewDisplay(surfaceHolder);

		DisplayMetrics displayMetrics = m_context.getResources().getDisplayMetrics();
		if (layoutCamera != null && layoutCamera.getWidth() > 0 && layoutCamera.getHeight() > 0) {
			m_pointViewSize = new Point(layoutCamera.getWidth(), layoutCamera.getHeight());
		} else {
			m_pointViewSize = new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
		}
		m_rectFraming = null;

		m_s32Rotation = getDisplayRotation();
		m_camera.setDisplayOrientation(m_s32Rotation);

		Camera.Parameters parameters = m_camera.getParameters();
		Camera.Size size = findPreviewSize(parameters.getSupportedPreviewSizes());
		if (size != null) {
			parameters.setPreviewSize(size.width, size.height);
		}
		List<String> listFocusMode = parameters.getSupportedFocusModes();
		if (listFocusMode != null && listFocusMode.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		m_camera.setParameters(parameters);
		Camera.Size previewSize = m_camera.getParameters().getPreviewSize();
		m_pointPreviewSize = new Point(previewSize.width, previewSize.height);
	}

	public void closeDriver() {
		if (m_camera != null) {
			stopPreview();
			m_camera.release();
			m_camera = null;
		}
	}

	public void startPreview() {
		if (m_camera != null && !m_bIsPreviewing) {
			m_camera.startPreview();
			m_bIsPreviewing = true;
		}
	}

	public void stopPreview() {
		if (m_camera != null && m_bIsPreviewing) {
			m_camera.setOneShotPreviewCallback(null);
			m_camera.stopPreview();
			m_handlerPreview = null;
			m_handlerAutoFocus = null;
			m_bIsPreviewing = false;
		}
	}

	/**
	 * The next preview frame goes to the handler as message s32What with arg1 = width, arg2 =
	 * height and obj = the NV21 bytes.
	 */
	public void requestPreviewFrame(Handler handler, int s32What) {
		if (m_camera != null && m_bIsPreviewing) {
			m_handlerPreview = handler;
			m_s32PreviewMessage = s32What;
			m_camera.setOneShotPreviewCallback(m_previewCallback);
		}
	}

	/**
	 * Focuses once; when done the handler gets message s32What with obj = whether it succeeded.
	 */
	public void requestAutoFocus(Handler handler, int s32What) {
		if (m_camera != null && m_bIsPreviewing) {
			m_handlerAutoFocus = handler;
			m_s32AutoFocusMessage = s32What;
			try {
				m_camera.autoFocus(m_autoFocusCallback);
			} catch (RuntimeException e) {
				// Cameras without focus control refuse; scanning goes on unfocused.
				e.printStackTrace();
			}
		}
	}

	/**
	 * The scan frame in the coordinates of the camera area: a centred square of 5/8 of its
	 * shorter side. Null before the camera has been opened.
	 */
	public Rect getFramingRect() {
		if (m_rectFraming == null && m_pointViewSize != null) {
			int s32Side = Math.min(m_pointViewSize.x, m_pointViewSize.y) * 5 / 8;
			int s32Left = (m_pointViewSize.x - s32Side) / 2;
			int s32Top = (m_pointViewSize.y - s32Side) / 2;
			m_rectFraming = new Rect(s32Left, s32Top, s32Left + s32Side, s32Top + s32Side);
		}
		return m_rectFraming;
	}

	/**
	 * Clockwise turn that brings a frame from the camera upright on the screen.
	 */
	public int getRotation() {
		return m_s32Rotation;
	}

	/**
	 * Luminance of an upright frame of the given size, cut to the scan frame. Without a known scan
	 * frame (camera not opened) the whole frame is used.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int s32Width, int s32Height) {
		Rect rect = getFramingRect();
		if (rect == null) {
			return new PlanarYUVLuminanceSource(data, s32Width, s32Height, 0, 0, s32Width, s32Height, false);
		}
		// The scan frame is in screen pixels of the camera area; the upright frame covers the same
		// area in its own pixels.
		int s32Left = rect.left * s32Width / m_pointViewSize.x;
		int s32Top = rect.top * s32Height / m_pointViewSize.y;
		int s32Right = Math.min(s32Width, rect.right * s32Width / m_pointViewSize.x);
		int s32Bottom = Math.min(s32Height, rect.bottom * s32Height / m_pointViewSize.y);
		return new PlanarYUVLuminanceSource(data, s32Width, s32Height, s32Left, s32Top, s32Right - s32Left,
				s32Bottom - s32Top, false);
	}

	private int getDisplayRotation() {
		WindowManager windowManager = (WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE);
		int s32Degrees = 0;
		switch (windowManager.getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			s32Degrees = 90;
			break;
		case Surface.ROTATION_180:
			s32Degrees = 180;
			break;
		case Surface.ROTATION_270:
			s32Degrees = 270;
			break;
		default:
			break;
		}
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				return (cameraInfo.orientation - s32Degrees + 360) % 360;
			}
		}
		return (90 - s32Degrees + 360) % 360;
	}

	/**
	 * The supported size whose shape comes closest to the camera area (as the sensor sees it),
	 * and among those the one nearest to its size.
	 */
	private Camera.Size findPreviewSize(List<Camera.Size> listSize) {
		if (listSize == null || listSize.isEmpty()) {
			return null;
		}
		boolean bIsTurned = m_s32Rotation == 90 || m_s32Rotation == 270;
		int s32WantWidth = bIsTurned ? m_pointViewSize.y : m_pointViewSize.x;
		int s32WantHeight = bIsTurned ? m_pointViewSize.x : m_pointViewSize.y;
		double dWantRatio = (double) s32WantWidth / s32WantHeight;
		Camera.Size sizeBest = null;
		double dBestScore = Double.MAX_VALUE;
		for (Camera.Size size : listSize) {
			double dScore = Math.abs((double) size.width / size.height - dWantRatio) * 10000
					+ Math.abs(size.width - s32WantWidth);
			if (dScore < dBestScore) {
				dBestScore = dScore;
				sizeBest = size;
			}
		}
		return sizeBest;
	}

	private final Camera.PreviewCallback m_previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (m_handlerPreview != null && m_pointPreviewSize != null) {
				Message message = m_handlerPreview.obtainMessage(m_s32PreviewMessage, m_pointPreviewSize.x,
						m_pointPreviewSize.y, data);
				message.sendToTarget();
				m_handlerPreview = null;
			}
		}
	};

	private final Camera.AutoFocusCallback m_autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean bIsSuccess, Camera camera) {
			if (m_handlerAutoFocus != null) {
				Message message = m_handlerAutoFocus.obtainMessage(m_s32AutoFocusMessage, bIsSuccess);
				m_handlerAutoFocus.sendMessageDelayed(message, AUTO_FOCUS_INTERVAL_MS);
				m_handlerAutoFocus = null;
			}
		}
	};
}
