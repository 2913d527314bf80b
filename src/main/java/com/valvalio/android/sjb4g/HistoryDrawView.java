package com.valvalio.android.sjb4g;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史流量:按月并排画出套餐总量和已用流量的柱状图
 */
public class HistoryDrawView extends View {

    /**
     * 一个月的数据:月份、套餐总量(MB)、已用(MB)
     */
    public static class HistoryEntry {
        final String month;
        final float totalMB;
        final float usedMB;

        public HistoryEntry(String month, float totalMB, float usedMB) {
            this.month = month;
            this.totalMB = totalMB;
            this.usedMB = usedMB;
        }
    }

    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private List<HistoryEntry> entries = new ArrayList<HistoryEntry>();

    public HistoryDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        axisPaint.setColor(TrafficDrawView.COLOR_AXIS);
        axisPaint.setStrokeWidth(density);
        axisPaint.setTextSize(11 * density);
        axisPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Null is taken as no data. The list is kept as given, not copied, so later changes show up on
     * the next draw.
     */
    public void setTrafficData(List<HistoryEntry> data) {
        entries = data != null ? data : new ArrayList<HistoryEntry>();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        float textHeight = axisPaint.getTextSize() * 1.4f;
        // 底部留出月份文字, 顶部留出数值文字
        float baseY = bottom - textHeight;
        float chartTop = top + textHeight;
        canvas.drawLine(left, baseY, right, baseY, axisPaint);
        int count = entries.size();
        // The axis line is drawn even with no data or when the view is too short for bars.
        if (count == 0 || baseY <= chartTop) {
            return;
        }
        // All months share one scale: the largest total or used value fills the full chart height.
        float max = 0;
        for (HistoryEntry entry : entries) {
            max = Math.max(max, Math.max(entry.totalMB, entry.usedMB));
        }
        // Each month gets an equal slot, with two bars a quarter of the slot wide on either side
        // of its center. For example, 400 px for 4 months gives slots of 100 and bars 25 px wide.
        float slot = (right - left) / (float) count;
        float barWidth = slot / 4;
        for (int i = 0; i < count; i++) {
            HistoryEntry entry = entries.get(i);
            float center = left + slot * i + slot / 2;
            drawBar(canvas, center - barWidth, barWidth, entry.totalMB, max, baseY, chartTop,
                    TrafficDrawView.COLOR_MID);
            // 超出套餐的月份用高亮色
            drawBar(canvas, center, barWidth, entry.usedMB, max, baseY, chartTop,
                    entry.usedMB > entry.totalMB ? TrafficDrawView.COLOR_HIGH : TrafficDrawView.COLOR_LOW);
            // 已用流量的数值写在两根柱子上方
            float higher = max > 0 ? Math.max(Math.max(entry.totalMB, entry.usedMB), 0) / max : 0;
            // The used value is written above the taller of the two bars. Negative values count as
            // 0, and with max 0 it sits on the baseline.
            canvas.drawText(String.valueOf(entry.usedMB), center, baseY - (baseY - chartTop) * higher
                    - axisPaint.descent(), axisPaint);
            canvas.drawText(entry.month + "月", center, bottom - axisPaint.descent(), axisPaint);
        }
    }

    private void drawBar(Canvas canvas, float x, float width, float value, float max, float baseY,
            float chartTop, int color) {
        // With max 0 the bar stays flat on the baseline instead of dividing by zero. Negative
        // values are clamped to 0.
        float barTop = max > 0 ? baseY - (baseY - chartTop) * Math.max(0, value) / max : baseY;
        barPaint.setColor(color);
        canvas.drawRect(x, barTop, x + width, baseY, barPaint);
    }
}
