package com.view;

/**
 * What a video surface reports to the view that holds it. cmd 0 waiting for the stream, 1 playing
 * (first picture drawn), 3 play time in seconds, 4 length of the file in seconds, 6 position of
 * the seek bar (0..100).
 */
public interface ICallBack
{
	void onVideoCallBack(int cmd, int num);
}
