/*
 * Plays the video at the URL in the urlVideo extra in a VideoView built in code that fills the
 * screen, with a MediaController anchored to it for the controls. The intent must carry that
 * extra. Playback starts as soon as onCreate runs.
 */
package com.telnerex.tlifeandroid.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Reproduce a pantalla completa el vídeo de la url recibida en el extra urlVideo.
 */
public class VideoPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		videoView.setVideoURI(Uri.parse(getIntent().getExtras().getString("urlVideo")));
		videoView.start();
	}
}
