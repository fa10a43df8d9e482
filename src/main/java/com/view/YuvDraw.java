package com.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Writes text into the picture of a YUV 4:2:0 frame (Y plane first), so that it shows wherever the
 * frame goes (screen and recording).
 */
public class YuvDraw
{
	private static final int TEXT_SIZE = 12;	// pixel height of the text at scale 1
	private static final byte Y_WHITE = (byte) 235;

	/**
	 * Draws the text in white with its top left corner at (s32X, s32Y), TEXT_SIZE * s32Scale pixels
	 * high, into the Y plane of a frame s32Width by s32Height; what falls outside the frame is cut.
	 */
	public static void yuv420DrawString(byte[] arrayYuv, String strText, int s32X, int s32Y, int s32Scale,
			int s32Width, int s32Height)
	{
		if (arrayYuv == null || strText == null || strText.length() == 0 || s32Scale <= 0
				|| arrayYuv.length < s32Width * s32Height)
		{
			return;
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(TEXT_SIZE * s32Scale);
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		int s32TextWidth = (int) Math.ceil(paint.measureText(strText));
		int s32TextHeight = fontMetrics.descent - fontMetrics.ascent;
		if (s32TextWidth <= 0 || s32TextHeight <= 0)
		{
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(s32TextWidth, s32TextHeight, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawText(strText, 0, -fontMetrics.ascent, paint);
		int[] arrayPixel = new int[s32TextWidth * s32TextHeight];
		bitmap.getPixels(arrayPixel, 0, s32TextWidth, 0, 0, s32TextWidth, s32TextHeight);
		bitmap.recycle();

		for (int j = 0; j < s32TextHeight; j++)
		{
			int s32FrameY = s32Y + j;
			if (s32FrameY < 0 || s32FrameY >= s32Height)
			{
				continue;
			}
			for (int i = 0; i < s32TextWidth; i++)
			{
				int s32FrameX = s32X + i;
				if (s32FrameX < 0 || s32FrameX >= s32Width)
				{
					continue;
				}
				if (Color.alpha(arrayPixel[j * s32TextWidth + i]) >= 128)
				{
					arrayYuv[s32FrameY * s32Width + s32FrameX] = Y_WHITE;
				}
			}
		}
	}
}
