package com.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zxing.camera.CameraManager;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Thread that decodes the preview frames of the scanner off the main thread. Each frame sent to
 * its handler as MSG_DECODE is turned upright, cut to the scan frame and decoded; the outcome
 * goes back to the result handler as MSG_DECODE_SUCCEEDED (obj = the Result, data = the scanned
 * image under BARCODE_BITMAP) or MSG_DECODE_FAILED.
 */
final class DecodeThread extends Thread {

	static final int MSG_DECODE = 1;
	static final int MSG_QUIT = 2;
	static final int MSG_DECODE_SUCCEEDED = 3;
	static final int MSG_DECODE_FAILED = 4;
	static final String BARCODE_BITMAP = "barcode_bitmap";

	private final Handler m_handlerResult;
	private final MultiFormatReader m_multiFormatReader;
	private final CountDownLatch m_latchHandler = new CountDownLatch(1);
	private Handler m_handler;

	DecodeThread(Handler handlerResult, Collection<BarcodeFormat> decodeFormats, String strCharacterSet) {
		m_handlerResult = handlerResult;
		m_multiFormatReader = createReader(decodeFormats, strCharacterSet);
	}

	/**
	 * The handler of this thread, once the thread runs.
	 */
	Handler getHandler() {
		try {
			m_latchHandler.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return m_handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		m_handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_DECODE:
					decodeFrame((byte[]) msg.obj, msg.arg1, msg.arg2);
					break;
				case MSG_QUIT:
					Looper.myLooper().quit();
					break;
				default:
					break;
				}
				return true;
			}
		});
		m_latchHandler.countDown();
		Looper.loop();
	}

	private void decodeFrame(byte[] data, int s32Width, int s32Height) {
		PlanarYUVLuminanceSource source = buildSource(data, s32Width, s32Height);
		Result result = decode(m_multiFormatReader, source);
		if (result != null) {
			Message message = Message.obtain(m_handlerResult, MSG_DECODE_SUCCEEDED, result);
			Bundle bundle = new Bundle();
			int[] arrayPixels = source.renderThumbnail();
			bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(arrayPixels, 0, source.getThumbnailWidth(),
					source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
			message.setData(bundle);
			message.sendToTarget();
		} else {
			Message.obtain(m_handlerResult, MSG_DECODE_FAILED).sendToTarget();
		}
	}

	/**
	 * Reader for the given formats; without any, QR codes and the common one-dimensional codes.
	 */
	static MultiFormatReader createReader(Collection<BarcodeFormat> decodeFormats, String strCharacterSet) {
		Map<DecodeHintType, Object> mapHints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
					BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
					BarcodeFormat.ITF);
		}
		mapHints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (strCharacterSet != null) {
			mapHints.put(DecodeHintType.CHARACTER_SET, strCharacterSet);
		}
		MultiFormatReader multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(mapHints);
		return multiFormatReader;
	}

	/**
	 * Luminance of a preview frame (NV21, Y plane first) turned upright as the screen shows it and
	 * cut to the scan frame.
	 */
	static PlanarYUVLuminanceSource buildSource(byte[] data, int s32Width, int s32Height) {
		CameraManager cameraManager = CameraManager.get();
		int s32Rotation = cameraManager.getRotation();
		if (s32Rotation == 0) {
			return cameraManager.buildLuminanceSource(data, s32Width, s32Height);
		}
		byte[] rotated = new byte[s32Width * s32Height];
		for (int y = 0; y < s32Height; y++) {
			for (int x = 0; x < s32Width; x++) {
				byte value = data[y * s32Width + x];
				if (s32Rotation == 90) {
					rotated[x * s32Height + (s32Height - 1 - y)] = value;
				} else if (s32Rotation == 270) {
					rotated[(s32Width - 1 - x) * s32Height + y] = value;
				} else {
					rotated[(s32Height - 1 - y) * s32Width + (s32Width - 1 - x)] = value;
				}
			}
		}
		if (s32Rotation == 180) {
			return cameraManager.buildLuminanceSource(rotated, s32Width, s32Height);
		}
		return cameraManager.buildLuminanceSource(rotated, s32Height, s32Width);
	}

	/**
	 * The code in the image, or null when none is found.
	 */
	static Result decode(MultiFormatReader multiFormatReader, PlanarYUVLuminanceSource source) {
		try {
			return multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return null;
		} finally {
			multiFormatReader.reset();
		}
	}
}
