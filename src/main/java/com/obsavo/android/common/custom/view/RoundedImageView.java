package com.obsavo.android.common.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.obsavo.android.R;

/**
 * 圆角（或椭圆）图片，可带边框。
 * 西游记游戏的格子（is_western_odyssey_game）：只有图片出现时（setmIsClickable(true)）才响应点击；setTang 标记这张是唐僧。
 */
public class RoundedImageView extends ImageView {

	private float mCornerRadius;
	private float mBorderWidth;
	private int mBorderColor = Color.BLACK;
	private boolean mMutateBackground;
	private boolean mIsOval;
	private boolean mIsWesternOdysseyGame;

	private boolean mIsTang;
	private boolean mIsClickable = true;

	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Radius and border width default to 0, which means square corners and no border.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
		mCornerRadius = a.getDimension(R.styleable.RoundedImageView_corner_radius, 0);
		mBorderWidth = a.getDimension(R.styleable.RoundedImageView_border_width, 0);
		mBorderColor = a.getColor(R.styleable.RoundedImageView_border_color, mBorderColor);
		mMutateBackground = a.getBoolean(R.styleable.RoundedImageView_mutate_background, false);
		mIsOval = a.getBoolean(R.styleable.RoundedImageView_oval, false);
		mIsWesternOdysseyGame = a.getBoolean(R.styleable.RoundedImageView_is_western_odyssey_game, false);
		a.recycle();
		// Game cells start unclickable until setmIsClickable(true).
		if (mIsWesternOdysseyGame) {
			mIsClickable = false;
		}
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	public void setTang(boolean isTang) {
		mIsTang = isTang;
	}

	public boolean isTang() {
		return mIsTang;
	}

	public void setmIsClickable(boolean isClickable) {
		mIsClickable = isClickable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 游戏格子没有图片时，点击不算
		if (mIsWesternOdysseyGame && !mIsClickable) {
			// Not consuming the event lets it go to the parent.
			return false;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void draw(Canvas canvas) {
		// mutate_background：背景也按圆角裁剪
		if (mMutateBackground) {
			canvas.save();
			canvas.clipPath(shape());
			super.draw(canvas);
			canvas.restore();
		} else {
			super.draw(canvas);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The image is clipped to the shape. The border is drawn after restore, so it is not
		// clipped.
		canvas.save();
		canvas.clipPath(shape());
		super.onDraw(canvas);
		canvas.restore();
		if (mBorderWidth > 0) {
			mBorderPaint.setStrokeWidth(mBorderWidth);
			mBorderPaint.setColor(mBorderColor);
			// A stroke is centred on its path. Insetting by half the width keeps it inside the
			// view: a width of 4 draws from 2 to width-2.
			float half = mBorderWidth / 2;
			mRect.set(half, half, getWidth() - half, getHeight() - half);
			if (mIsOval) {
				canvas.drawOval(mRect, mBorderPaint);
			} else {
				canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mBorderPaint);
			}
		}
	}

	private Path shape() {
		// The path and rect are reused on every draw. shape() resets mRect before the border code
		// overwrites it.
		mClipPath.reset();
		mRect.set(0, 0, getWidth(), getHeight());
		if (mIsOval) {
			mClipPath.addOval(mRect, Path.Direction.CW);
		} else {
			mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
		}
		return mClipPath;
	}
}
