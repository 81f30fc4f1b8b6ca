// Stand-in for the Vitamio video library: the player type its listeners receive. The playing itself
// is done by android.media.MediaPlayer inside io.vov.vitamio.widget.VideoView.
package io.vov.vitamio;

public class MediaPlayer {
	/** Sent with the download rate while a network video loads. */
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}
}
