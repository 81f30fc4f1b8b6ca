package com.android.kstone.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * 圆角图片：与 CircularImage 一样绘制，只是形状为圆角矩形
 */
public class RoundImageView extends CircularImage {

	private RectF rect = new RectF();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawShape(Canvas canvas, int w, int h, Paint paint) {
		float radius = 8 * getResources().getDisplayMetrics().density;
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, radius, radius, paint);
	}
}
