package com.android.kstone.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环下载进度：灰色圆环上画出进度，中间画当前状态的标记
 * （待下载：向下箭头；下载中：暂停符号；已完成：对勾）
 */
public class RoundProgressBar extends View {

	public enum ActionStatus {
		goToDownload, gownloading, complete
	}

	private static final int RING_COLOR = Color.rgb(0xDD, 0xDD, 0xDD);
	private static final int PROGRESS_COLOR = Color.rgb(0x1E, 0x88, 0xE5);
	private static final int COMPLETE_COLOR = Color.rgb(0x43, 0xA0, 0x47);

	private int progress;
	private ActionStatus actionStatus = ActionStatus.goToDownload;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param progress 0-100
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public ActionStatus getActionStatus() {
		return actionStatus;
	}

	public void setActionStatus(ActionStatus actionStatus) {
		this.actionStatus = actionStatus;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		if (size == 0) {
			return;
		}
		float stroke = size / 10;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = (size - stroke) / 2;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setStrokeCap(Paint.Cap.ROUND);

		paint.setColor(actionStatus == ActionStatus.complete ? COMPLETE_COLOR : RING_COLOR);
		canvas.drawCircle(cx, cy, r, paint);
		if (actionStatus != ActionStatus.complete && progress > 0) {
			paint.setColor(PROGRESS_COLOR);
			oval.set(cx - r, cy - r, cx + r, cy + r);
			canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
		}

		float m = r / 2;
		switch (actionStatus) {
		case goToDownload:
			paint.setColor(PROGRESS_COLOR);
			canvas.drawLine(cx, cy - m, cx, cy + m, paint);
			canvas.drawLine(cx - m / 2 - stroke / 2, cy + m / 2, cx, cy + m, paint);
			canvas.drawLine(cx + m / 2 + stroke / 2, cy + m / 2, cx, cy + m, paint);
			break;
		case gownloading:
			paint.setColor(PROGRESS_COLOR);
			canvas.drawLine(cx - m / 2, cy - m / 1.5f, cx - m / 2, cy + m / 1.5f, paint);
			canvas.drawLine(cx + m / 2, cy - m / 1.5f, cx + m / 2, cy + m / 1.5f, paint);
			break;
		case complete:
			paint.setColor(COMPLETE_COLOR);
			canvas.drawLine(cx - m, cy, cx - m / 3, cy + m * 2 / 3, paint);
			canvas.drawLine(cx - m / 3, cy + m * 2 / 3, cx + m, cy - m / 2, paint);
			break;
		}
	}
}
