package com.obsavo.android.common.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片只画在控件内切的圆里
 */
public class CircleAvatarImageView extends ImageView {

	private final Path mCirclePath = new Path();

	public CircleAvatarImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mCirclePath.reset();
		// The radius is half the shorter side. A 100x60 view clips to a circle of radius 30 at its
		// centre.
		mCirclePath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save/restore limits the clip to the image drawing.
		canvas.save();
		canvas.clipPath(mCirclePath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
