/*
 * An ImageView that, once a centre rectangle is set, darkens everything around it, outlines it and
 * draws a face drawable stretched to fill it. With no rectangle, onDraw draws nothing at all, not
 * even the view's own image. Both setters use postInvalidate, so they can be called from threads
 * other than the UI thread; clearCenterRect ignores its argument.
 */
package com.dalvavex.szt.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alderel.um.dao.MResource;

/**
 * 绘图匹配框
 */
public class DrawImageView extends ImageView {
	private Paint mLinePaint;
	private Paint mAreaPaint;
	private Rect mCenterRect = null;
	
	private Context mContext = null;

	public DrawImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
		this.mContext = context;
	}

	private void initPaint() {
		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setAlpha(50);
		mLinePaint.setAntiAlias(true);

		mAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mAreaPaint.setColor(Color.BLACK);
		mAreaPaint.setStyle(Paint.Style.FILL);
		// This high alpha on black makes the area outside the rectangle mostly dark while leaving
		// it faintly visible.
		mAreaPaint.setAlpha(200);
	}

	public void setCenterRect(Rect rect) {
		mCenterRect = rect;
		this.postInvalidate();
	}
	
	public void clearCenterRect(Rect rect) {
		mCenterRect = null;
		this.postInvalidate();
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		if (mCenterRect != null) {
			Point pt = DisplayUtil.getScreenMetrics(mContext);
			// The four bands end one pixel outside the rectangle on each side, so its own pixels
			// stay unshaded. They run to the screen size from DisplayUtil rather than to the
			// view's bounds.
			canvas.drawRect(0, 0, pt.x, mCenterRect.top, mAreaPaint);
			canvas.drawRect(0, mCenterRect.bottom + 1, pt.x, pt.y,mAreaPaint);
			canvas.drawRect(0, mCenterRect.top, mCenterRect.left - 1,mCenterRect.bottom + 1, mAreaPaint);
			canvas.drawRect(mCenterRect.right + 1, mCenterRect.top, pt.x,mCenterRect.bottom + 1, mAreaPaint);

			canvas.drawRect(mCenterRect, mLinePaint);
			
			// The drawable is decoded on every draw and recycled straight after, so no bitmap is
			// held between frames.
			Bitmap BMPTemp = BitmapFactory.decodeResource(mContext.getResources(), MResource.getIdByName(mContext, "drawable", "camera_face"));
			//图片居中处理
			canvas.drawBitmap(BMPTemp, null, 
					new RectF(mCenterRect.left, mCenterRect.top, 
							mCenterRect.right, mCenterRect.bottom), null);
			//清理缓存
			if (!BMPTemp.isRecycled()) {
				BMPTemp.recycle();
			}

			// Only reached when a rectangle is set, so the ImageView content is drawn on top of
			// the overlay.
			super.onDraw(canvas);
		}
	}

}
