/*
 * Shows one stored attachment: the action extra picks an image decoded into the image view, a
 * MediaPlayer for audio, or the VideoView for video. Audio and video start at once and share one
 * toggle button. isPlaying, play and stop branch on action, so the button drives whichever player
 * is in use, and completion resets its label. onDestroy releases the player and stops the video.
 */
package com.belnenex.note.plus;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;

/**
 * Shows one attachment: ATTACHMENT_VALUE 1 shows the image at URI fitted to the screen, 3 plays
 * the audio file and 9 the video file, each with a button to stop and play again.
 */
public class Display_Attachment extends Activity {
	static final int ACTION_GAL_IMG = 1;
	static final int ACTION_AUDIO = 3;
	static final int ACTION_VIDEO = 9;

	ImageView imageView;
	VideoView videoView;
	Button buttonPlay;
	MediaPlayer mediaPlayer;
	/**
	 * The value from the intent; 0 or any other value shows nothing, and the play button is then
	 * never wired.
	 */
	int action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_attachment);
		imageView = (ImageView) findViewById(R.id.imageViewAttachment);
		videoView = (VideoView) findViewById(R.id.videoViewAttachment);
		buttonPlay = (Button) findViewById(R.id.buttonPlay);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		buttonPlay.setBackgroundColor(getResources().getColor(
				preferences.getInt("theme_color_preference", R.color.blue_color_theme)));

		action = getIntent().getIntExtra("ATTACHMENT_VALUE", 0);
		String uri = getIntent().getStringExtra("URI");
		switch (action) {
		case ACTION_GAL_IMG:
			// If the file cannot be decoded, decodeFile returns null and the view stays empty.
			imageView.setImageBitmap(BitmapFactory.decodeFile(uri));
			imageView.setVisibility(View.VISIBLE);
			break;
		case ACTION_AUDIO:
			try {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(uri);
				// The player is prepared synchronously, so start in play can follow at once.
				mediaPlayer.prepare();
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						buttonPlay.setText("Play");
					}
				});
				showPlayButton();
				play();
			} catch (Exception e) {
				Log.e("Display_Attachment", "cannot play " + uri, e);
			}
			break;
		case ACTION_VIDEO:
			videoView.setVisibility(View.VISIBLE);
			videoView.setVideoPath(uri);
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					buttonPlay.setText("Play");
				}
			});
			showPlayButton();
			play();
			break;
		}
	}

	void showPlayButton() {
		buttonPlay.setVisibility(View.VISIBLE);
		buttonPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPlaying())
					stop();
				else
					play();
			}
		});
	}

	boolean isPlaying() {
		return action == ACTION_AUDIO ? mediaPlayer.isPlaying() : videoView.isPlaying();
	}

	void play() {
		if (action == ACTION_AUDIO)
			mediaPlayer.start();
		else
			videoView.start();
		buttonPlay.setText("Stop");
	}

	/**
	 * Stops and goes back to the beginning, so the next play starts over.
	 */
	void stop() {
		if (action == ACTION_AUDIO) {
			mediaPlayer.pause();
			mediaPlayer.seekTo(0);
		} else {
			videoView.pause();
			videoView.seekTo(0);
		}
		buttonPlay.setText("Play");
	}

	@Override
	protected void onDestroy() {
		// mediaPlayer exists only for audio; videoView.stopPlayback runs for every action.
		if (mediaPlayer != null)
			mediaPlayer.release();
		videoView.stopPlayback();
		super.onDestroy();
	}
}
