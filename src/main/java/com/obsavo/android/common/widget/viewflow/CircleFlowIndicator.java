package com.obsavo.android.common.widget.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewFlow的圆点指示器：每屏一个灰点，当前位置是一个随滑动移动的橙点。
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private final Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ViewFlow mViewFlow;
	private int mCurrentScroll;
	private int mFlowWidth;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 4 * getResources().getDisplayMetrics().density;
		mInactivePaint.setColor(0xFFBBBBBB);
		mActivePaint.setColor(0xFFFF6A1A);
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		mViewFlow = view;
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		mCurrentScroll = h;
		mFlowWidth = mViewFlow.getWidth();
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		mFlowWidth = mViewFlow.getWidth();
		mCurrentScroll = position * mFlowWidth;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height asks for four radii, twice a dot's diameter. The width takes whatever the
		// parent offers.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				resolveSize((int) (mRadius * 4), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = mViewFlow == null || mViewFlow.getAdapter() == null ? 0 : mViewFlow.getAdapter().getCount();
		float spacing = mRadius * 4;
		// Centers the row of dots. With 3 dots and spacing 16 the row spans 32 px from the first
		// center to the last.
		float left = (getWidth() - spacing * (count - 1)) / 2;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * spacing, cy, mRadius, mInactivePaint);
		}
		if (count > 0) {
			// Scroll is converted from pixels to dot spacings. With a 720 px flow scrolled 1080
			// px, that is 1.5 screens, so the active dot sits 1.5 spacings right of the first. A
			// zero width before the first layout would divide by zero, so the dot stays on the
			// first.
			float offset = mFlowWidth == 0 ? 0 : spacing * mCurrentScroll / mFlowWidth;
			canvas.drawCircle(left + offset, cy, mRadius, mActivePaint);
		}
	}
}
