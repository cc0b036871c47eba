/*
 * Plays one fixed remote video in a VideoView with standard MediaController controls. Playback
 * starts from onCreate, and a progress bar stays up until the player reports it is prepared.
 * Completion is only logged.
 */
package com.evreria.miaopin.shakeactivity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.evreria.miaopin.R;
import com.evreria.miaopin.activity.BaseActivity;
import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;

public class VideoPlayerActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener{
	private static final IJYBLog logger = JYBLogFactory.getLogger(VideoPlayerActivity.class.getSimpleName());
	VideoView mVideoView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoplayer);
		mVideoView=(VideoView)findViewById(R.id.videowiew);
		MediaController mController=new MediaController(this);
		
		mVideoView.setMediaController(mController);
		// This activity is registered as both listener before playVideo sets the URI, so it
		// already receives the prepared and completion callbacks for that video.
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnPreparedListener(this);
		playVideo();
	}
	
	private void playVideo(){
		String vedioPath="http://203.0.113.10/Better/resource/20150416_142142.mp4";
		Uri uri=Uri.parse(vedioPath);
		mVideoView.setVideoURI(uri);
		mVideoView.requestFocus();
		mVideoView.start();
		// Preparing the video happens asynchronously after start, so the bar shown here is hidden
		// later by onPrepared.
		showProgressBar();
	}
 
	@Override
	public void onCompletion(MediaPlayer mp) {
		logger.v(" onCompletion  ");
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		hideProgressBar();
		logger.v(" onPrepared  ");
	}

}
