/*
 * Plays the video file whose path arrives in the "IT_DATA_KEY" intent extra, showing it in a
 * VideoView with standard playback controls and starting as soon as the activity is created.
 */
package com.glnk;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.activity.defense.MaBaseActivity;
import com.jalrino.R;

/**
 * 播放MP4
 */

public class PlayMP4Activity extends MaBaseActivity {

	VideoView mVideoView;
	MediaController mMediaController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_frame);

		setBackButton();
		setTitle(R.string.setting_local_video);

		// Null when the starting intent has no such extra.
		String strMP4Path=getIntent().getStringExtra("IT_DATA_KEY");

		mVideoView = (VideoView)findViewById(R.id.video_view);
		mMediaController = new MediaController(this);

		mVideoView.setVideoPath(strMP4Path);
		// Attaching the controller gives the user pause and seek controls over the view.
		mVideoView.setMediaController(mMediaController);
		// Playback starts from the first frame.
		mVideoView.seekTo(0);
		mVideoView.requestFocus();
		mVideoView.start();
	}
}
