// Stand-in for the Vitamio video library's MediaController, in the modified form this app used. It
// hands on to Android's own android.widget.MediaController and adds: the file name shown in the
// controller, a full-screen button (setOnChangeVideoClick), a switch for dragging the seek bar
// (setSeekBarEnable) and the completion flag iscomplete.
package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import io.vov.vitamio.R;

public class MediaController extends android.widget.MediaController {
	/** Whether the video being played has been watched to the end; read and written by the app. */
	public boolean iscomplete;

	private String mFileName;
	private View.OnClickListener mChangeVideoClick;
	private boolean mSeekBarEnable = true;
	private boolean mEnabled = true;

	public MediaController(Context context) {
		super(context);
	}

	public void setFileName(String name) {
		mFileName = name;
	}

	public void setOnChangeVideoClick(View.OnClickListener l) {
		mChangeVideoClick = l;
	}

	public void setSeekBarEnable(boolean enable) {
		mSeekBarEnable = enable;
		applySeekBar();
	}

	@Override
	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
		super.setEnabled(enabled);
		applySeekBar();
	}

	@Override
	public void setAnchorView(View view) {
		// The base class builds its controls here; the file name and the full-screen button go on top.
		super.setAnchorView(view);
		TextView name = new TextView(getContext());
		name.setText(mFileName);
		name.setTextColor(Color.WHITE);
		addView(name, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
		final ImageButton change = new ImageButton(getContext());
		change.setImageResource(R.drawable.play_btn_tolandscape);
		change.setBackgroundColor(Color.TRANSPARENT);
		change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mChangeVideoClick != null) {
					mChangeVideoClick.onClick(change);
				}
			}
		});
		addView(change, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		applySeekBar();
	}

	private void applySeekBar() {
		SeekBar bar = findSeekBar(this);
		if (bar != null) {
			bar.setEnabled(mEnabled && mSeekBarEnable);
		}
	}

	private static SeekBar findSeekBar(View v) {
		if (v instanceof SeekBar) {
			return (SeekBar) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				SeekBar bar = findSeekBar(g.getChildAt(i));
				if (bar != null) {
					return bar;
				}
			}
		}
		return null;
	}
}
