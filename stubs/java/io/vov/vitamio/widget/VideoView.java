// Stand-in for the Vitamio video library's VideoView. It holds Android's own android.widget.VideoView
// and hands every call on to it, with Vitamio's long positions and listener types. The app reads the
// position and starts playing only when told of the loading (onInfo), so, as Vitamio does, it tells the
// info listener MEDIA_INFO_BUFFERING_END once the video is ready, then MEDIA_INFO_DOWNLOAD_RATE_CHANGED
// each second while it plays (rate 0: the stand-in measures none).
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends FrameLayout {
	private final android.widget.VideoView mVideo;
	private final MediaPlayer mPlayer = new MediaPlayer();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaPlayer.OnInfoListener mInfoListener;
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (mVideo.isPlaying()) {
				info(MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED);
			}
			mHandler.postDelayed(this, 1000);
		}
	};
	private final Runnable mReady = new Runnable() {
		@Override
		public void run() {
			info(android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END);
			mHandler.postDelayed(mTick, 1000);
		}
	};

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mVideo = new android.widget.VideoView(context);
		addView(mVideo, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		mVideo.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				mHandler.removeCallbacks(mTick);
				// Posted, so it comes after Android's VideoView has applied its pending seek.
				mHandler.post(mReady);
			}
		});
	}

	private void info(int what) {
		if (mInfoListener != null) {
			mInfoListener.onInfo(mPlayer, what, 0);
		}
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
		mInfoListener = l;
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
		mHandler.removeCallbacks(mReady);
		mHandler.removeCallbacks(mTick);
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
