package com.obsavo.android.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.obsavo.android.R;
import com.obsavo.android.zxing.camera.CameraManager;

/**
 * 取景框：遮住框外的预览，画出框和一条上下移动的扫描线
 */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY = 30L;
	private static final int LASER_STEP = 5;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int maskColor;
	private final int frameColor;
	private final int laserColor;
	private int laserTop;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskColor = getResources().getColor(R.color.viewfinder_mask);
		frameColor = getResources().getColor(R.color.viewfinder_frame);
		laserColor = getResources().getColor(R.color.viewfinder_laser);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Before CameraManager.init there is no frame to draw.
		if (CameraManager.get() == null) {
			return;
		}
		Rect frame = CameraManager.get().getFramingRect();
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		paint.setColor(maskColor);
		// Four rectangles cover everything outside the frame: above it, to its left, to its right
		// and below it.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(frameColor);
		canvas.drawRect(frame.left, frame.top, frame.right, frame.top + 2, paint);
		canvas.drawRect(frame.left, frame.bottom - 2, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + 2, frame.bottom, paint);
		canvas.drawRect(frame.right - 2, frame.top, frame.right, frame.bottom, paint);

		// The line moves 5 px per draw and wraps to the top. A 675 px frame is crossed in 135
		// draws, about 4 s at 30 ms each.
		laserTop = laserTop + LASER_STEP >= frame.height() ? 0 : laserTop + LASER_STEP;
		paint.setColor(laserColor);
		canvas.drawRect(frame.left + 4, frame.top + laserTop, frame.right - 4, frame.top + laserTop + 2, paint);
		// Only the frame area is redrawn, every 30 ms, which keeps the line moving.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}

	public void drawViewfinder() {
		laserTop = 0;
		invalidate();
	}
}
