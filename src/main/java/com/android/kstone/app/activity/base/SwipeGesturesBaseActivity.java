/*
 * Adds a right-swipe-to-go-back gesture and a text button on the action bar's right side, which
 * onClick dispatches. Every touch is offered to a GestureDetector before normal dispatch, and a
 * qualifying fling calls back().
 */
package com.android.kstone.app.activity.base;

import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.kstone.app.R;

/**
 * 可右滑返回的界面基类，ActionBar右侧有一个默认隐藏的文字按钮（right）
 */
public class SwipeGesturesBaseActivity extends ThreadBaseActivity {

	protected TextView rightTextBtn;
	protected Handler mHandler = new Handler();
	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the custom bar built by the base onCreate, including a rightbtn2 view. A theme
		// without an action bar fails here.
		View viewTitleBar = getActionBar().getCustomView();
		rightTextBtn = (TextView) viewTitleBar.findViewById(R.id.rightbtn2);
		rightTextBtn.setOnClickListener(this);
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// e1 may be null when the gesture's down event was not seen. For example, a fling
				// from x=100 to x=350 with a vertical drift of 40 moves more than 200 right and
				// less than 100 vertically, so it triggers back.
				if (e1 != null && e2.getX() - e1.getX() > 200 && Math.abs(e2.getY() - e1.getY()) < 100) {
					back();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A consumed fling is not passed to child views.
		if (mGestureDetector != null && mGestureDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
