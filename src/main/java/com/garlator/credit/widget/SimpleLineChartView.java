/*
 * Draws a simple line chart with two dashed horizontal guide lines labelled with rounded Y bounds,
 * an X axis with a tick and label per item, and for each item a dot, a value label and a segment
 * back to the previous point. Callers set labels with setXItem and values with setRealValue, which
 * derives the bounds and requests a redraw. onMeasure fixes the view size, and onDraw recomputes
 * the guide positions from it and maps each value linearly between them. With no values, only a
 * centred placeholder message is drawn.
 */
package com.garlator.credit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.garlator.credit.R;

public class SimpleLineChartView extends View {
    /**
     * Set in onMeasure from the measure spec; in UNSPECIFIED mode the previous value (initially 0)
     * is kept.
     */
    private int mWidth;
    private int mHeight;
    private float mYAxisFontSize = 24f;
    private int mLineColor = ContextCompat.getColor(getContext(), R.color.main_color);
    private float mStrokeWidth = 2f;
    private String mNoDataMsg = "no data";
    private float mPointRadius = 8f;

    private String[] mXAxis;
    /**
     * Index 0 holds the upper bound label and index 1 the lower bound label, both filled by
     * getYText.
     */
    private String[] mYAxis;
    /**
     * Pixel Y of the upper (0) and lower (1) guide lines, recomputed at the start of every draw.
     */
    private Integer[] mYPoints;
    private int[] mValue;

    public SimpleLineChartView(Context context) {
        this(context, null);
    }

    public SimpleLineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Starts with no labels or values so onDraw takes the no-data branch; the Y arrays keep a
     * fixed length of two.
     */
    public SimpleLineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mXAxis = new String[0];
        mYAxis = new String[2];
        mYPoints = new Integer[2];
        mValue = new int[0];
    }

    /**
     * AT_MOST is handled like EXACTLY and takes the full offered size rather than a content-based
     * size.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            mWidth = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            mWidth = widthSize;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            mHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            mHeight = heightSize;
        }

        setMeasuredDimension(mWidth, mHeight);
    }

    @Override protected void onDraw(Canvas canvas) {
        getYBaseLine(); // 获取Y轴两条基准线的坐标

        Paint axisPaint = new Paint();
        axisPaint.setTextSize(mYAxisFontSize); // 设置字体大小
        axisPaint.setColor(ContextCompat.getColor(getContext(), R.color.dark_gray)); // 字体颜色

        int textLength;
        if (mValue == null || mValue.length == 0) {
            textLength = (int)axisPaint.measureText(mNoDataMsg);
            canvas.drawText(mNoDataMsg, mWidth / 2 - textLength / 2, mHeight / 2, axisPaint);
        } else {
            // Left margin is the widest Y label plus a 20 px gap; guide lines, the X axis and the
            // point slots all start here.
            textLength = getYMaxTextLength(axisPaint) + 20;
            for (int i = 0; i < mYAxis.length; i++) {
                canvas.drawText(mYAxis[i], 0, mYPoints[i], axisPaint);
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(0xFF444444);

                Path path = new Path();
                path.moveTo(textLength, mYPoints[i]);
                path.lineTo(mWidth, mYPoints[i]);
                PathEffect effects = new DashPathEffect(new float[] { 10, 10, 10, 10 }, 1);

                paint.setPathEffect(effects);
                canvas.drawPath(path, paint);
            }

            int[] points = new int[mXAxis.length];
            // Plot width is split equally per X item, with each point in the middle of its slot;
            // e.g. width 1000, margin 100 and 3 items give slot 300 and centres 250, 550, 850.
            int averageWidth = (mWidth - textLength) / mXAxis.length;

            // x轴线
            canvas.drawLine(textLength, mHeight - 100, mWidth, mHeight - 100, axisPaint);
            // The axis sits 100 px above the bottom, ticks extend 20 px below it, and labels sit
            // 40 px above the bottom, shifted 20 px left of each centre.
            for (int i = 0; i < mXAxis.length; i++) {
                int textStart = i * averageWidth + textLength + averageWidth / 2;
                points[i] = textStart;
                // x轴刻度
                canvas.drawLine(textStart, mHeight - 100, textStart, mHeight - 80, axisPaint);

                // x轴文字
                canvas.drawText(mXAxis[i], textStart - 20, mHeight - 40, axisPaint);
            }

            Paint pointPaint = new Paint();
            pointPaint.setColor(mLineColor);
            Paint paint = new Paint();
            paint.setColor(mLineColor);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(mStrokeWidth);
            pointPaint.setStyle(Paint.Style.FILL);

            // Loops over the X items and reads mValue at the same index, so the values need at
            // least as many entries as there are labels.
            for (int i = 0; i < mXAxis.length; i++) {
                canvas.drawCircle(points[i], getYPoint(mValue[i]), mPointRadius, pointPaint);
                canvas.drawText(Integer.toString(mValue[i]), points[i] - 30, getYPoint(mValue[i]) - 20, axisPaint);
                if (i > 0) {
                    canvas.drawLine(points[i - 1], getYPoint(mValue[i - 1]), points[i], getYPoint(mValue[i]), paint);
                }
            }
        }
    }

    /**
     * Stores the values, recomputes the rounded Y bounds from them and schedules a redraw, which
     * also picks up labels already set.
     */
    public void setRealValue(int[] value) {
        this.mValue = value;

        getYText();
        invalidate();
    }

    /**
     * Only stores the labels and requests no redraw, so call it before setRealValue or invalidate
     * afterwards.
     */
    public void setXItem(String[] items) {
        this.mXAxis = items;
    }

    /**
     * 获取Y轴基准线
     */
    private void getYBaseLine() {
        // Upper guide at a quarter of the height, lower at two thirds; e.g. height 600 gives 150
        // and 400.
        mYPoints[0] = mHeight / 4;
        mYPoints[1] = mHeight / 3 * 2;
    }

    /**
     * 根据数据动态生成y轴坐标
     * [例如，min=8,max=199,则y轴上下线y[0]=200,y[1]=0]
     */
    private void getYText() {
        int max = getMaxValue(mValue);
        int min = getMinValue(mValue);

        // Rounds the maximum up to the next hundred, always strictly above it: 199 gives 200, 200
        // gives 300.
        mYAxis[0] = Integer.toString((max / 100 + 1) * 100);

        int disY;
        // Drops to the hundred below the minimum's hundred, or 0 when the minimum is under 100:
        // 350 gives 200, 8 gives 0.
        if (min / 100 > 0) {
            disY = (min / 100 - 1) * 100;
        } else {
            disY = 0;
        }
        mYAxis[1] = Integer.toString(disY);
    }

    /**
     * 获取值数组中的最大值
     */
    private int getMaxValue(int[] value) {
        // Seeding with 0 means an all-negative array yields 0.
        int max = 0;
        for (int i = 0; i < value.length; i++) {
            if (value[i] >= max) {
                max = value[i];
            }
        }
        return max;
    }

    /**
     * 获取值数组中的最小值
     */
    private int getMinValue(int[] value) {
        // Seeds from the first element so any value can win; an empty array yields 0.
        int min = 0;
        if (value.length != 0) {
            min = value[0];
        }

        for (int i = 0; i < value.length; i++) {
            if (value[i] <= min) {
                min = value[i];
            }
        }
        return min;
    }

    /**
     * 获取数值的坐标Y值
     */
    private int getYPoint(int value) {
        // Position of the value between the lower and upper bounds as a fraction; bounds 0 and 200
        // with value 50 give 0.25.
        float fraction = (value - Integer.valueOf(mYAxis[1])) / ((float)Integer.valueOf(mYAxis[0]) - Integer.valueOf(mYAxis[1]));
        // Interpolates from the lower guide pixel toward the upper one; guides 400 and 150 with
        // 0.25 give 400 - 62.5, truncated to 337.
        return (int)(mYPoints[1] + fraction * (mYPoints[0] - mYPoints[1]));
    }

    private int getYMaxTextLength(Paint paint) {
        int textLength = 0;
        for (int i = 0; i < mYAxis.length; i++) {
            // Keeps the wider of the two label widths, truncated to whole pixels.
            if (textLength <= (int)paint.measureText(mYAxis[i])) {
                textLength = (int)paint.measureText(mYAxis[i]);
            }
        }
        return textLength;
    }
}
