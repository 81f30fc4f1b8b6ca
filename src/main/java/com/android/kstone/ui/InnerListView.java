package com.android.kstone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * 放在 ScrollView 里的 ListView：列表自己能滚动时，按下后外层 ScrollView 不拦截这次滑动
 * （ScrollView 在手指抬起后自行恢复拦截）
 */
public class InnerListView extends ListView {

	private ScrollView scrollView;

	public InnerListView(Context context) {
		super(context);
	}

	public InnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (scrollView != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN
				&& (canScrollVertically(1) || canScrollVertically(-1))) {
			scrollView.requestDisallowInterceptTouchEvent(true);
		}
		return super.onInterceptTouchEvent(ev);
	}
}
