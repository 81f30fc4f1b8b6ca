// Stand-in for the Vitamio video library's VideoView. It holds Android's own android.widget.VideoView
// and hands every call on to it, with Vitamio's long positions and listener types.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends FrameLayout {
	private final android.widget.VideoView mVideo;
	private final MediaPlayer mPlayer = new MediaPlayer();

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mVideo = new android.widget.VideoView(context);
		addView(mVideo, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	public void setOnCompletionListener(final MediaPlayer.OnCompletionListener l) {
		mVideo.setOnCompletionListener(l == null ? null : new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				l.onCompletion(mPlayer);
			}
		});
	}

	public void setOnInfoListener(final MediaPlayer.OnInfoListener l) {
		mVideo.setOnInfoListener(l == null ? null : new android.media.MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
				return l.onInfo(mPlayer, what, extra);
			}
		});
	}

	public void setMediaController(MediaController controller) {
		mVideo.setMediaController(controller);
	}

	public void setVideoPath(String path) {
		mVideo.setVideoPath(path);
	}

	public void setVideoURI(Uri uri) {
		mVideo.setVideoURI(uri);
	}

	public void start() {
		mVideo.start();
	}

	public void pause() {
		mVideo.pause();
	}

	public void resume() {
		mVideo.resume();
	}

	public void stopPlayback() {
		mVideo.stopPlayback();
	}

	public void seekTo(long msec) {
		mVideo.seekTo((int) msec);
	}

	public long getCurrentPosition() {
		return mVideo.getCurrentPosition();
	}

	public long getDuration() {
		return mVideo.getDuration();
	}

	public boolean isPlaying() {
		return mVideo.isPlaying();
	}

	public SurfaceHolder getHolder() {
		return mVideo.getHolder();
	}
}
