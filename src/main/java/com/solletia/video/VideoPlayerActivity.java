/*
 * Plays the PLAY_URL video full screen with a controller that hides after 3000 ms and shows no
 * full-screen button. Once the video is prepared, it seeks to PLAY_Position and starts only when
 * PLAYER_Status is 0. stopAndExit runs on back or at the end of the video. It works out the final
 * position and status and returns them with the URL as the activity result.
 */
package com.solletia.video;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import com.solletia.common.UiHelper;
import com.solletia.tapzinp.R;

/**
 * 전체화면 동영상 재생 : PLAY_URL 을 PLAY_Position 부터 재생하고,
 * 닫을 때 재생 위치와 상태(PLAYER_Status 0: 재생중, 1: 멈춤)를 돌려준다.
 */
public class VideoPlayerActivity extends Activity {
	private VideoView videoView;
	private String sPlayUrl, sCallType;
	private int iPosition, iPlayStatus;
	private boolean bPrepared = false;
	/**
	 * Set only by the completion listener; it makes stopAndExit report position 0 and status 1.
	 */
	private boolean bFinish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.video_player);

		Intent intent = getIntent();
		sPlayUrl = UiHelper.checkEmpty(intent.getStringExtra("PLAY_URL"));
		iPosition = intent.getIntExtra("PLAY_Position", 0);
		iPlayStatus = intent.getIntExtra("PLAYER_Status", 0);
		sCallType = UiHelper.checkEmpty(intent.getStringExtra("PLAY_Call_Type"));

		videoView = (VideoView) findViewById(R.id.videoPlayer);
		videoView.setMediaController(new CustomMediaController(this, 3000, false));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				bPrepared = true;
				// A position of 0 or less plays from the start without seeking.
				if (iPosition > 0) {
					videoView.seekTo(iPosition);
				}
				// Any status other than 0 leaves the video paused at that position.
				if (iPlayStatus == 0) {
					videoView.start();
				}
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				bFinish = true;
				// The activity ends as soon as the video finishes, reporting it as finished.
				stopAndExit();
			}
		});
		videoView.setVideoPath(sPlayUrl);
		videoView.requestFocus();
	}

	@Override
	public void onBackPressed() {
		stopAndExit();
	}

	public void stopAndExit() {
		if (bFinish) {
			iPosition = 0;
			iPlayStatus = 1;
		} else if (bPrepared) {	// 준비 전이면 받은 위치와 상태를 그대로 돌려준다
			iPosition = videoView.getCurrentPosition();
			// Example: leaving at 42000 ms while playing returns position 42000 and status 0;
			// leaving while paused returns status 1.
			iPlayStatus = videoView.isPlaying() ? 0 : 1;
		}
		videoView.stopPlayback();

		// 페이지 안 동영상(SmartTagVideoView)은 preference 로 이어서 재생한다
		if (sCallType.equals("SmartTag")) {
			// Only SmartTag callers also get the values, with isFinish, written to the "pref"
			// preferences; other callers get them from the result alone.
			SharedPreferences.Editor editor = getSharedPreferences("pref", 0).edit();
			editor.putBoolean("isFinish", bFinish);
			editor.putInt("playStatus", iPlayStatus);
			editor.putInt("setPosition", iPosition);
			editor.commit();
		}

		Intent data = new Intent();
		data.putExtra("PLAY_URL", sPlayUrl);
		data.putExtra("PLAY_Position", iPosition);
		data.putExtra("PLAYER_Status", iPlayStatus);
		// RESULT_OK is set on every exit, even back pressed before the video was prepared.
		setResult(RESULT_OK, data);
		finish();
	}
}
