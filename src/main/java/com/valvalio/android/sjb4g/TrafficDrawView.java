/*
 * Draws a horizontally scrollable one-month traffic chart, either as bars or as a line with dots,
 * giving each day a slot scaleWidth pixels wide. Sizes come from dimension resources at
 * construction, and onLayout derives the baseline and chart height from the view's height.
 * setTrafficData stores the entries, raises maxTraffic, and scrolls so the given day sits near the
 * middle. onDraw walks each day slot, draws a tick and an "MM-dd" label, and for each entry whose
 * date ends in the same two-digit day draws a bar or line segment. Entries are colored by
 * comparing their value with the reference set by setContrastValue, and line mode adds a second
 * pass that draws dots by list index.
 */
package com.valvalio.android.sjb4g;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.valvalio.android.sjb4g.nettraffic.NetTrafficUtils;
import com.valvalio.android.sjb4g.ui.TouchMoveView;

import java.util.ArrayList;
import java.util.List;

/**
 * 流量查询:绘制坐标图形的视图
 *
 */
public class TrafficDrawView extends TouchMoveView {

    /**
     * 柱状图
     */
    public static final int MODE_BAR = 0;
    /**
     * 线图
     */
    public static final int MODE_LINE = 1;
    /**
     * 颜色-高
     */
    public static final int COLOR_HIGH = Color.rgb(249, 156, 3);
    /**
     * 颜色-中
     */
    public static final int COLOR_MID = Color.rgb(15, 182, 218);
    /**
     * 颜色-低
     */
    public static final int COLOR_LOW = Color.rgb(120, 200, 53);
    /**
     * 颜色-轴
     */
    public static final int COLOR_AXIS = Color.rgb(202, 202, 199);

    private Paint axisPaint;// 坐标轴、日期文字
    private Paint labelPaint;// 画笔-画柱状图用
    /**
     * Set to the number of days in the current month; onDraw draws one tick more than this.
     */
    private int scaleCount;// 月总天数
    private int scaleWidth;// 每天-间隔宽度
    private int markLength;// 标识线长度
    private int strokeWidth;// 柱条粗细
    private int textSize;
    private int baseY;// 底线Y坐标
    private int topTextGap;
    private int bottomTextGap;
    private int circleRadius;
    private int chartHeight;
    private List<TrafficEntry> trafficList;
    private int graphMode = MODE_BAR;
    /**
     * Previous line-mode point; lastX of 0 means there is none, so no segment is drawn.
     */
    private int lastX, lastY;
    /**
     * Kept across calls to setTrafficData, which only ever raises it.
     */
    private float maxTraffic = 0;
    private float offsetX2 = 0;
    /**
     * Captured when the view is built; the substrings below expect the "yyyy-MM-dd" layout.
     */
    private String currentDate = NetTrafficUtils.getCurrentDate();
    private float trafficValue,valuePerScale;// 流量值

    public TrafficDrawView(Context context) {
        super(context);
        initTouchListener();
    }

    public TrafficDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchListener();
    }

    /**
     * 初始化尺寸、数据
     */
    private void initTouchListener() {
        Resources resources = getContext().getResources();
        scaleWidth = resources.getDimensionPixelSize(R.dimen.base_scale_length);
        markLength = resources.getDimensionPixelSize(R.dimen.base_mark);
        topTextGap = resources.getDimensionPixelSize(R.dimen.top_text);
        bottomTextGap = resources.getDimensionPixelSize(R.dimen.bottom_text);
        circleRadius = resources.getDimensionPixelSize(R.dimen.circle_radius);
        // The view's context must be an Activity, or this cast throws.
        textSize = spTopx(8f, (Activity) getContext());
        // Bars are one third of a slot wide: a 30 px slot gives 10 px bars.
        strokeWidth = scaleWidth / 3;

        axisPaint = new Paint();
        axisPaint.setColor(COLOR_AXIS);
        axisPaint.setTextSize(textSize);
        axisPaint.setTypeface(Typeface.DEFAULT_BOLD);
        axisPaint.setFakeBoldText(true);
        axisPaint.setAntiAlias(true);

        labelPaint = new Paint();
        labelPaint.setStrokeWidth(strokeWidth);
        labelPaint.setTextSize(textSize);
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        labelPaint.setFakeBoldText(true);
        labelPaint.setAntiAlias(true);

        scaleCount = daysInMonth();
        // The +1 leaves room for the closing tick at scaleCount times scaleWidth; 31 days of 30 px
        // give 931.
        contentWidth = scaleCount * scaleWidth + 1;// 视图宽度接收-画笔占用长
        trafficList = new ArrayList<TrafficEntry>();
        valuePerScale = trafficValue/scaleCount;
    }

    public void setContrastValue(long value){
        // Bytes to MiB: 1048576 becomes 1.0.
        trafficValue = value / 1024f / 1024f;
        postInvalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        visibleWidth = getWidth();
        slotIndex = getHeight();
        // Leaves room below the baseline for the date labels; height 300, text 16 and gap 20 give
        // a baseline at 264.
        baseY = slotIndex - textSize - bottomTextGap;
        // Space above the baseline left for bars, after reserving the value text, its gap and a
        // dot radius.
        chartHeight = baseY - (textSize + topTextGap + circleRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws scaleCount + 1 ticks including the closing one; data is drawn only for slots below
        // scaleCount.
        for (int i = 0; i < scaleCount + 1; i++) {// 循环间隔标识竖线（含结束）
            // 绘制横坐标刻度线
            int scaleX = i * scaleWidth;
            axisPaint.setStrokeWidth(1);
            canvas.drawLine(scaleX, baseY, scaleX, baseY + markLength,
                    axisPaint);// 绘制指向下方的竖线
            // 获取日期(月-日)
            String date = dateWithDay(currentDate.substring(5, 10), i + 1);// 格式"MM-dd",结构日期
            // 计算日期文字-位置(x坐标)
            int textX_date = centerTextX(labelPaint, date, scaleWidth * i);
            int textY_date = baseY + bottomTextGap;// 文字-位置y
            // 绘制日期值
            canvas.drawText(date, textX_date, textY_date, axisPaint);
            if ((trafficList != null) && (trafficList.size() != 0)
                    && scaleCount > i) {
                int size = trafficList.size();
                for (int j = 0; j < size; j++) {// 判断数据结构中的时间与对应日期是否一致
                    TrafficEntry data = trafficList.get(j);
                    // Only the last two characters are compared, so an entry with a matching day
                    // of month is drawn in this slot whatever its month; every entry is checked
                    // for every slot.
                    if (isSameDay(data.date, date)) {// 一致，绘制柱条、数据
                        setColorForValue(data.value);// 根据流量值设置画笔颜色
                        switch (graphMode) {
                            case MODE_BAR:// 柱状图
                                drawBar(canvas, data, (scaleWidth * i)
                                                + (scaleWidth / 2),
                                        scaleWidth * i);
                                break;
                            case MODE_LINE:// 线图
                                // Clearing the previous point at the first slot keeps a segment
                                // from being drawn into day 1.
                                if (i == 0) {// 设置初始位置
                                    lastX = 0;
                                    lastY = 0;
                                } else if (i == (scaleCount - 1)) {

                                }
                                drawLinePoint(canvas, data, (scaleWidth * i)
                                        + (scaleWidth / 2), scaleWidth * i);
                                break;
                        }
                    }
                }
            }
        }
        // Dots are placed by list position rather than date, so they line up with the segments
        // only when entry i is for day i + 1.
        if ((trafficList != null) && (trafficList.size() != 0)
                && (graphMode == MODE_LINE)) {
            // Reads indices directly, up to scaleCount - 1 or the last entry of the list, whichever
            // comes first.
            for (int i = 0; i < scaleCount && i < trafficList.size(); i++) {
                TrafficEntry data = trafficList.get(i);
                setColorForValue(data.value);
                canvas.drawCircle(
                        (scaleWidth * i) + (scaleWidth / 2),
                        baseY - valueToHeight(data.value),
                        circleRadius, labelPaint);
            }
        }
        // 绘制底线
        axisPaint.setStrokeWidth(1);
        canvas.drawLine(0, baseY, contentWidth, baseY, axisPaint);
    }

    /**
     * 绘制折线图数据点
     */
    private void drawLinePoint(Canvas canvas, TrafficEntry data,
                               int barX, int base) {
        String d = String.valueOf(data.value);
        int barY = baseY - valueToHeight(data.value);
        // A segment joins the previous point to this one only after a point has been recorded.
        if (lastX != 0) {
            Paint linePaint = new Paint();
            linePaint.setColor(COLOR_MID);
            linePaint.setStrokeWidth(2);
            linePaint.setAntiAlias(true);
            canvas.drawLine(lastX, lastY, barX, barY, linePaint);
        }
        lastX = barX;
        lastY = barY;
        // 绘制位置纵坐标值
        // 计算数据文字-位置(x坐标)
        int textX_data = centerTextX(labelPaint, d, base);
        // The value label sits above the point, raised by the gap plus half the dot radius.
        int textY_data = barY - topTextGap - (circleRadius / 2);
        canvas.drawText(d, textX_data, textY_data, labelPaint);
        // 绘制纵坐标对应实线
        axisPaint.setStrokeWidth(0.5f);
        // Thin guide from the baseline to the top of the chart area.
        canvas.drawLine(barX, baseY, barX, baseY - chartHeight, axisPaint);
    }

    /**
     * 绘制柱状图数据点
     */
    private void drawBar(Canvas canvas, TrafficEntry data,
                         int barX, int base) {
        String d = String.valueOf(data.value);
        int barY = baseY - valueToHeight(data.value);
        // 绘制数据柱条
        canvas.drawLine(barX, baseY, barX, barY, labelPaint);
        // 绘制位置纵坐标值
        // 计算数据文字-位置(x坐标)
        int textX_data = centerTextX(labelPaint, d, base);
        int textY_data = barY - topTextGap;
        canvas.drawText(d, textX_data, textY_data, labelPaint);
    }

    /**
     * 根据文字长度获取文字起始位置
     */
    private int centerTextX(Paint p, String data, int base) {
        // Centers the text in the slot starting at base: a 30 px slot and 12 px of text give base
        // + 9.
        return (scaleWidth - (int) p.measureText(data)) / 2
                + base;
    }

    /**
     * 根据流量值设置画笔颜色
     */
    private void setColorForValue(float data) {
        int color = COLOR_MID;
        float con = 0;
        switch (graphMode) {
            case MODE_BAR:
                // Bars compare against the per-day share, line points against the whole reference;
                // with 300 over 30 days the threshold is 10, so 9.5 is high (at least 9), 3 is low
                // (below 4) and 6 is mid.
                con = trafficValue / scaleCount;
                break;
            case MODE_LINE:
                con = trafficValue;
                break;
        }
        if (data >= con * 0.9) {
            color = COLOR_HIGH;// 不低于标准值的90%
        } else if (data < con * 0.4) {
            color = COLOR_LOW;// 低于标准值的40%
        } else {
            color = COLOR_MID;
        }
        labelPaint.setColor(color);
    }

    /**
     * 计算数据对应的柱状图高度
     */
    private int valueToHeight(float data) {
        // Scales against the largest value: with a maximum of 50 and a chart height of 200, a
        // value of 25 gives 100 px.
        float height = (data / maxTraffic) * chartHeight;
        return (int) height;
    }

    /**
     * 传入流量数据,出发绘制
     */
    public void setTrafficData(List<TrafficEntry> listData, int day) {
        this.trafficList = listData;
        if ((trafficList != null) && (trafficList.size() > 0)) {
            int size = trafficList.size();
            for (int i = 0; i < size; i++) {
                TrafficEntry data = trafficList.get(i);
                if (data.value > maxTraffic)
                    maxTraffic = data.value;// 获取数据中最大值
            }
        }

        postInvalidate();// 进入绘制
        // Shifts left in proportion to the day; a width of 931, day 15 and 31 days give -13965 /
        // 31 = -450 in integer division, plus half the view width.
        positionMove(-contentWidth * day / daysInMonth() + getWidth() / 2);  //曲线移动居中

    }

    public int getmScaleCount() {
        return scaleCount;
    }

    public void setmScaleCount(int scaleCount) {
        this.scaleCount = scaleCount;
    }

    public int getmGraph() {
        return graphMode;
    }

    public void setmGraphMode(int mGraph) {
        this.graphMode = mGraph;
    }

    /**
     * sp转换为px
     *
     */
    public static int spTopx(float spValue, Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Adding 0.5 before truncation rounds to the nearest pixel: 8 sp at a density of 2.6 gives
        // 20.8, which becomes 21.
        return (int) (displayMetrics.scaledDensity * spValue + 0.5f);
    }

    /**
     * 获取一个月的总天数
     */
    private int daysInMonth() {
        // Characters 5 to 6 of "yyyy-MM-dd" hold the month.
        int month = Integer.parseInt(currentDate.substring(5, 7));// 格式"yyyy-MM-dd"
        // Stays 30 if the month is outside 1 to 12.
        int d = 30;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                d = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                d = 30;
                break;
            case 2:
                int year = Integer.parseInt(currentDate.substring(0, 4));
                // Any year divisible by 4 gets 29 days for February.
                d = (year % 4 == 0) ? 29 : 28;
                break;
            default:
                break;
        }

        return d;
    }

    /**
     * 获取对应日期的完整格式(月-日)
     */
    private String dateWithDay(String date, int day) {
        String result = "";
        date.replace("-", "/");
        String dayString = String.valueOf(day);
        if (day < 10) {
            dayString = "0" + day;
        }
        // Keeps everything except the last two characters and appends the two-digit day.
        result = date.substring(0, date.length() - 2) + dayString;
        return result;
    }

    /**
     * 比较日期(只取day)
     */
    private boolean isSameDay(String date, String dateDraw) {
        // Both strings must be at least two characters long, or substring throws.
        return date.substring(date.length() - 2, date.length())
                .equals(dateDraw.substring(dateDraw.length() - 2, dateDraw.length()));
    }

    /**
     * 图表数据格式
     */
    public static class TrafficEntry {
        public float value;
        public String date;

        public TrafficEntry(float data, String date) {
            this.value = data;
            this.date = date;
        }
    }
}
