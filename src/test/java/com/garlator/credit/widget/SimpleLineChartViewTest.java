/*
 * Checks the texts a line chart view draws by drawing it onto a canvas that records every drawText
 * call in order. With no values it draws only a no-data text. With values it draws two y-axis
 * labels, then the x labels, then each value.
 */
package com.garlator.credit.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimpleLineChartViewTest {

    /** Draws the chart at 720 x 600 and returns the texts it drew. */
    private static List<String> draw(SimpleLineChartView chart) {
        final List<String> texts = new ArrayList<String>();
        // The view is measured at exactly 720 by 600, so its size does not depend on a parent.
        chart.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        // An anonymous Canvas records the strings instead of drawing them, while all other drawing
        // still goes to the bitmap.
        chart.draw(new Canvas(Bitmap.createBitmap(720, 600, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    @Test
    public void drawsAxisLabelsFromTheValuesOrNoData() {
        SimpleLineChartView chart = new SimpleLineChartView(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("no data"), draw(chart));

        chart.setXItem(new String[] { "1月", "2月", "3月" });
        chart.setRealValue(new int[] { 8, 120, 199 });
        // Values from 8 to 199 give the axis labels 200 at the top and 0 at the bottom, followed
        // by the three month labels and the three values.
        assertEquals(Arrays.asList("200", "0", "1月", "2月", "3月", "8", "120", "199"), draw(chart));

        chart.setRealValue(new int[] { 250, 300, 260 });
        // Values from 250 to 300 give 400 and 100; only the first two texts, the axis labels, are
        // compared.
        assertEquals(Arrays.asList("400", "100"), draw(chart).subList(0, 2));
    }
}
