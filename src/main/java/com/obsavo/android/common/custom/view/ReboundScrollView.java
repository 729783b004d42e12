package com.obsavo.android.common.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * 可回弹的 ScrollView：已在顶部时继续往下拉，setImageView 给的图片（背景墙）跟着拉高，松手后回到原来的高度。
 */
public class ReboundScrollView extends ScrollView {

	private ImageView mImageView;
	/** 开始下拉时图片的高度和布局里的高度，-1 表示没有在下拉 */
	private int mStartHeight;
	private int mLayoutHeight;
	private float mStartY = -1;

	public ReboundScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageView(ImageView imageView) {
		mImageView = imageView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mImageView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// Stretching applies only at the top and only once the image has a height.
				if (getScrollY() == 0 && mImageView.getHeight() > 0) {
					// The first move at the top captures the baselines. mLayoutHeight may be a
					// layout constant such as WRAP_CONTENT, and it is restored as-is on release.
					if (mStartY < 0) {
						mStartY = ev.getY();
						mStartHeight = mImageView.getHeight();
						mLayoutHeight = mImageView.getLayoutParams().height;
					}
					float pull = ev.getY() - mStartY;
					if (pull > 0) {
						// The image grows by half the pull: 100px of travel makes it 50px taller.
						// Returning true stops the ScrollView scrolling meanwhile.
						setImageHeight(mStartHeight + (int) (pull / 2));
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only a gesture that started a stretch restores the height and resets the start
				// point.
				if (mStartY >= 0) {
					setImageHeight(mLayoutHeight);
					mStartY = -1;
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void setImageHeight(int height) {
		ViewGroup.LayoutParams params = mImageView.getLayoutParams();
		params.height = height;
		mImageView.setLayoutParams(params);
	}
}
