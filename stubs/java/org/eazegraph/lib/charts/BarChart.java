// Stand-in for EazeGraph (not served by the registries here): the bar chart view of the traffic
// screen. Draws one bar per model, scaled to the largest value, with its label underneath.
package org.eazegraph.lib.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.eazegraph.lib.models.BarModel;

import java.util.ArrayList;
import java.util.List;

public class BarChart extends View {
    private final List<BarModel> data = new ArrayList<>();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Reads none of the chart's XML attributes, unlike the library, which styles bars and legend
     * from them; here each bar fills 70% of its slot and labels are 10sp grey.
     */
    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void addBar(BarModel bar) {
        data.add(bar);
        invalidate();
    }

    public void clearChart() {
        data.clear();
        invalidate();
    }

    public List<BarModel> getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data.isEmpty()) {
            return;
        }
        float max = 0;
        for (BarModel bar : data) {
            max = Math.max(max, bar.getValue());
        }
        float legendHeight = textPaint.getTextSize() * 1.5f;
        float chartHeight = getHeight() - getPaddingTop() - getPaddingBottom() - legendHeight;
        float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) data.size();
        float bottom = getPaddingTop() + chartHeight;
        for (int i = 0; i < data.size(); i++) {
            BarModel bar = data.get(i);
            float left = getPaddingLeft() + i * slot + slot * 0.15f;
            float right = left + slot * 0.7f;
            float top = max > 0 ? bottom - chartHeight * bar.getValue() / max : bottom;
            barPaint.setColor(bar.getColor());
            canvas.drawRect(left, top, right, bottom, barPaint);
            canvas.drawText(bar.getLegendLabel(), (left + right) / 2, bottom + textPaint.getTextSize(), textPaint);
        }
    }
}
