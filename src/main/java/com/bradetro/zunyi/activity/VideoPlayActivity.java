/*
 * Plays one video URL full screen with the standard media controller, and starts playback once the
 * VideoView reports it is prepared.
 */
package com.bradetro.zunyi.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import com.bradetro.zunyi.BaseActivity;
import com.bradetro.zunyi.R;

/**
 * Plays the "videoUrl" extra, starting as soon as it is prepared.
 */
public class VideoPlayActivity extends BaseActivity {
	VideoView mVideoView;

	@Override
	protected void initView() {
		setStatusBarColor(R.color.black);
		setContentView(R.layout.activity_video_play);
		mVideoView = (VideoView) findViewById(R.id.vv_video);
	}

	@Override
	public void initData() {
		mVideoView.setMediaController(new MediaController(this));
		// The listener is set before setVideoURI, so the prepared event that the URI triggers is
		// not missed.
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mVideoView.start();
			}
		});
		mVideoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoUrl")));
	}
}
