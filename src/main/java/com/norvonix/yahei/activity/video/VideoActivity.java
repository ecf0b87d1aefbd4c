package com.norvonix.yahei.activity.video;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.BasicActivity;

/**
 * Plays the video at extra "url" (a server address or a "file://" path) with play/pause/seek
 * controls, starting as soon as the screen opens.
 */
public class VideoActivity extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		VideoView videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
		videoView.start();
	}
}
